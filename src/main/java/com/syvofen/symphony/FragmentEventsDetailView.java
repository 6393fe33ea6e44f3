/*
 * Shows one event's image, title, date, place and HTML-rendered description, taking the Event from
 * the fragment's "event" argument.
 */
package com.syvofen.symphony;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvofen.symphony.models.Event;
import com.syvofen.symphony.utils.AppConstants;

public class FragmentEventsDetailView extends BaseFragment {
    View rootView;
    Event event;
    TextView titleView,descriptionView,dateView,locationView;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_events_detail_view, container, false);
        bindViews();
        return rootView;
    }

    public void bindViews(){
        imageView = (ImageView)rootView.findViewById(R.id.img_events_detail_view);
        titleView = (TextView) rootView.findViewById(R.id.tv_event_detail_view_title);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_event_detail_view_des);
        dateView = (TextView) rootView.findViewById(R.id.tv_event_detail_view_date);
        locationView = (TextView) rootView.findViewById(R.id.tv_event_detail_view_location);
        // The Event must arrive as a Serializable under the key "event"; without arguments, event
        // stays null, and every line below dereferences it.
        Bundle bundle = getArguments();

        if(bundle != null){
            event = (Event) bundle.getSerializable("event");
        }

        // A null or empty image name loads "no_image.png" from the same image URL, so the view
        // always requests some image.
        if (event.getEventImage() != null && !event.getEventImage().equals("")) {
            Glide.with(getActivity())
                    .load(AppConstants.URL_EVENT_IMAGES + event.getEventImage())
                    .into(imageView);
        } else {
            Glide.with(getActivity())
                    .load(AppConstants.URL_EVENT_IMAGES + "no_image.png")
                    .into(imageView);

        }

        titleView.setText(event.getTitle());
        dateView.setText(event.getEventDatetime());
        locationView.setText(event.getPlace());
        // Html.fromHtml renders tags in the description instead of showing them as literal text.
        descriptionView.setText(Html.fromHtml(event.getDescription()));
    }




}
