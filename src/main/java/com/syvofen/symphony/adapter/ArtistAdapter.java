/*
 * Shows artists in a grid of square rounded images sized from AppConstants.gridCellSize, each with
 * the artist name over an overlay along the bottom of the image. artists is the list shown and
 * filteredArtists the full list passed in. ArtistFilter rebuilds artists from name matches in
 * filteredArtists and refreshes the grid. getArtistId maps a shown position to that artist's id.
 */
package com.syvofen.symphony.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.models.Artist;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.NetworkUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class ArtistAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Both start as the same reference; only artists is reassigned, by the filter, while
     * filteredArtists keeps the full set.
     */
    private ArrayList<Artist> artists, filteredArtists;
    private ArtistFilter filter;

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.context = context;
        this.artists = artists;
        this.filteredArtists = artists;
        new NetworkUtils(context).init();
    }

    @Override
    public int getItemCount() {
        // Counts the currently shown, possibly filtered, list.
        return artists.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an artist's id changes whenever filtering reorders the list.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ArtistViewHolder) holder, position);
    }

    public ArtistViewHolder createRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_artist, parent, false);
        ArtistViewHolder viewHolder = new ArtistViewHolder(view);
        return viewHolder;
    }

    /**
     * Sizes are reapplied on every bind, so a recycled row always takes the current gridCellSize.
     */
    public void bindRow(ArtistViewHolder holder, int position) {
        // Layout params are in pixels, so gridCellSize is the side of a square image; for example,
        // 300 gives 300x300.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppConstants.gridCellSize, AppConstants.gridCellSize);
        holder.image.setLayoutParams(params);

        // Overlay covers the bottom half of the image
        params = new RelativeLayout.LayoutParams(AppConstants.gridCellSize, AppConstants.gridCellSize / 2);
        // Pins the overlay to the bottom of the parent; with gridCellSize 300 it is 300 by 150
        // pixels and covers rows 150 to 300 of the image.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.divider.setLayoutParams(params);

        holder.name.setText(artists.get(position).getArtistName());

        // Only a null thumbnail name falls back to no_image.png; any other value is appended to
        // the artist image base URL as is.
        if (artists.get(position).getArtistImageThumb() != null)
            Glide.with(context).load(AppConstants.URL_ARTIST_IMAGES + artists.get(position).getArtistImageThumb()).into(holder.image);
        else
            Glide.with(context).load(AppConstants.URL_ARTIST_IMAGES + "no_image.png").into(holder.image);
    }

    public Filter getFilter() {
        if (filter == null)
            filter = new ArtistFilter();
        return filter;
    }

    /**
     * Reads from artists, the shown list, so a position taken from a filtered grid yields the id
     * of the artist actually displayed there.
     */
    public String getArtistId(int position) {
        return artists.get(position).getId();
    }

    // Filters by artist name; an empty query restores the full list
    private class ArtistFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased once so the match ignores case; for example "BE" becomes "be" and matches
            // "Beethoven".
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<Artist> filteredItems = new ArrayList<>();
                // Always scans filteredArtists, the full list, so each query is matched against
                // every artist rather than the last result.
                for (int i = 0, l = filteredArtists.size(); i < l; i++) {
                    if (filteredArtists.get(i).getArtistName().toLowerCase().contains(constraint))
                        filteredItems.add(filteredArtists.get(i));
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                // An empty query returns the full list object itself, making artists and
                // filteredArtists the same reference again.
                synchronized (this) {
                    results.values = filteredArtists;
                    results.count = filteredArtists.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls publishResults on the UI thread, so swapping the shown list and
            // notifying happen where the grid reads the data.
            artists = (ArrayList<Artist>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the name, image and overlay views found once when the row is inflated.
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        RoundedImageView image;
        View divider;

        ArtistViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textView_artist_name);
            image = (RoundedImageView) itemView.findViewById(R.id.imageView_artist);
            divider = itemView.findViewById(R.id.view_artist);
        }
    }
}
