/*
 * Lists video tracks in a RecyclerView. Each row shows the title, album name, album type and
 * thumbnail, a heart for the favourite state and, for paid tracks only, a download icon. Tapping a
 * row opens VideoFullScreenActivity. The heart posts to the favourites endpoint and sets the
 * track's flag from the server's answer. The download icon streams the track's URL into an
 * app-private folder on a background thread and posts percentage updates to the UI thread through
 * the shared downloadedBytes and totalBytes fields. songs holds the visible rows and allSongs the
 * full set, which SongFilter searches by title. The context must be both an Activity and a
 * BaseActivity.
 */
package com.syvofen.symphony.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.VideoFullScreenActivity;
import com.syvofen.symphony.models.Track;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//Adapter class for video list

public class VideoSongAdapter extends RecyclerView.Adapter {


    Context context;
    List<Track> songs;
    private SongFilter filter;
    private List<Track> allSongs;

    /**
     * These two counters belong to the adapter, not to a download, so every download started from
     * it writes the same pair.
     */
    int downloadedBytes = 0;
    int totalBytes = 0;


    public VideoSongAdapter(Context context, List<Track> songs) {
        this.context = context;
        this.songs = songs;
        // allSongs starts as the very list passed in; only a non-empty filter points songs at a
        // new list.
        allSongs = songs;
    }

