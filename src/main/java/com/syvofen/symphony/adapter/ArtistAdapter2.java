/*
 * Shows playlists as square grid cells in a RecyclerView and narrows them by a case-insensitive
 * name search. Two list references are kept: allPlaylists is the source for every search, and
 * visiblePlaylists is what the count, the row binding and getPlaylistId read. The filter builds a
 * new matching list from allPlaylists off the UI thread. publishResults then swaps
 * visiblePlaylists and redraws, and an empty query restores the full list object. Cell sizes come
 * from AppConstants.gridCellSize at each bind, so that value must be set before rows are bound.
 */
package com.syvofen.symphony.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.models.Playlist;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Grid of playlists whose cell size comes from AppConstants.gridCellSize. Search filters by
 * playlist name.
 */
public class ArtistAdapter2 extends RecyclerView.Adapter {
    Context context;
    /**
     * Read by getItemCount, bindRow and getPlaylistId, so any position passed to getPlaylistId
     * indexes this list, not allPlaylists.
     */
    private ArrayList<Playlist> visiblePlaylists;
    /**
     * Each search scans this list, so typing more or fewer characters never narrows an earlier
     * result; it always starts over from the full set.
     */
    private ArrayList<Playlist> allPlaylists;
    private ArtistFilter filter;

    /**
     * Both fields share one list object until a non-empty search replaces visiblePlaylists.
     */
    public ArtistAdapter2(Context context, ArrayList<Playlist> playlists) {
        visiblePlaylists = playlists;
        allPlaylists = playlists;
        this.context = context;
        new NetworkUtils(context).init();
    }

    @Override
    public int getItemCount() {
        return visiblePlaylists.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the playlist, so after a search the same playlist can
        // report a different id.
        return position;
    }

    public ArtistViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_artist, viewGroup, false);
        ArtistViewHolder vh = new ArtistViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRow((ArtistViewHolder) viewHolder, i);
    }

    public void bindRow(final ArtistViewHolder holder, final int position) {
        // Sizes are applied on every bind, so a change to AppConstants.gridCellSize shows as rows
        // rebind; the image is a square, e.g. 300 gives 300 by 300.
        holder.artistImage.setLayoutParams(new RelativeLayout.LayoutParams(AppConstants.gridCellSize, AppConstants.gridCellSize));
        // The name backdrop spans the cell width and two thirds of its height, pinned to the
        // bottom: 300 / 1.5 gives 200, and the int cast drops any fraction, so 301 also gives 200.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(AppConstants.gridCellSize, (int) (AppConstants.gridCellSize / 1.5));
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.artistView.setLayoutParams(rl);
        holder.artistName.setText(visiblePlaylists.get(position).getPlaylistName());
        // A null or empty image name falls back to no_image.png under URL_PLAYLIST_IMAGES.
        Glide.with(context).load(visiblePlaylists.get(position).getPlaylistImage() != null && !visiblePlaylists.get(position).getPlaylistImage().equals("") ?
                AppConstants.URL_PLAYLIST_IMAGES + visiblePlaylists.get(position).getPlaylistImage() :
                AppConstants.URL_PLAYLIST_IMAGES + "no_image.png")
                .into(holder.artistImage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public Filter getFilter() {
        // Built on the first call and reused, so every caller shares one filter instance.
        return (filter == null ? filter = new ArtistFilter() : filter);
    }

    public String getPlaylistId(int i) {
        // Returns the id of the playlist shown at this row, which during a search is not the same
        // index in allPlaylists.
        return visiblePlaylists.get(i).getPid();
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder {
        TextView artistName;
        ImageView artistImage;
        View artistView;

        ArtistViewHolder(View itemView) {
            super(itemView);
            artistName = (TextView) itemView.findViewById(R.id.textView_artist_name);
            artistImage = (ImageView) itemView.findViewById(R.id.imageView_artist);
            artistView = itemView.findViewById(R.id.view_artist);
        }
    }

    private class ArtistFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The query and each name are lowercased before the contains test, so "Rock" matches
            // both "rock" and "Hard Rock".
            charSequence = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            if (charSequence.toString().length() > 0) {
                ArrayList<Playlist> filteredList = new ArrayList<>();
                for (int i = 0, l = allPlaylists.size(); i < l; i++) {
                    if (allPlaylists.get(i).getPlaylistName()
                            .toLowerCase().contains(charSequence))
                        filteredList.add(allPlaylists.get(i));
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            } else {
                synchronized (this) {
                    // An empty query hands back allPlaylists itself rather than a copy, so
                    // visiblePlaylists again points at the full list object.
                    filterResults.values = allPlaylists;
                    filterResults.count = allPlaylists.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Called on the UI thread after performFiltering; a full redraw is needed because both
            // the row count and the row contents may change.
            visiblePlaylists = (ArrayList<Playlist>) results.values;
            notifyDataSetChanged();
        }
    }
}
