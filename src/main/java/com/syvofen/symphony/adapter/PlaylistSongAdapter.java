/*
 * Lists a playlist's songs with a title search, a now-playing equalizer and a per-row menu. The
 * menu's option removes the song by sending a POST with the user id and song id to
 * URL_FAVOURITE_SONG through Volley. allSongs holds the full list and visibleSongs what is shown;
 * the filter replaces visibleSongs. A reply whose "success" is "true" removes the song from both
 * lists. The context must be a BaseActivity, which supplies the logged-in user id and the
 * request's error listener.
 */
package com.syvofen.symphony.adapter;

import android.content.Context;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.models.Song;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistSongAdapter extends RecyclerView.Adapter {
    private ArrayList<Song> visibleSongs;
    private ArrayList<Song> allSongs;
    private Context context;
    private SongFilter filter;

    /**
     * Both fields start as the same list object; a non-empty search puts a new list in
     * visibleSongs. A removal drops the song from both.
     */
    public PlaylistSongAdapter(Context context, ArrayList<Song> songs) {
        this.visibleSongs = songs;
        this.allSongs = songs;
        this.context = context;
    }

    /**
     * itemPos is the visible row index and itemPlaylist carries the song id from bindRow; both are
     * passed unchanged to deleteSong.
     */
    private void showPopupMenu(ImageView view, final int itemPos, final String itemPlaylist) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_playlist, popup.getMenu());
        popup.setGravity(Gravity.CENTER);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_option_playlist:
                        // A JSONException here comes from building the request body, which happens
                        // before the overlay is shown, so it is printed and nothing is sent.
                        try {
                            deleteSong(itemPos,itemPlaylist);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return visibleSongs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SongViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_songlist, viewGroup, false);
        SongViewHolder vh = new SongViewHolder(v);
        return vh;
    }

    /**
     * pos must index visibleSongs at the moment the reply arrives, since the removal in the reply
     * handler reads it then.
     */
    public void deleteSong(final int pos,String songId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The body has two keys, e.g. {"user_id": <logged-in id>, "song_id": <songId>}; the cast
        // requires a BaseActivity context.
        jsonObject.put("user_id", ((BaseActivity) context).getLoggedInUserId());
        jsonObject.put("song_id", songId);
        Log.v("dele_testy_input", "" + jsonObject);
        // The overlay stays up until the reply handler below, or the screen's error listener, hides it.
        AppConstants.createProgressOverlay(context, "");
        AppConstants.showProgressOverlay();
        String url = AppConstants.URL_FAVOURITE_SONG;
        RequestQueue queue;
        // A new request queue is built on every call; requests are not shared with any other
        // queue.
        queue = Volley.newRequestQueue(context);
        Log.v("urldelete", url);
        JsonObjectRequest submitFav = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("deletetestimoni_res", response.toString());
                        // The overlay is hidden before parsing, so it goes away even when the
                        // reply lacks the expected fields.
                        AppConstants.hideProgressOverlay();
                        try {
                            // Both "success" and "message" must be present; if either is missing,
                            // the JSONException is printed and the lists, screen and toasts stay
                            // unchanged.
                            String result = response.getString("success");
                            String msg = response.getString("message");

                            if (result.equals("true")) {
                                // With no search active, both fields are one list, so the inner
                                // remove already drops the song from allSongs; during a search the
                                // outer remove drops it there too.
                                allSongs.remove(visibleSongs.remove(pos));
                                // A full redraw is used here, so rows are rebound without a
                                // removal animation.
                                notifyDataSetChanged();
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).
                                        show();

                            } else {
                                // On a "success" value other than "true", the server's message is
                                // shown and no list changes.
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).
                                        show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, ((BaseActivity) context).errorListener) {

        };
        queue.add(submitFav);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRow((SongViewHolder) viewHolder, i);
    }

    public void bindRow(final SongViewHolder holder, final int position) {
        holder.songName.setText(visibleSongs.get(position).getTitle());
        // The equalizer shows only while playback is on and the song at
        // AppConstants.currentSongIndex has this row's id; rows update only when rebound.
        if (AppConstants.isPlaying && AppConstants.songs.get(AppConstants.currentSongIndex).getId().equals(visibleSongs.get(position).getId())) {
            holder.equalizerView.animateBars();
            holder.equalizerView.setVisibility(View.VISIBLE);
        } else {
            holder.equalizerView.stopBars();
            holder.equalizerView.setVisibility(View.GONE);
        }
        // Shows the category name, or the artist when the category is null.
        if (visibleSongs.get(position).getCategoryName() != null) {
            holder.categoryName.setText(visibleSongs.get(position).getCategoryName());
        } else {
            holder.categoryName.setText(visibleSongs.get(position).getArtist());
        }

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu gets the row's adapter position at click time and the id of the song
                // bound at this position.
                showPopupMenu(holder.optionButton, holder.getAdapterPosition(),visibleSongs.get(position).getId());
            }
        });

        // A null thumbnail loads no_image.png from the same base. For example, thumbnail "a.jpg"
        // loads URL_SONG_IMAGES + "a.jpg".
        Glide.with(context).load(visibleSongs.get(position).getThumbnailB() != null ?
                AppConstants.URL_SONG_IMAGES + visibleSongs.get(position).getThumbnailB() :
                AppConstants.URL_SONG_IMAGES + "no_image.png")
                .into(holder.songImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public Song getSong(int position) {
        // Indexes the visible list, so during a search it returns the matching song at that row.
        return visibleSongs.get(position);
    }

    public Filter getFilter() {
        // Built on the first call and reused.
        return (filter == null ? filter = new SongFilter() : filter);
    }

    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            charSequence = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            // A non-empty query keeps songs whose lowercased title contains the lowercased query,
            // scanning allSongs in order.
            if (charSequence.toString().length() > 0) {
                ArrayList<Song> filteredList = new ArrayList<>();

                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    if (allSongs.get(i).getTitle()
                            .toLowerCase().contains(charSequence))
                        filteredList.add(allSongs.get(i));
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;

            } else {
                synchronized (this) {
                    // An empty query hands back allSongs itself, so the two fields point at one
                    // list again.
                    filterResults.values = allSongs;
                    filterResults.count = allSongs.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread; later deletions and getSong calls read the list set here.
            visibleSongs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        LinearLayout songListLayout;
        TextView songName, categoryName;
        EqualizerView equalizerView;
        LinearLayout songsLayout;
        ImageView songImage;
        ImageView optionButton;

        SongViewHolder(View itemView) {
            super(itemView);
            songListLayout = (LinearLayout) itemView.findViewById(R.id.ll_songlist);
            songName = (TextView) itemView.findViewById(R.id.textView_songname);
            categoryName = (TextView) itemView.findViewById(R.id.textView_catname);

            equalizerView = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
            songImage = (ImageView) itemView.findViewById(R.id.imageView_songlist);
            optionButton = (ImageView) itemView.findViewById(R.id.imageView_option_songlist);
            songsLayout = (LinearLayout) itemView.findViewById(R.id.ll_songs);
        }
    }

}