    public VideoSongHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_songs, parent, false);
        return new VideoSongHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder ((VideoSongHolder)holder,position);
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }


    //RecyclerView holder
    public class VideoSongHolder extends  RecyclerView.ViewHolder {

        TextView titleText;
        TextView albumText;
        TextView typeText;
        TextView downloadText;
        ImageView thumbImage;
        ImageView favImage;
        ImageView downloadImage;
        LinearLayout container;


        public VideoSongHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tv_row_video_song_title);
            albumText = (TextView) itemView.findViewById(R.id.tv_row_video_album_name);
            typeText = (TextView) itemView.findViewById(R.id.tv_row_video_album_type);
            downloadText = (TextView) itemView.findViewById(R.id.tv_row_video_download);
            thumbImage = (ImageView) itemView.findViewById(R.id.img_row_video);
            favImage = (ImageView) itemView.findViewById(R.id.img_row_video_fav);
            downloadImage = (ImageView) itemView.findViewById(R.id.img_row_video_download);
            container = (LinearLayout) itemView.findViewById(R.id.ll_video);
        }
    }


    //Set data to view holders
    public void bindHolder(final VideoSongHolder holder, final int position) {

        // The track and position are captured for the click listeners set below.
        final Track track = songs.get(position);

        holder.titleText.setText(track.getTitle());
        holder.albumText.setText(track.getAlbumName());
        holder.typeText.setText(track.getAlbumType());


        // A null or empty thumbnail name loads the placeholder image instead.
        if (track.getThumbnailS() !=null && ! track.getThumbnailS().equals("")){
            Glide.with(context).load(AppConstants.URL_SONG_IMAGES + track.getThumbnailS()).into(holder.thumbImage);
        }else {
            Glide.with(context).load(AppConstants.URL_SONG_IMAGES + "no_image.png").into(holder.thumbImage);
        }


        // The heart icon follows isFavourite, so a rebind after the flag changes redraws it.
        if (track.isFavourite()){
            holder.favImage.setImageResource(R.drawable.heart_fill);
        }else {
            holder.favImage.setImageResource(R.drawable.heart_empty);
        }


        // The grey tint is applied to both heart states.
        holder.favImage.setColorFilter(context.getResources().getColor(R.color.grey));



        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoFullScreenActivity.class);
                intent.putExtra("video", track);
                context.startActivity(intent);
            }
        });


        // Only paid tracks show the download icon; the listener is still set on every row, but a
        // hidden icon can't be tapped.
        if (track.isPaid()) {
            holder.downloadImage.setVisibility(View.VISIBLE);
            holder.downloadImage.setColorFilter(context.getResources().getColor(R.color.grey));
        }else {
            holder.downloadImage.setVisibility(View.GONE);
        }


        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own views are passed in, so progress and completion show on the row
                // that was tapped.
                downloadSong(track,holder.downloadText,holder.downloadImage);
            }
        });


        holder.favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the bind-time position; the notifyDataSetChanged after each toggle rebinds
                // every row, so later taps get fresh positions.
                toggleFavourite(track.getId(),position);
            }
        });
    }


    //Download the current video
    public void downloadSong(final Track track, final TextView downloadText,   final ImageView downloadImage){
        // The progress text is shown at once, before the thread has connected.
        downloadText.setVisibility(View.VISIBLE);
        // The network work runs on its own thread because Android does not allow network calls on
        // the main thread.
        new Thread(new Runnable() {
            public void run() {
                try{
                    URL url = new URL(track.getUrl());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    // getDir returns a private folder for the app and creates it if it does not
                    // exist.
                    File SDCardRoot = context.getDir("Symphony Gospel", Context.MODE_PRIVATE);
                    File file = new File(SDCardRoot, track.getTitle() + ".mp4");
                    // The canonical path must stay inside that folder: a title like "../x"
                    // resolves outside it and is refused with an IOException, which the handler
                    // below reports.
                    if (!file.getCanonicalPath().startsWith(SDCardRoot.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid file name: " + track.getTitle());
                    }
                    // An existing file with the same title is truncated and overwritten.
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = urlConnection.getInputStream();
                    // getContentLength returns -1 when the server sends no length.
                    totalBytes = urlConnection.getContentLength();
                    downloadedBytes = 0;
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ( (bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                        downloadedBytes += bufferLength;
                        ((Activity)context).runOnUiThread(new Runnable() {
                            public void run() {
                                // For example, after 524,288 of 1,048,576 bytes, per is 50 and the
                                // text reads "Downloaded  ( 50%)". The runnable reads the shared
                                // fields when it runs, so it may show a later count than the one
                                // at posting.
                                float per = ((float)downloadedBytes/totalBytes) * 100;
                                downloadText.setText("Downloaded  ( " + (int) per +"%)");
                            }
                        });
                    }
                    fileOutput.close();
                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            // After a finished download both the text and the icon are hidden; a
                            // later rebind of a paid track shows the icon again.
                            downloadText.setVisibility(View.GONE);
                            downloadImage.setVisibility(View.GONE);
                        }
                    });
                }catch (final MalformedURLException e) {
                    e.printStackTrace();
                    showDownloadError(downloadText, e);
                }catch (final IOException e) {
                    e.printStackTrace();
                    showDownloadError(downloadText, e);
                }catch (final Exception e) {
                    // Any other exception is reported the same way, but its stack trace is not
                    // printed.
                    showDownloadError(downloadText, e);
                }
            }
        }).start();
    }

    // A failed download hides its progress text and says why, as the player's download does.
    private void showDownloadError(final TextView downloadText, final Exception e) {
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                downloadText.setVisibility(View.GONE);
                // The toast shows the exception's toString, which gives its class and message.
                Toast.makeText(context, "Error : " + e, Toast.LENGTH_LONG).show();
            }
        });
    }


    //function to add or remove favorite

    public void toggleFavourite(String id,final int position){

        JSONObject jsonObject = new JSONObject();
        try {
            // context must be a BaseActivity, or this cast throws ClassCastException.
            jsonObject.put("user_id",((BaseActivity)context).getLoggedInUserId());
            jsonObject.put("song_id",id);
        } catch (JSONException e) {
            // A failure while building the body is only printed; the request is still sent with
            // whatever keys went in.
            e.printStackTrace();
        }

        Log.v("fav_input",""+ jsonObject);

        // The overlay is shown before the request and hidden in the response handler below, or by
        // the screen's error listener.
        AppConstants.createProgressOverlay(context, "");
        AppConstants.showProgressOverlay();

        // Each toggle builds a new Volley queue.
        Volley.newRequestQueue(context).add(new JsonObjectRequest(Request.Method.POST, AppConstants.URL_FAVOURITE_SONG, jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    AppConstants.hideProgressOverlay();
                    Log.e("fav_res",""+ response.toString());
                    try {
                        String success = response.getString("success");
                        String status = response.getString("status");
                        String message = response.getString("message");
                        // All four keys must be present; if any one is missing, getString or
                        // getBoolean throws, and nothing changes after the overlay is hidden.
                        boolean favourite = response.getBoolean("is_favourite");

                        // Any status other than "active" logs the user out through BaseActivity,
                        // and the message is not shown.
                        if (status.equals("active")){
                            Toast.makeText(context,""+message,Toast.LENGTH_SHORT).show();

                            if (favourite){
                                // The flag is set on the Track object itself, which is shared with
                                // allSongs, so it survives a later filter change.
                                songs.get(position).setFavourite(true);
                                // A full refresh rebinds every row, which redraws the heart.
                                notifyDataSetChanged();
                            }else {
                                songs.get(position).setFavourite(false);
                                notifyDataSetChanged();
                            }
                        }else {
                            ((BaseActivity)context).logout();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, ((BaseActivity) context).errorListener) {

        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


    //Return filter to search songs by title
    public Filter getFilter() {
        // Built on the first request and reused after that.
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }


    //Filter class; an empty query restores the full list

    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter calls this off the UI thread; lowercasing both the query and each title makes
            // "GRACE" and "grace" match alike.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Track> filteredItems = new ArrayList<>();

                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    Track country = allSongs.get(i);
                    // The test is a substring one, so the query "ace" keeps the title "Grace".
                    if (country.getTitle().toLowerCase().contains(constraint))
                        filteredItems.add(country);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty query returns allSongs itself rather than a copy.
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The cast needs the constructor's list to be an ArrayList
            // whenever an empty query returns it.
            songs = (ArrayList<Track>) results.values;
            notifyDataSetChanged();
        }
    }
}
