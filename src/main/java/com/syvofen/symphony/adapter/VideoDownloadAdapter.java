/*
 * Lists video tracks in a RecyclerView in one of two modes, picked by listType. In "fav" mode a
 * row shows the category and a server thumbnail; with any other value it shows the artist and the
 * app icon. Tapping a row opens VideoFullScreenActivity with the track. The option icon opens a
 * popup whose delete item either posts a removal to the favourites endpoint ("fav") or deletes the
 * local file after a confirm dialog. songs holds the visible rows and allSongs the full set, and
 * DownloadFilter rebuilds songs from allSongs by title.
 */
package com.syvofen.symphony.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.VideoFullScreenActivity;
import com.syvofen.symphony.models.Track;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//Adapter class for video download

public class VideoDownloadAdapter extends RecyclerView.Adapter {

    /**
     * Created on the first getFilter call and reused after that.
     */
    private com.syvofen.symphony.adapter.VideoDownloadAdapter.DownloadFilter filter;
    Context context;
    List<Track> songs;
    private List<Track> allSongs;
    /**
     * Compared with equals on every bind and popup, so it must not be null.
     */
    String listType;


    public VideoDownloadAdapter(Context context, List<Track> songs,String listType) {
        this.context = context;
        this.songs = songs;
        // songs and allSongs start as the same list, until a non-empty filter gives songs a new
        // list; a removal drops the track from both.
        allSongs =  songs;
        this.listType = listType;
    }

    public DownloadHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_download, parent, false);
        return new DownloadHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder ((DownloadHolder)holder,position);
    }


    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class DownloadHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView thumbImage,optionImage;
        TextView titleText,categoryText;

        public DownloadHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_videosongs);
            thumbImage = (ImageView) itemView.findViewById(R.id.imageView_videosonglist);
            titleText = (TextView) itemView.findViewById(R.id.textView_videosongname);
            categoryText = (TextView) itemView.findViewById(R.id.textView_videocatname);
            optionImage = (ImageView) itemView.findViewById(R.id.imageView_option_videosonglist);
        }
    }


    public void bindHolder(final com.syvofen.symphony.adapter.VideoDownloadAdapter.DownloadHolder holder, final int position) {
        // The track is captured now, so the listeners below act on this track even if rows shift
        // later.
        final Track track = songs.get(position);
        holder.titleText.setText(track.getTitle());
        if (listType.equals("fav")){
            holder.categoryText.setText(track.getCategoryName());
            // Only null picks the placeholder here; any other value is appended to the song image
            // URL.
            if (track.getThumbnailB() !=null) {
                Glide.with(context).load(AppConstants.URL_SONG_IMAGES + track.getThumbnailB()).into(holder.thumbImage);
            }else {
                Glide.with(context).load(AppConstants.URL_SONG_IMAGES + "no_image.png").into(holder.thumbImage);
            }
        }else {
            holder.categoryText.setText(track.getArtist());
            // Rows outside "fav" mode load no network image; they use the bundled app icon.
            holder.thumbImage.setImageResource(R.mipmap.app_icon);
        }

       holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoFullScreenActivity.class);
                // The whole Track goes along as an extra, which compiles only because Track is
                // Serializable or Parcelable.
                intent.putExtra("video", track);
                context.startActivity(intent);
            }
        });

        holder.optionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, not at bind time, so earlier removals
                // that shifted rows do not point the delete at the wrong index.
                showPopupMenu(holder.optionImage,holder.getAdapterPosition(),track.getId());
            }
        });
    }


    //Show popup menu with the delete option
    private void showPopupMenu(ImageView optionText, final int position,final String id) {

        // The popup is anchored to the tapped option icon.
        PopupMenu popup = new PopupMenu(context, optionText);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_playlist, popup.getMenu());
        popup.setGravity(Gravity.CENTER);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                // Only this menu item acts; any other item is still reported as handled and does
                // nothing.
                if (itemId == R.id.popup_option_playlist) {

                    if (listType.equals("fav")){
                        try {
                            // A JSONException from building the request body is only printed, and
                            // no request is sent.
                            deleteFavourite(position,id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        confirmDelete(position);
                    }
                }
                // Returning true consumes the click, so nothing else handles it.
                return true;
            }
        });
        popup.show();
    }


    private void confirmDelete(final int position){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.delete));
        alertDialogBuilder.setMessage(context.getString(R.string.sure_delete));
        alertDialogBuilder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // For downloaded tracks the url field is treated as a local file path.
                File videoFile = new File(songs.get(position).getUrl());
                // File.delete returns false when the file can't be removed; the list then stays as
                // it is and no message is shown.
                Boolean deleted = videoFile.delete();

               if (deleted) {
                   // Removed from the lists before the notify, so the item count already matches.
                   allSongs.remove(songs.remove(position));
                   notifyItemRemoved(position);
                   Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
               }
            }
        });
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        // The cancel button has an empty handler, so tapping it only closes the dialog.
        alertDialogBuilder.show();
    }



    //Remove the song from the favourites
    public void deleteFavourite(final int posi,String id) throws JSONException {
        // The body carries the logged-in user id and the song id; context must be a BaseActivity,
        // or this cast throws ClassCastException.
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("user_id",((BaseActivity)context).getLoggedInUserId());
        jsonObject.put("song_id",id);

        Log.v("dele_fav_input",""+ jsonObject);

        // The overlay is shown before the request and hidden at the start of the response handler;
        // on a network error, the screen's errorListener gets the call.
        AppConstants.createProgressOverlay(context, "");
        AppConstants.showProgressOverlay();

        // Each call builds a new Volley queue and does not reuse one.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        Log.v("urldelete", AppConstants.URL_FAVOURITE_SONG);
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, AppConstants.URL_FAVOURITE_SONG, jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("deletetestimoni_res",""+ response.toString());
                AppConstants.hideProgressOverlay();
                try {

                    // A missing "success" or "message" key throws, and the exception is caught
                    // below: the overlay is already hidden and the list is unchanged.
                    String success = response.getString("success");
                    String message = response.getString("message");

                    Toast toast = null;

                    // success arrives as a string and only the exact text "true" counts.
                    if (success.equals("true")) {
                        // posi indexes songs; the same Track object is then removed from allSongs
                        // by equality, so a filtered view removes the right track from the full
                        // list too.
                        allSongs.remove(songs.remove(posi));
                        // The whole list is refreshed here, where the local delete animates a
                        // single removal.
                        notifyDataSetChanged();
                        toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
                    }else {
                        // The server's message is shown on both success and failure.
                        toast = Toast.makeText(context,message,Toast.LENGTH_SHORT);
                    }

                    toast.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, ((BaseActivity) context).errorListener) {

        });
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


    /**
     * Repeated calls return the same DownloadFilter.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new com.syvofen.symphony.adapter.VideoDownloadAdapter.DownloadFilter();
        }
        return filter;
    }


    private class DownloadFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this on a worker thread; the query and each title are lowercased, so
            // matching ignores case.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Track> filteredItems = new ArrayList<>();

                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    Track country = allSongs.get(i);
                    // It is a plain substring test: the query "ra" matches the title "Grace"
                    // because "grace" contains "ra".
                    if (country.getTitle().toLowerCase().contains(constraint))
                        filteredItems.add(country);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty query hands back allSongs itself, so songs and allSongs become the
                    // same list again.
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The cast requires the list given to the constructor to be an
            // ArrayList, because an empty query returns that list.
            songs = (ArrayList<Track>) results.values;
            notifyDataSetChanged();
        }
    }
}
