/*
 * Loads the user's video tracks with one Volley POST that carries user_id as JSON, then shows them
 * in a VideoSongAdapter. initViews binds the views and either starts the first fetch or shows the
 * no-connection panel, and the retry button fetches again. The response must carry "success",
 * "status" and "message". A status other than "active" logs the user out, and each element of
 * "data" is parsed with Gson into a Track. Failed requests go to errorListener, and the search box
 * filters through the adapter.
 */
package com.syvofen.symphony;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syvofen.symphony.adapter.VideoSongAdapter;
import com.syvofen.symphony.models.Track;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.ZProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentVideoSongs extends BaseFragment {

    /**
     * Replaced with a new list on every fetch, so a retry starts empty.
     */
    List<Track> songs;
    RecyclerView recyclerView;
    View rootView;
    /**
     * Null until the first track is parsed, which the search listeners check.
     */
    VideoSongAdapter adapter;
    ZProgressHUD progressHud;
    SearchView searchView;
    LinearLayout emptyLayout;
    String emptyMessage;
    Button retryButton;
    TextView emptyMessageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_songs, container, false);
        initViews();
        return rootView;
    }


    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Same search setup as the other song lists. The filter runs on submit and on every
        // change.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (adapter != null)
                    adapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null)
                    adapter.getFilter().filter(s);
                return false;
            }
        });
    }

    /**
     * Fetches all video songs using volley
     */
    public void fetchVideoSongs() {
        songs = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // If put fails, the exception is only logged and the request is sent without user_id.
            jsonObject.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("url_pay", jsonObject + "&&" + AppConstants.URL_VIDEO_SONGS);
        // The HUD is dismissed only inside onResponse, and only when the response is non-null and
        // the fragment is still attached.
        progressHud.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConstants.URL_VIDEO_SONGS, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null && getActivity() != null) {
                            progressHud.dismiss();
                            Log.e("video_res", response.toString());
                            try {
                                // getString throws if any of the three keys is missing. The catch
                                // below then only logs, so the list stays as it was.
                                String success = response.getString("success");
                                String status = response.getString("status");
                                String message = response.getString("message");

                                // Any status other than "active" logs the user out, and nothing is
                                // shown.
                                if (!status.equals("active")) {
                                    ((BaseActivity) getActivity()).logout();

                                } else {
                                    if (success.equals("true")) {
                                        // A success response without "data" shows the server's
                                        // message in the empty panel.
                                        if (response.has("data")) {
                                            JSONArray jsonArray = response.getJSONArray("data");
                                            Log.e("pay_size", jsonArray.length() + "");
                                            // An empty array changes nothing on screen: no adapter
                                            // is set and no empty panel is shown.
                                            if (jsonArray.length() != 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    Gson gson = new Gson();
                                                    // The token describes a single Track, since each
                                                    // array element is parsed on its own.
                                                    Type collectionType = new TypeToken<Track>() {
                                                    }.getType();
                                                    Track track = (Track) gson.fromJson(jsonArray.get(i).toString(), collectionType);
                                                    songs.add(track);
                                                    // A track was just added, so the size is at least 1
                                                    // and a new adapter is set after every element. With
                                                    // 3 elements, three adapters are built and the last
                                                    // one shows all 3.
                                                    if (songs.size() != 0) {
                                                        adapter = new VideoSongAdapter(getActivity(), songs);
                                                        recyclerView.setAdapter(adapter);
                                                    } else {
                                                        recyclerView.setVisibility(View.GONE);
                                                        emptyMessage = message;
                                                        showEmptyState();
                                                    }


                                                }
                                            }
                                        } else {
                                            recyclerView.setVisibility(View.GONE);
                                            emptyMessage = message;
                                            showEmptyState();
                                        }

                                    } else {
                                        // When success is not "true", only the message is toasted.
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, errorListener) {

        };
        // A new request queue is created on each call.
        Volley.newRequestQueue(getActivity()).add(request);

    }

    /**
     * Initializes views
     */

    public void initViews() {
        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getActivity().getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_video_songs);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        emptyMessageView = (TextView) rootView.findViewById(R.id.textView_empty_msg);
        retryButton = (Button) rootView.findViewById(R.id.button_empty_try);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is hidden only when a network is present, but the fetch runs either
                // way.
                if (NetworkUtils.isNetworkAvailable(getActivity()))
                    emptyLayout.setVisibility(View.GONE);
                fetchVideoSongs();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            fetchVideoSongs();
        } else {
            emptyMessage = getString(R.string.internet_not_conn);
            showEmptyState();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which gives this fragment its search
        // item.
        setHasOptionsMenu(true);
    }

    /**
     * Only shows the panel with the current emptyMessage. Callers that need the list hidden do
     * that themselves.
     */
    public void showEmptyState() {
        emptyMessageView.setText(emptyMessage);
        emptyLayout.setVisibility(View.VISIBLE);
    }

}
