/*
 * Shows two server-fetched lists, events and a schedule, in two RecyclerViews, one visible at a
 * time, switched from the overflow menu. initViews builds the shared requestParams with the
 * logged-in user id, then loads events at once if a network is available, or otherwise shows the
 * empty state with a retry button. Each loader posts requestParams to its URL with Volley. Its
 * listener logs the user out when status is not "active", and when success is "true" it parses
 * each item of data with Gson and attaches a new adapter. Request errors from both loaders go to
 * the inherited errorListener.
 */
package com.syvofen.symphony;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import com.syvofen.symphony.adapter.ArsScheduleAdapter;
import com.syvofen.symphony.adapter.EventsAdapter;
import com.syvofen.symphony.models.ConcertDate;
import com.syvofen.symphony.models.Event;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.ZProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEvents extends BaseFragment {
    View rootView;
    ZProgressHUD progressHud;
    LinearLayout emptyLayout;
    TextView emptyMessage;
    Button retryButton;
    /**
     * Text for the empty state; it must be set before showEmptyState is called.
     */
    String errorMessage;

    EventsAdapter eventsAdapter;
    com.syvofen.symphony.adapter.ArsScheduleAdapter arsAdapter;

    RecyclerView eventsRecycler;
    RecyclerView arsRecycler;
    List<Event> events;
    List<ConcertDate> arsSchedules;

    TextView noEventsText;

    /**
     * Built once in initViews and reused as the body of both requests; it is null until then.
     */
    JSONObject requestParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_events, container, false);
        // The HUD is prepared before initViews, because initViews may call loadEvents, which shows
        // it immediately.
        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getActivity().getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);
        initViews();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dots, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each choice reloads its list from the server and swaps visibility at once; the request
        // is asynchronous, so the revealed list shows its previous adapter until the response
        // arrives.
        switch (item.getItemId()) {
            case R.id.menu_events:
                loadEvents();
                arsRecycler.setVisibility(View.GONE);
                eventsRecycler.setVisibility(View.VISIBLE);
                return true;
            case R.id.menu_ars_schedule:
                loadArsSchedule();
                arsRecycler.setVisibility(View.VISIBLE);
                eventsRecycler.setVisibility(View.GONE);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces events with a new list on every call, so a reload does not append to the previous
     * results.
     */
    public void loadEvents() {

        events = new ArrayList<>();
        progressHud.show();

        // A new request queue is created on each call; method 1 is Volley's POST, and
        // requestParams is sent as the JSON body.
        Volley.newRequestQueue(getActivity()).add(
                new JsonObjectRequest(
                        1,
                        AppConstants.URL_LIST_EVENTS,
                        requestParams,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The response is ignored once the fragment is detached, because
                                // getResources, the Toast and the adapters all need the activity.
                                if (response != null && getActivity() != null) {

                                    progressHud.dismissWithCallback(getResources().getString(R.string.success));
                                    Log.e("events_res", response.toString());
                                    // getString and getJSONArray throw JSONException when a key is
                                    // missing, which skips everything below, including the logout
                                    // check; only the stack trace is printed.
                                    try {
                                        String success = response.getString("success");
                                        String status = response.getString("status");
                                        String message = response.getString("message");
                                        JSONArray jsonArray = response.getJSONArray("data");

                                        Log.e("jsonArray_size", "" + jsonArray.length());

                                        // Any status other than "active" logs out before success
                                        // is read; for example,
                                        // {"status":"inactive","success":"true"} logs out and
                                        // shows nothing.
                                        if (!status.equals("active")) {
                                            ((BaseActivity) getActivity()).logout();
                                            return;
                                        }

                                        // success is compared as text, and getString converts a
                                        // JSON boolean true to "true", so both forms match.
                                        if (success.equals("true")) {
                                            if (jsonArray.length() != 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {

                                                    // Each array item is turned back into JSON text and
                                                    // parsed into an Event; TypeToken<Event> yields the
                                                    // same type as Event.class.
                                                    com.google.gson.Gson gson = new com.google.gson.Gson();
                                                    Type listType = new com.google.gson.reflect.TypeToken<Event>() {
                                                    }.getType();
                                                    Event event = gson.fromJson(jsonArray.get(i).toString(), listType);

                                                    events.add(event);
                                                    Log.e("albums_size", "" + events.size());

                                                    // The adapter is rebuilt and attached after each
                                                    // item, so once the loop ends the attached adapter
                                                    // holds the whole list; with 3 items it is created 3
                                                    // times.
                                                    if (events.size() != 0) {
                                                        eventsAdapter = new EventsAdapter(getActivity(), events);
                                                        eventsRecycler.setAdapter(eventsAdapter);
                                                    }else{
                                                        eventsRecycler.setVisibility(View.GONE);
                                                        noEventsText.setVisibility(View.VISIBLE);
                                                    }

                                                }
                                            }
                                        } else {
                                            // When success is not "true", the server's message is
                                            // shown as a toast and the list keeps whatever adapter
                                            // it had.
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, errorListener) {
                }
        );

    }
    /**
     * Mirrors loadEvents for the schedule URL, parsing each item into a ConcertDate and filling
     * arsRecycler; it also replaces its list on each call.
     */
    public void loadArsSchedule() {

        arsSchedules = new ArrayList<>();
        progressHud.show();

        Volley.newRequestQueue(getActivity()).add(
                new JsonObjectRequest(
                        1,
                        AppConstants.URL_LIST_ARS_EVENTS,
                        requestParams,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (response != null && getActivity() != null) {

                                    progressHud.dismissWithCallback(getResources().getString(R.string.success));
                                    Log.e("events_res", response.toString());
                                    try {
                                        String success = response.getString("success");
                                        String status = response.getString("status");
                                        String message = response.getString("message");
                                        JSONArray jsonArray = response.getJSONArray("data");

                                        Log.e("jsonArray_size", "" + jsonArray.length());

                                        if (!status.equals("active")) {
                                            ((BaseActivity) getActivity()).logout();
                                            return;
                                        }

                                        // The same status-then-success order as loadEvents, so an
                                        // inactive account logs out here too.
                                        if (success.equals("true")) {
                                            if (jsonArray.length() != 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {

                                                    com.google.gson.Gson gson = new com.google.gson.Gson();
                                                    Type listType = new com.google.gson.reflect.TypeToken<ConcertDate>() {
                                                    }.getType();
                                                    ConcertDate schedule = gson.fromJson(jsonArray.get(i).toString(), listType);

                                                    arsSchedules.add(schedule);
                                                    Log.e("albums_size", "" + arsSchedules.size());

                                                    if (arsSchedules.size() != 0) {
                                                        // Rebuilt after each item as in loadEvents; the last
                                                        // one built covers the full list.
                                                        arsAdapter = new ArsScheduleAdapter(getActivity(), arsSchedules);
                                                        arsRecycler.setAdapter(arsAdapter);
                                                    }else{
                                                        arsRecycler.setVisibility(View.GONE);
                                                        noEventsText.setVisibility(View.VISIBLE);
                                                    }

                                                }
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, errorListener) {
                }
        );

    }

    /**
     * Called from onCreateView after rootView is inflated, since every lookup here reads from it.
     */
    public void initViews() {
        eventsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView_events);
        arsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView_ars_schedule);
        noEventsText = (TextView) rootView.findViewById(R.id.tv_no_events);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyMessage = (TextView) rootView.findViewById(R.id.textView_empty_msg);
        retryButton = (Button) rootView.findViewById(R.id.button_empty_try);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry always calls loadEvents, but it hides the empty layout only when a network
                // is available; offline, the request still goes out while the empty state stays
                // up.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    emptyLayout.setVisibility(View.GONE);
                    eventsRecycler.setVisibility(View.VISIBLE);
                }
                loadEvents();
            }
        });

        // Each RecyclerView gets its own manager, because a LayoutManager can be attached to only
        // one RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        eventsRecycler.setLayoutManager(layoutManager);

        LinearLayoutManager arsLayoutManager = new LinearLayoutManager(getActivity());
        arsRecycler.setLayoutManager(arsLayoutManager);

        requestParams = new JSONObject();
        try {
            // The host activity must extend BaseActivity for this cast; if put throws,
            // requestParams is sent without user_id.
            requestParams.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        eventsRecycler.setVisibility(View.VISIBLE);

        // The schedule is not loaded here; it is first fetched when chosen from the menu.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadEvents();
        } else {
            errorMessage = getString(R.string.internet_not_conn);
            showEmptyState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the menu callbacks above are never invoked.
        setHasOptionsMenu(true);
    }

    /**
     * Hides only the events list, the one visible at start; it shows whatever errorMessage holds,
     * so callers set that first.
     */
    public void showEmptyState() {

        emptyMessage.setText(errorMessage);
        eventsRecycler.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

}
