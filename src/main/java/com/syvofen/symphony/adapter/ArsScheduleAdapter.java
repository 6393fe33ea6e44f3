/*
 * Binds a list of concert dates to schedule rows showing the date, month and year, and place, with
 * alternating row backgrounds. createRow inflates row_ars_schedule and bindRow fills a row from
 * the item at its position.
 */
package com.syvofen.symphony.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvofen.symphony.R;
import com.syvofen.symphony.models.ConcertDate;

import java.util.List;

public class ArsScheduleAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Kept by reference and never changed here, so whoever changes the list must call a notify
     * method for the rows to update.
     */
    List<ConcertDate> items;

    public ArsScheduleAdapter(Context context, List<ConcertDate> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Every item gets exactly one row, in list order.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ArsScheduleViewHolder) holder, position);
    }

    public ArsScheduleViewHolder createRow(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ars_schedule, parent, false);
        ArsScheduleViewHolder holder = new ArsScheduleViewHolder(view);
        return holder;
    }

    public void bindRow(ArsScheduleViewHolder holder, int position) {
        // Both branches set a colour because a recycled holder keeps its previous background;
        // positions 0, 2 and 4 get white and 1, 3 and 5 get ars_bg.
        ConcertDate item = items.get(position);
        // Alternate the row background colour
        if (position % 2 == 0)
            holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        else
            holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.ars_bg));
        holder.date.setText(item.getDates());
        holder.monthYear.setText(item.getMonthYear());
        holder.location.setText(item.getPlace());
    }

    /**
     * Caches the three text views and the background layout so bindRow avoids repeated lookups.
     */
    public class ArsScheduleViewHolder extends RecyclerView.ViewHolder {
        TextView monthYear, date, location;
        RelativeLayout background;

        public ArsScheduleViewHolder(View itemView) {
            super(itemView);
            monthYear = (TextView) itemView.findViewById(R.id.tv_row_ars_month_year);
            date = (TextView) itemView.findViewById(R.id.tv_row_ars_date);
            location = (TextView) itemView.findViewById(R.id.tv_row_ars_location);
            background = (RelativeLayout) itemView.findViewById(R.id.rl_ars_bg);
        }
    }
}
