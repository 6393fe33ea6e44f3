/*
 * Binds a list of events to rows showing title, place, date and time, and an image, and opens a
 * detail fragment when a row is tapped. createRow inflates row_events and bindRow fills the row
 * from the event at its position. The click handler hides the events list fragment, adds the
 * detail fragment with the event as an argument and records the change on the back stack, so going
 * back returns to the list.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.FragmentEventsDetailView;
import com.syvofen.symphony.R;
import com.syvofen.symphony.models.Event;
import com.syvofen.symphony.utils.AppConstants;

import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Kept by reference and never changed here, so changes to the list need a notify call from its
     * owner to show.
     */
    List<Event> events;

    public EventsAdapter(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getItemCount() {
        // Every event gets exactly one row, in list order.
        return events.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((EventsViewHolder) holder, position);
    }

    public EventsViewHolder createRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events, parent, false);
        EventsViewHolder holder = new EventsViewHolder(view);
        return holder;
    }

    public void bindRow(EventsViewHolder holder, int position) {
        // Final so the click listener below captures this exact event instead of looking up the
        // position later.
        final Event event = events.get(position);
        holder.title.setText(event.getTitle());
        holder.place.setText(event.getPlace());
        holder.date.setText(event.getEventDatetime());
        // A null or empty image name falls back to no_image.png under the event image base URL.
        if (event.getEventImage() != null && !event.getEventImage().equals(""))
            Glide.with(context).load(AppConstants.URL_EVENT_IMAGES + event.getEventImage()).into(holder.image);
        else
            Glide.with(context).load(AppConstants.URL_EVENT_IMAGES + "no_image.png").into(holder.image);
        // Opens the event detail screen on top of the events list
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();
                FragmentEventsDetailView fragment = new FragmentEventsDetailView();
                FragmentTransaction transaction = manager.beginTransaction();
                Bundle bundle = new Bundle();
                // The whole Event goes into the arguments through putSerializable, which requires
                // Event to be Serializable.
                bundle.putSerializable("event", event);
                fragment.setArguments(bundle);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The events list fragment is hidden rather than removed, keeping its state until
                // the detail is popped.
                transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(context.getResources().
                        getString(R.string.events)));
                // The detail fragment is tagged and the back stack entry named with the same
                // events string as the list it hides.
                transaction.add(R.id.fragment, fragment, context.getResources().getString(R.string.events));
                transaction.addToBackStack(context.getResources().getString(R.string.events));
                transaction.commit();
            }
        });
    }

    /**
     * Caches the title, date, place and image views once per inflated row.
     */
    public class EventsViewHolder extends RecyclerView.ViewHolder {
        TextView title, date, place;
        ImageView image;

        public EventsViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_row_events_title);
            date = (TextView) itemView.findViewById(R.id.tv_row_events_date);
            place = (TextView) itemView.findViewById(R.id.tv_row_events_place);
            image = (ImageView) itemView.findViewById(R.id.img_row_events);
        }
    }
}
