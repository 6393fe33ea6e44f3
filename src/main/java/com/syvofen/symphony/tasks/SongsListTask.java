/*
 * Background loader that fetches JSON from the URL in its first argument, logs the parsed object,
 * and builds a Song2 for each entry of its "data" array. AsyncTask fixes the call order:
 * onPreExecute tells the callback onEmpty, doInBackground fetches and parses, and onPostExecute
 * passes the result code and list to the ListCallback and then checks the account status. "1"
 * means every entry parsed; "0" means an exception stopped it, leaving only the entries added
 * before the failure. The raw reply is kept in a field so the UI-thread status check can read the
 * text fetched in the background.
 */
package com.syvofen.symphony.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syvofen.symphony.callbacks.ListCallback;
import com.syvofen.symphony.models.Song2;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsListTask extends AsyncTask<String, Void, String> {

    /**
     * The list is built off the UI thread, then given as the same object to onLoaded.
     */
    private ArrayList<Song2> songs;
    private ListCallback callback;
    // The server's answer, whose account status handleResponse checks.
    private String reply = "";
    /**
     * Expected to be a BaseActivity; handleResponse casts it to reach logout.
     */
    Context context;

    public SongsListTask(ListCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
        songs = new ArrayList<>();
    }

    /*
        Get the songs information from the server and fill the songs list.
     */
    protected String parseSongs(String... params) {
        try {
            reply = NetworkUtils.fetchJson(params[0]);
            JSONObject jObject = new JSONObject(reply);
            // A missing "data" key throws, giving "0" with an empty list.
            JSONArray jsonArray = jObject.getJSONArray("data");

            Log.e("songs_list", "" + jObject);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject songJson = jsonArray.getJSONObject(i);
                // All of these keys must be present, and is_paid and is_favourite must be
                // booleans; one bad entry throws and ends parsing for the whole list.
                String presenterId = songJson.getString("id");


                String catId = songJson.getString("cat_id");
                String category_name = songJson.getString("category_name");
                String presenterName = songJson.getString("mp3_artist");
                String presenterDetails = songJson.getString("mp3_title");
                String image_path = songJson.getString("mp3_url");
                String desc = songJson.getString("mp3_description");
                String duration = songJson.getString("mp3_duration");
                // Spaces become %20, e.g. "cover art.png" becomes "cover%20art.png"; no other
                // escaping is done.
                String thumb_b = (songJson.getString("mp3_thumbnail_b")).replace(" ", "%20");
                String thumb_s = (songJson.getString("mp3_thumbnail_s")).replace(" ", "%20");
                String totalRate = songJson.getString("total_rate");
                String rateAvg = songJson.getString("rate_avg");
                String totalViews = songJson.getString("total_views");
                String totalDownload = songJson.getString("total_download");
                boolean isPaid = songJson.getBoolean("is_paid");
                boolean isFavourite = songJson.getBoolean("is_favourite");
                String songType = songJson.getString("song_type");


                // mp3_url is passed in the image_path position, and mp3_title follows the
                // thumbnails.
                Song2 song = new Song2(presenterId, catId, category_name, presenterName, image_path, thumb_b, thumb_s, presenterDetails, duration, desc, isPaid, isFavourite, songType);
                songs.add(song);
            }

            return "1";
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, including a network error from fetchJson, ends here.
        return "0";
    }

    /*
        Returns the final result to the callback.
     */
    protected void handleResponse(String response) {

        // Results are delivered first, so the list appears even if the user is then logged out.
        callback.onLoaded(response, songs);
        super.onPostExecute(response);
        Log.e("song_resp", response);
        JSONObject jObject;
        try {
            // If reply is empty, not JSON, or lacks "status", the exception is only logged and no
            // logout happens. Any status other than exactly "active" triggers logout.
            jObject = new JSONObject(reply);
            String statusStr = jObject.getString("status");
            if (!statusStr.equals("active")) {

                 ((BaseActivity) context).logout();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String doInBackground(String... params) {
        // Runs on a worker thread; parseSongs must not touch any view.
        return parseSongs(params);
    }

    @Override
    protected void onPostExecute(String response) {
        handleResponse(response);
    }

    @Override
    protected void onPreExecute() {
        // Called on the UI thread before the request, so the callback can show an empty state
        // while loading.
        callback.onEmpty();
        super.onPreExecute();
    }

}
