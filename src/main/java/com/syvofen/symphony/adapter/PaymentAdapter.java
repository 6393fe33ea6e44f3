/*
 * Lists purchase records with amount, currency, album name and transaction id, plus an album
 * image, and opens the purchased album on tap. It uses a two-list scheme: allPayments is the
 * source, and visiblePayments, replaced by an album-name filter, is what rows read. A tap hides
 * the fragment tagged with the payments string and adds a FragmentSongByAlbums on the back stack,
 * so back returns to this list. The context must be an AppCompatActivity whose fragment manager
 * already holds that payments fragment.
 */
package com.syvofen.symphony.adapter;

import android.content.Context;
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
import com.syvofen.symphony.R;
import com.syvofen.symphony.models.Purchase;
import com.syvofen.symphony.utils.AppConstants;

import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Purchase> visiblePayments;
    private ArrayList<Purchase> allPayments;
    private PaymentFilter filter;

    public PaymentAdapter(Context context, ArrayList<Purchase> payments) {
        this.context = context;
        this.visiblePayments = payments;
        this.allPayments = payments;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so during a search only matching purchases are rows.
        return visiblePayments.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, so the same purchase can get a different id after a search.
        return position;
    }

    public PaymentViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_payments, viewGroup, false);
        PaymentViewHolder vh = new PaymentViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRow((PaymentViewHolder) viewHolder, i);
    }

    public void bindRow(PaymentViewHolder holder, final int position) {
        holder.payCost.setText(visiblePayments.get(position).getPaidAmount());
        holder.payCurrency.setText(visiblePayments.get(position).getCurrency());
        holder.payName.setText(visiblePayments.get(position).getAlbumName());
        holder.payTxId.setText(visiblePayments.get(position).getTransactionId());

        // A null or empty album image falls back to no_image.png. For example, "x.png" loads
        // URL_ALBUM_IMAGES + "x.png".
        Glide.with(context).load(visiblePayments.get(position).getAlbumImage() != null && !(visiblePayments.get(position).getAlbumImage().equals("")) ?
                AppConstants.URL_ALBUM_IMAGES + visiblePayments.get(position).getAlbumImage() :
                AppConstants.URL_ALBUM_IMAGES + "no_image.png")
                .into(holder.payIcon);

        // The listener keeps the position from bind time and reads visiblePayments at click time,
        // so it opens the purchase shown at that index when tapped.
        holder.payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the context to be an AppCompatActivity; any other context type
                // throws here.
                FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                FragmentSongByAlbums fragment = new FragmentSongByAlbums();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                // The new fragment receives three arguments: "type" set to the albums string, and
                // "id" and "name" from the tapped purchase.
                bundle.putString("type", context.getString(R.string.albums));
                bundle.putString("id", visiblePayments.get(position).getAlbumId());
                bundle.putString("name", visiblePayments.get(position).getAlbumName());
                fragment.setArguments(bundle);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The payments fragment is found by the tag equal to the payments string resource,
                // so it must have been added under that tag.
                fragmentTransaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(context.getResources().getString(R.string.payments)));
                // The album fragment goes into the R.id.fragment container, tagged with the album
                // name, and the back-stack entry uses the same name.
                fragmentTransaction.add(R.id.fragment, fragment,visiblePayments.get(position).getAlbumName());
                fragmentTransaction.addToBackStack(visiblePayments.get(position).getAlbumName());
                // commit schedules the transaction rather than running it at once.
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public Filter getFilter() {
        // Created lazily on the first call and then reused.
        return (filter == null ? filter = new PaymentFilter() : filter);
    }

    class PaymentViewHolder extends RecyclerView.ViewHolder {

        TextView payName, payCost, payCurrency, payTxId;
        ImageView payIcon;
        LinearLayout payLayout;

        PaymentViewHolder(View itemView) {
            super(itemView);
            payName = (TextView) itemView.findViewById(R.id.textView_pay_name);
            payIcon = (ImageView) itemView.findViewById(R.id.imageView_pay);
            payCost = (TextView) itemView.findViewById(R.id.textView_pay_cost);
            payCurrency = (TextView) itemView.findViewById(R.id.textView_pay_currency);
            payTxId = (TextView) itemView.findViewById(R.id.textView_pay_txid);
            payLayout = (LinearLayout) itemView.findViewById(R.id.ll_pay);
        }
    }

    private class PaymentFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            charSequence = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            if (charSequence.toString().length() > 0) {
                ArrayList<Purchase> filteredList = new ArrayList<>();
                for (int i = 0, l = allPayments.size(); i < l; i++) {
                    // Matches on the lowercased album name, so every purchase needs a non-null
                    // album name for a search to finish.
                    if (allPayments.get(i).getAlbumName()
                            .toLowerCase().contains(charSequence))
                        filteredList.add(allPayments.get(i));
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            } else {
                synchronized (this) {
                    // An empty query restores allPayments itself as the visible list, not a copy.
                    filterResults.values = allPayments;
                    filterResults.count = allPayments.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread after filtering; the whole list is redrawn because row count
            // and content may both change.
            visiblePayments = (ArrayList<Purchase>) results.values;
            notifyDataSetChanged();
        }
    }

}
