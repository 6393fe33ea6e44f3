/*
 * Shows albums in a RecyclerView, each row with name, price, currency, cover image and a purchase
 * label whose text and background depend on whether the album is paid and already purchased.
 * createRow inflates a row and bindRow fills it. bindRow also wires two clicks: the purchase label
 * starts a payment activity for an unpurchased paid album, and the row itself adds a fragment
 * listing that album's songs. albums is the list currently shown, while filteredAlbums keeps the
 * list passed in. AlbumFilter rebuilds albums from name matches found in filteredAlbums, so each
 * search starts from the complete set.
 */
package com.syvofen.symphony.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.FragmentSongByAlbums;
import com.syvofen.symphony.PayUPaymentGatway;
import com.syvofen.symphony.R;
import com.syvofen.symphony.models.PaidAlbum;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.NetworkUtils;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter {
    /**
     * Used for Glide, for starting activities and, after a cast to AppCompatActivity, for fragment
     * transactions, so row clicks need an AppCompatActivity here or the cast throws
     * ClassCastException.
     */
    private Context context;
    private NetworkUtils networkUtils;
    /**
     * Both start as the same list reference passed to the constructor; only albums is ever
     * reassigned, by the filter.
     */
    private ArrayList<PaidAlbum> albums, filteredAlbums;
    private AlbumFilter filter;

    public AlbumsAdapter(Context context, ArrayList<PaidAlbum> albums) {
        this.context = context;
        this.albums = albums;
        this.filteredAlbums = albums;
        networkUtils = new NetworkUtils(context);
        networkUtils.init();
    }

    @Override
    public int getItemCount() {
        // Counts the currently shown list, so every position handed to bindRow indexes albums, not
        // filteredAlbums.
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same album gets a different id after filtering moves
        // it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((AlbumViewHolder) holder, position);
    }

    public AlbumViewHolder createRow(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the layout's own size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
        AlbumViewHolder viewHolder = new AlbumViewHolder(view);
        return viewHolder;
    }

    public void bindRow(AlbumViewHolder holder, int position) {
        // Only the exact string "paid" counts as paid; any other type value takes the free branch.
        if (albums.get(position).getAlbumType().equals("paid")) {
            if (albums.get(position).isPurchased()) {
                holder.purchase.setText("Purchased");
                holder.purchase.setBackgroundResource(R.drawable.bg_purchased);
            } else {
                holder.purchase.setVisibility(View.VISIBLE);
                holder.purchase.setBackgroundResource(R.drawable.bg_purchase);
            }
        } else {
            holder.cost.setVisibility(View.GONE);
            holder.currency.setVisibility(View.GONE);
            holder.purchase.setText("Free");
            holder.purchase.setBackgroundResource(R.drawable.bg_free);
        }
        // Price and currency text is set for every row, including free rows where those views were
        // just hidden.
        holder.cost.setText(albums.get(position).getPrice());
        holder.currency.setText(albums.get(position).getCurrency());
        holder.name.setText(albums.get(position).getAlbumName());

        // A null or empty image name falls back to no_image.png under the same album image base
        // URL.
        if (albums.get(position).getAlbumImage() != null && !albums.get(position).getAlbumImage().equals(""))
            Glide.with(context).load(AppConstants.URL_ALBUM_IMAGES + albums.get(position).getAlbumImage()).into(holder.image);
        else
            Glide.with(context).load(AppConstants.URL_ALBUM_IMAGES + "no_image.png").into(holder.image);
        // Only paid albums that are not yet purchased open the payment screen
        holder.purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener goes on every row's label, so the paid and unpurchased check is
                // repeated at click time; clicks on free or purchased rows do nothing.
                if (albums.get(position).getAlbumType().equals("paid") && !albums.get(position).isPurchased()) {
                    Intent payUPayment = new Intent(context, PayUPaymentGatway.class);
                    payUPayment.putExtra("cost", albums.get(position).getPrice());
                    payUPayment.putExtra("id", albums.get(position).getAid());
                    payUPayment.putExtra("album_name", albums.get(position).getAlbumName());
                    payUPayment.putExtra("from", 0);
                    context.startActivity(payUPayment);
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();
                FragmentSongByAlbums fragment = new FragmentSongByAlbums();
                FragmentTransaction transaction = manager.beginTransaction();
                Bundle bundle = new Bundle();
                // The type string comes from the same albums resource that serves as the tag for
                // finding the list fragment hidden below.
                bundle.putString("type", context.getString(R.string.albums));
                bundle.putString("id", albums.get(position).getAid());
                bundle.putString("name", albums.get(position).getAlbumName());
                fragment.setArguments(bundle);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The albums list fragment is hidden rather than removed, so it keeps its state
                // and shows again when this transaction is popped off the back stack.
                transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(context.getResources().getString(R.string.albums)));
                // The song fragment is tagged and the back stack entry named with the album name,
                // so two albums with the same name share a tag.
                transaction.add(R.id.fragment, fragment, albums.get(position).getAlbumName());
                transaction.addToBackStack(albums.get(position).getAlbumName());
                transaction.commit();
            }
        });
    }

    /**
     * Created lazily once and then reused for every query.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new AlbumFilter();
        return filter;
    }

    // Filters by album name; an empty query restores the full list
    private class AlbumFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased once here so matching ignores case; for example "ROCK" becomes "rock" and
            // matches an album named "Soft Rock Hits".
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<PaidAlbum> filteredItems = new ArrayList<>();
                // Always scans filteredAlbums, the full list, so narrowing "ro" to "roc" searches
                // every album again rather than the previous matches.
                for (int i = 0, l = filteredAlbums.size(); i < l; i++) {
                    if (filteredAlbums.get(i).getAlbumName().toLowerCase().contains(constraint))
                        filteredItems.add(filteredAlbums.get(i));
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                // An empty query returns the full list object itself, not a copy, so after
                // publishResults albums and filteredAlbums are the same reference again.
                synchronized (this) {
                    results.values = filteredAlbums;
                    results.count = filteredAlbums.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls publishResults on the UI thread, so replacing the shown list and
            // notifying here keeps both on the thread RecyclerView reads from.
            albums = (ArrayList<PaidAlbum>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up each row's child views once when the row is inflated so bindRow can reuse them on
     * every rebind.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView name, cost, currency, purchase;
        ImageView image;
        LinearLayout container;

        AlbumViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textView_alb_name);
            image = (ImageView) itemView.findViewById(R.id.imageView_alb);
            cost = (TextView) itemView.findViewById(R.id.textView_alb_cost);
            currency = (TextView) itemView.findViewById(R.id.textView_alb_currency);
            container = (LinearLayout) itemView.findViewById(R.id.ll_alb);
            purchase = (TextView) itemView.findViewById(R.id.textView_alb_purchase);
        }
    }
}
