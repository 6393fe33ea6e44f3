/*
 * Lists the user's paid albums in a RecyclerView with a search box that filters them. Each
 * onResume either posts the logged-in user's id to URL_ALBUM_LIST, parsing each returned item with
 * Gson into a PaidAlbum and handing the list to AlbumsAdapter, or, offline, shows an empty-state
 * panel with a no-connection message and a retry button that calls loadAlbums again. The adapter
 * field stays null until the first item is parsed, and the search listener checks for that.
 */
package com.syvofen.symphony;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.syvofen.symphony.adapter.AlbumsAdapter;
import com.syvofen.symphony.models.PaidAlbum;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.ZProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAlbums extends BaseFragment {

    RecyclerView recyclerView;
    AlbumsAdapter adapter;
    ArrayList<PaidAlbum> albums;
    ZProgressHUD progressHud;
    TextView emptyMessageView;
    LinearLayout emptyLayout;
    Button retryButton;
    String emptyMessage;
    SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat, container, false);
        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getActivity().getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_cat);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that item changes don't alter its own dimensions, saving
        // layout passes.
        recyclerView.setHasFixedSize(true);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyMessageView = (TextView) view.findViewById(R.id.textView_empty_msg);
        retryButton = (Button) view.findViewById(R.id.button_empty_try);

        // Retry repeats loadAlbums; online, the empty layout gives way to the list first.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Offline, loadAlbums still runs and the empty panel stays up.
                loadAlbums();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search item collapses back to a plain menu item when its action view is closed.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // MAX_VALUE lets the expanded search box stretch across the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Before the first load there is no adapter, so queries typed then are ignored
                // rather than applied later.
                if (adapter != null)
                    adapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null)
                    adapter.getFilter().filter(newText);
                return false;
            }
        });
    }


    /**
     * Callers set emptyMessage first; the panel shows whatever text it holds.
     */
    public void showEmptyState() {
        emptyMessageView.setText(emptyMessage);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public void loadAlbums() {
        // A fresh list on each call, so a reload or retry never appends to the previous results.
        albums = new ArrayList<>();
        final JSONObject jsonObject = new JSONObject();
        try {
            // The hosting activity must be a BaseActivity, or this cast throws.
            jsonObject.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());
         } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dismissed only in the listener below, when a reply arrives while the fragment is still
        // attached.
        progressHud.show();
        Volley.newRequestQueue(getActivity()).add(new JsonObjectRequest(Request.Method.POST, AppConstants.URL_ALBUM_LIST, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // getActivity is null once the fragment is detached, so a late reply is
                        // ignored.
                        if (jsonObject != null && getActivity() != null) {
                            progressHud.dismiss();
                            Log.e("alb_res", jsonObject.toString());
                            try {
                                String sucess = jsonObject.getString("success");
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                // A missing "data" array, like any missing key, throws and is only
                                // printed, so whatever is on screen stays.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Log.e("alb_size", "" + jsonArray.length());
                                if (status.equals("active")) {
                                    if (sucess.equals("true")) {
                                        // An empty array leaves the current adapter and screen as
                                        // they were.
                                        if (jsonArray.length() != 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Gson gson = new Gson();
                                                Type collectionType = new TypeToken<PaidAlbum>() {
                                                }.getType();
                                                PaidAlbum item = gson.fromJson(jsonArray.get(i).toString(), collectionType);
                                                albums.add(item);
                                                Log.e("alb_size", "" + albums.size());
                                                if (albums.size() != 0) {
                                                    // A new adapter is built and bound after every added
                                                    // item, so 3 items create 3 adapters and the last
                                                    // one, over the full list, is what shows.
                                                    adapter = new AlbumsAdapter(getActivity(), albums);
                                                    recyclerView.setAdapter(adapter);
                                                } else {
                                                    recyclerView.setVisibility(View.GONE);
                                                    emptyMessageView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    } else
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                } else
                                    ((BaseActivity) getActivity()).logout();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, errorListener) {

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads whenever the network is up.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadAlbums();
        } else {
            // Offline, the empty panel replaces the list with the no-connection message.
            emptyMessage = getString(R.string.internet_not_conn);
            showEmptyState();
        }
    }
}
