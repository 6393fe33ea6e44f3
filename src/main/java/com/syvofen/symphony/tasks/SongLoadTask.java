/*
 * Background loader that fetches JSON from the URL given as its first argument, turns each entry
 * of the reply's "data" array into a Song2, and hands the list to a ListCallback. AsyncTask drives
 * the order: onPreExecute calls onEmpty on the UI thread, doInBackground parses off it, and
 * onPostExecute delivers the result and checks the account status. The result code is "1" when
 * every entry parses and "0" on any exception; after a failure the list keeps whatever entries
 * were added before it. The reply field carries the raw text from the background step to the
 * status check.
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

public class SongLoadTask extends AsyncTask<String, Void, String> {

    /**
     * Filled on the background thread and passed as the same list object to the callback once
     * parsing ends.
     */
    private ArrayList<Song2> songs;
    private ListCallback callback;
    // The server's answer, whose account status handleResponse checks.
    private String reply = "";

    /**
     * Must be a BaseActivity, since handleResponse casts it to call logout.
     */
    Context context;

    public SongLoadTask(ListCallback callback, Context context) {
        this.callback = callback;
        songs = new ArrayList<>();
        this.context = context;
    }

    /*
        Get the songs information from the server and fill the songs list.
     */
    protected String parseSongs(String... params) {
        try {
            reply = NetworkUtils.fetchJson(params[0]);
            // A reply without a "data" array throws here and the whole load returns "0".
            JSONArray jsonArray = new JSONObject(reply).getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject songJson = jsonArray.getJSONObject(i);
                // Every key read below is required: a missing key, or a non-boolean for is_paid or
                // is_favourite, throws and aborts the whole list, not just this entry.
                String presenterId = songJson.getString("id");


                String catId = songJson.getString("cat_id");
                String category_name = songJson.getString("category_name");
                String presenterName = songJson.getString("mp3_artist");
                String presenterDetails = songJson.getString("mp3_title");
                String image_path = songJson.getString("mp3_url");
                String desc = songJson.getString("mp3_description");
                String duration = songJson.getString("mp3_duration");
                // Only spaces are escaped, e.g. "my pic.jpg" becomes "my%20pic.jpg"; other
                // characters are left unchanged.
                String thumb_b = (songJson.getString("mp3_thumbnail_b")).replace(" ", "%20");
                String thumb_s = (songJson.getString("mp3_thumbnail_s")).replace(" ", "%20");
                String totalRate = songJson.getString("total_rate");
                String rateAvg = songJson.getString("rate_avg");
                String totalViews = songJson.getString("total_views");
                String totalDownload = songJson.getString("total_download");
                boolean isPaid = songJson.getBoolean("is_paid");
                boolean isFavourite = songJson.getBoolean("is_favourite");
                String songType = songJson.getString("song_type");


                // Note the argument order: mp3_url goes in the image_path slot, and mp3_title
                // comes after the two thumbnails.
                Song2 song = new Song2(presenterId, catId, category_name, presenterName, image_path, thumb_b, thumb_s, presenterDetails, duration, desc, isPaid, isFavourite, songType);
                songs.add(song);
            }

            return "1";
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when fetchJson itself throws, in which case reply may still be "".
        return "0";
    }

    /*
        Returns the final result to the callback.
     */
    protected void handleResponse(String response) {

        // The callback gets the list before the status check, so data is shown even when a logout
        // follows.
        callback.onLoaded(response, songs);
        super.onPostExecute(response);
        Log.e("song_resp", response);
        JSONObject jObject;
        try {
            // An empty or non-JSON reply, or one without "status", throws here and is only logged,
            // so no logout happens. Any status text other than exactly "active" logs the user out.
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
        // Runs off the UI thread, so parseSongs must not touch views.
        return parseSongs(params);
    }

    @Override
    protected void onPostExecute(String response) {
        handleResponse(response);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the fetch starts, letting the callback clear or reset its
        // list.
        callback.onEmpty();
        super.onPreExecute();
    }
}
