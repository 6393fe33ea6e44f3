/*
 * Shows categories in a grid where the image, its container and an overlay view are all squares of
 * AppConstants.gridCellSize pixels, with the name and an image stretched to fill the square.
 * categories is the list shown and filteredCategories the full list given to the constructor.
 * CategoryFilter rebuilds categories from name matches in filteredCategories and refreshes the
 * grid. getCategory returns the category at a shown position, so callers get the item actually
 * displayed even after filtering.
 */
package com.syvofen.symphony.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.R;
import com.syvofen.symphony.models.Category;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.NetworkUtils;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Both start as the same reference; only categories is reassigned, by the filter.
     */
    private ArrayList<Category> categories, filteredCategories;
    private CategoryFilter filter;

    public CategoryAdapter(Context context, ArrayList<Category> cats) {
        this.context = context;
        this.categories = cats;
        this.filteredCategories = cats;
        new NetworkUtils(context).init();
    }

    @Override
    public int getItemCount() {
        // Counts the currently shown, possibly filtered, list.
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when filtering changes the list.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder createRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(view);
        return viewHolder;
    }

    public void bindRow(CategoryViewHolder holder, int position) {
        // All three views get the same square size, so the overlay and container exactly cover the
        // image; with gridCellSize 300 each is 300 by 300 pixels.
        holder.image.setLayoutParams(new RelativeLayout.LayoutParams(AppConstants.gridCellSize, AppConstants.gridCellSize));
        holder.container.setLayoutParams(new RelativeLayout.LayoutParams(AppConstants.gridCellSize, AppConstants.gridCellSize));
        holder.divider.setLayoutParams(new RelativeLayout.LayoutParams(AppConstants.gridCellSize, AppConstants.gridCellSize));

        holder.name.setText(categories.get(position).getCategoryName());
        // FIT_XY stretches the image to fill the square without keeping its aspect ratio.
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

        // A null or empty image name falls back to no_image.png under the category image base URL.
        if (categories.get(position).getCategoryImage() != null && !categories.get(position).getCategoryImage().equals(""))
            Glide.with(context).load(AppConstants.URL_CATEGORY_IMAGES + categories.get(position).getCategoryImage()).into(holder.image);
        else
            Glide.with(context).load(AppConstants.URL_CATEGORY_IMAGES + "no_image.png").into(holder.image);
    }

    public Category getCategory(int position) {
        // Indexes categories, the shown list, so a position from a filtered grid maps to the
        // displayed category.
        return categories.get(position);
    }

    public Filter getFilter() {
        if (filter == null)
            filter = new CategoryFilter();
        return filter;
    }

    // Filters by category name; an empty query restores the full list
    private class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased once so matching ignores case; for example "JAZZ" matches "Smooth Jazz".
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<Category> filteredItems = new ArrayList<>();
                // Always scans filteredCategories, the full list, so every query starts from all
                // categories rather than the previous matches.
                for (int i = 0, l = filteredCategories.size(); i < l; i++) {
                    if (filteredCategories.get(i).getCategoryName().toLowerCase().contains(constraint))
                        filteredItems.add(filteredCategories.get(i));
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                // An empty query returns the full list object itself, so categories and
                // filteredCategories become the same reference again.
                synchronized (this) {
                    results.values = filteredCategories;
                    results.count = filteredCategories.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls publishResults on the UI thread, so the shown list is swapped and the
            // grid notified on the thread that reads them.
            categories = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the name, image, container and overlay views once per inflated row.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;
        LinearLayout container;
        View divider;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textView_cat_name);
            image = (ImageView) itemView.findViewById(R.id.imageView_cat);
            container = (LinearLayout) itemView.findViewById(R.id.ll_cat);
            divider = itemView.findViewById(R.id.view_cat);
        }
    }
}
