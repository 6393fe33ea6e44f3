/*
 * Lists Song2 entries with a title search, a now-playing equalizer, and, on the downloads screen,
 * a per-row menu that deletes the song's file. allSongs holds the full list and visibleSongs what
 * is shown. The filter replaces visibleSongs, and a deletion removes the entry from both lists.
 * Row taps are mapped back to an index in allSongs and handed to the IndexCallback. Deletion runs
 * showPopupMenu, then confirmDelete, then File.delete, and the lists change only when that delete
 * returns true.
 */
package com.syvofen.symphony.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.callbacks.IndexCallback;
import com.syvofen.symphony.models.Song2;
import com.syvofen.symphony.utils.AppConstants;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter {
    private ArrayList<Song2> visibleSongs;
    private ArrayList<Song2> allSongs;
    private Context context;
    private IndexCallback listener;
    /**
     * Compared with "offline" in bindRow: that value shows the bitmap held by each song, and any
     * other value loads the image from URL_SONG_IMAGES. It must not be null, since equals is
     * called on it.
     */
    private String listType;
    private DownloadFilter filter;
    /**
     * Only the value "downloads" shows the option button that leads to deletion; it must not be
     * null, since equals is called on it.
     */
    private String screenName;

    public DownloadAdapter(Context context, ArrayList<Song2> songs, IndexCallback listener, String listType, String screenName) {
        this.visibleSongs = songs;
        this.allSongs = songs;
        this.context = context;
        this.listType = listType;
        this.listener = listener;
        this.screenName = screenName;
    }

    /**
     * The menu is inflated from popup_playlist; only the popup_option_playlist item acts.
     * Returning true consumes every click, so other items just close the menu.
     */
    private void showPopupMenu(ImageView view, final int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_playlist, popup.getMenu());
        popup.setGravity(Gravity.CENTER);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_option_playlist:
                        confirmDelete(position);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * pos is the adapter position taken when the option button was clicked, so it indexes
     * visibleSongs, which matches the filtered view.
     */
    private void confirmDelete(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.delete));
        builder.setMessage(context.getString(R.string.sure_delete));
        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The path comes from the shown entry at pos; the entry is removed only if the
                // file itself was deleted.
                File file = new File(visibleSongs.get(pos).getFilePath());
                Boolean deleted = file.delete();

                // With no search active, both fields refer to one list, so removing from
                // visibleSongs already takes the entry out of allSongs. A failed delete leaves
                // both lists and the screen unchanged, with no message.
                if (deleted) {
                    // While a search is active, visibleSongs is a separate list, so the entry is
                    // dropped from allSongs too.
                    allSongs.remove(visibleSongs.remove(pos));
                    // Only the removed row is animated out; rows after it shift up one place,
                    // which is why click handlers read getAdapterPosition rather than the bound
                    // position.
                    notifyItemRemoved(pos);
                    Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).
                            show();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    @Override
    public int getItemCount() {
        return visibleSongs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, so they change for the same song after a search or a
        // deletion.
        return position;
    }

    public DownloadViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_songlist, viewGroup, false);
        DownloadViewHolder vh = new DownloadViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRow((DownloadViewHolder) viewHolder, i);
    }

    public void bindRow(final DownloadViewHolder holder, final int position) {
        holder.songName.setText(visibleSongs.get(position).getTitle());
        // The option button is hidden for any screen other than downloads, which keeps deletion
        // off other lists that use this adapter.
        if (screenName.equals("downloads")) {
            holder.optionButton.setVisibility(View.VISIBLE);
        } else {
            holder.optionButton.setVisibility(View.GONE);
        }
        // "offline" rows show the bitmap held by the song. Every other list type loads
        // URL_SONG_IMAGES plus the image name.
        if (listType.equals("offline") && !listType.equals("fav")) {
            holder.songImage.setImageBitmap(visibleSongs.get(position).getBitmap());
            Log.e("imgae_path1", "" + visibleSongs.get(position).getImage());
        } else {
            Log.e("imgae_path", "" + visibleSongs.get(position).getImage());
            Glide.with(context).load(AppConstants.URL_SONG_IMAGES + visibleSongs.get(position).getImage()).into(holder.songImage);
        }
        // The equalizer runs only while something is playing and the song at
        // AppConstants.currentSongIndex in AppConstants.songs has this row's id. Because this is
        // checked at bind time, a change of track shows only after rows are rebound.
        if (AppConstants.isPlaying && AppConstants.songs.get(AppConstants.currentSongIndex).getId().equals(visibleSongs.get(position).getId())) {
            holder.equalizerView.animateBars();
            holder.equalizerView.setVisibility(View.VISIBLE);
        } else {
            holder.equalizerView.stopBars();
            holder.equalizerView.setVisibility(View.GONE);
        }
        // The second text line shows the category name, and the artist when the category is null.
        if (visibleSongs.get(position).getCategoryName() != null) {
            holder.categoryName.setText(visibleSongs.get(position).getCategoryName());
        } else {
            holder.categoryName.setText(visibleSongs.get(position).getArtist());
        }

        // For example, a search for "b" over [a, b] shows only b at row 0, so a tap there reports
        // index 1.
        holder.songListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position in the full list, which differs from the shown position
                // while a search is active.
                listener.onIndexSelected(allSongs.indexOf(visibleSongs.get(holder.getAdapterPosition())));
            }
        });
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so a row that moved after a deletion still
                // opens the menu for its current place.
                showPopupMenu(holder.optionButton, holder.getAdapterPosition());
            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public Filter getFilter() {
        // Created on the first call and reused afterwards.
        return (filter == null ? filter = new DownloadFilter() : filter);
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout songListLayout;
        TextView songName, categoryName;
        EqualizerView equalizerView;
        ImageView songImage;
        ImageView optionButton;

        DownloadViewHolder(View itemView) {
            super(itemView);
            songListLayout = (LinearLayout) itemView.findViewById(R.id.ll_songlist);
            songName = (TextView) itemView.findViewById(R.id.textView_songname);
            equalizerView = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
            categoryName = (TextView) itemView.findViewById(R.id.textView_catname);
            songImage = (ImageView) itemView.findViewById(R.id.imageView_songlist);
            optionButton = (ImageView) itemView.findViewById(R.id.imageView_option_songlist);
        }
    }

    private class DownloadFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            charSequence = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            // A non-empty query keeps songs whose lowercased title contains the lowercased query,
            // in allSongs order; an empty result gives an empty list and zero rows.
            if (charSequence.toString().length() > 0) {
                ArrayList<Song2> filteredList = new ArrayList<>();
                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    if (allSongs.get(i).getTitle()
                            .toLowerCase().contains(charSequence))
                        filteredList.add(allSongs.get(i));
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            } else {
                synchronized (this) {
                    // An empty query returns allSongs itself, so visibleSongs and allSongs become
                    // one list object again.
                    filterResults.values = allSongs;
                    filterResults.count = allSongs.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread; swapping the reference changes what getItemCount, bindRow and
            // confirmDelete read.
            visibleSongs = (ArrayList<Song2>) results.values;
            notifyDataSetChanged();
        }
    }
}
