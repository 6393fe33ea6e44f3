/*
 * Renders the navigation menu from parallel title and icon arrays and highlights one entry. A tap
 * first reports the adapter position through IndexCallback. For entries below index 10 it then
 * moves the highlight and redraws every row. setSelectedPosition changes the highlight without
 * redrawing, so callers must notify the adapter afterwards. The row count comes from titles alone,
 * so icons must be at least as long.
 */
package com.syvofen.symphony.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.callbacks.IndexCallback;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.NetworkUtils;

public class NavigationAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private IndexCallback listener;
    private String[] titles;
    private Integer[] icons;
    /**
     * Starts at 0, so the first entry is highlighted until a tap or setSelectedPosition changes
     * it.
     */
    private int selectedPosition = 0;

    public NavigationAdapter(Activity activity, String[] titles, Integer[] icons, IndexCallback listener) {
        this.activity = activity;
        this.titles = titles;
        this.icons = icons;
        this.listener = listener;
        new NetworkUtils(activity).init();
    }

    class NavigationViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        private LinearLayout container;

        NavigationViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.imageView_main_adapter);
            title = (TextView) view.findViewById(R.id.textView_main_adapter);
            container = (LinearLayout) view.findViewById(R.id.linearLayout_main_adapter);
        }
    }

    @Override
    public int getItemCount() {
        // Only titles is counted; a shorter icons array would fail in bindRow when a later row
        // binds.
        return titles.length;
    }

    public NavigationViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View cardView = LayoutInflater.from(activity).inflate(R.layout.layout_navigation_child, viewGroup, false);
        return new NavigationViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((NavigationViewHolder) holder, position);
    }

    public void bindRow(final NavigationViewHolder holder, final int position) {
        // Each icon entry is passed to Glide as a resource id, and the tint set below recolours
        // it.
        Glide.with(activity).load(icons[position]).into(holder.icon);
        holder.title.setText(titles[position]);
        RelativeLayout.LayoutParams linearParams =
                new RelativeLayout.LayoutParams(AppConstants.gridCellSize - 10, AppConstants.gridCellSize - 10);
        linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the highlight moves, so it fires for every entry,
                // including those from 10 on.
                listener.onIndexSelected(holder.getAdapterPosition());
                // entries from index 10 on leave the highlighted entry unchanged
                if (holder.getAdapterPosition() < 10) {
                    selectedPosition = holder.getAdapterPosition();
                    // A full redraw is needed because the old highlighted row must be repainted as
                    // well as the new one.
                    notifyDataSetChanged();
                }
            }
        });
        // Both branches set the background, text colour and icon tint, so a recycled view never
        // keeps colours from its previous row.
        if (selectedPosition == position) {
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
            holder.title.setTextColor(activity.getResources().getColor(R.color.white));
            holder.icon.setColorFilter(activity.getResources().getColor(R.color.white));
        } else {
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.bg_navi_unselected));
            holder.title.setTextColor(activity.getResources().getColor(R.color.bg_navi_text_unselected));
            holder.icon.setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public void setSelectedPosition(int selectedPosition) {
        // No redraw happens here; rows that are already bound keep their colours until the adapter
        // is notified.
        this.selectedPosition = selectedPosition;
    }
}
