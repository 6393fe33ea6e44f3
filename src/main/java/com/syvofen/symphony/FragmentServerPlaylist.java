/*
 * Fetches the logged-in user's playlists from the server with a Volley POST, converts each JSON
 * entry into a Playlist with Gson and shows them three to a row through an ArtistAdapter2. refresh
 * checks connectivity and either hides the empty panel and calls loadPlaylists or shows the
 * no-connection text; view creation when online and the retry button both go through it. Tapping a
 * cell maps the adapter's playlist id back into the playlists list and opens a
 * FragmentSongByAlbums with that playlist's id and name, hiding this screen on the back stack. The
 * menu search filters the adapter once a load has built it, and any account status other than
 * active logs the user out.
 */
package com.syvofen.symphony;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.syvofen.symphony.adapter.ArtistAdapter2;
import com.syvofen.symphony.models.Playlist;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.RecyclerItemClickListener;
import com.syvofen.symphony.utils.ZProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Fragment for populating the playlist
    list from the server.
*/
public class FragmentServerPlaylist extends BaseFragment {

    RecyclerView playlistList;
    /**
     * Rebuilt on every load; item clicks look playlists up here by id, not by the adapter
     * position.
     */
    ArrayList<Playlist> playlists;
    GridLayoutManager gridLayoutManager;
    /**
     * Null until a load builds it; the search listener skips filtering while it is null.
     */
    ArtistAdapter2 adapter;
    SearchView searchView;
    ZProgressHUD progressHud;
    LinearLayout emptyLayout;
    TextView emptyMsgView;
    Button retryButton;
    /**
     * Text for the empty panel, set to the no-connection string or to "No Data" just before each
     * showEmptyView call.
     */
    String emptyMessage;

    /**
     * Method which will find the playlist in the ArrayList<Playlist>
     * using the playlist id. Returns 0 when no playlist matches.
     */
    private int findPositionById(String id) {

        // Linear scan comparing id with each entry's getPid(); id must not be null or equals
        // throws. With pids ["7", "9"], id "9" returns 1, while an unknown id "4" returns 0, the
        // same index as the first playlist.
        int i = 0;
        for (; i < playlists.size(); i++) {
            if (id.equals(playlists.get(i).getPid())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Fragment view creation.
     *
     * @param inflater layout inflater object to inflate the fragment view
     * @param container parent UI container
     * @param savedInstanceState saved instance state
     * @return returns the fragment view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cat, container, false);

        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getActivity().getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);

        playlistList = (RecyclerView) view.findViewById(R.id.recyclerView_cat);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        playlistList.setLayoutManager(gridLayoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that item changes never change its own size, so it can skip
        // relayout of itself on updates.
        playlistList.setHasFixedSize(true);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyMsgView = (TextView) view.findViewById(R.id.textView_empty_msg);

        retryButton = (Button) view.findViewById(R.id.button_empty_try);
        // Offline at creation, no request is made and the no-connection text fills the empty
        // panel; refresh repeats the same check, so the retry button behaves alike.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            refresh();
        } else {
            emptyMessage = getString(R.string.internet_not_conn);
            showEmptyView();
        }

        // Position here is the adapter position, which after a search filter no longer matches the
        // index in playlists, so the adapter's playlist id for that position is mapped back
        // through findPositionById.
        playlistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                FragmentManager fragmentManager = getFragmentManager();
                FragmentSongByAlbums songsFragment = new FragmentSongByAlbums();

                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();

                Bundle args = new Bundle();
                args.putString("type", getString(R.string.playlist));
                // The same id lookup is repeated for the id, name, tag and back-stack name, so all
                // four describe the same playlist.
                args.putString("id", playlists.get(findPositionById(adapter.getPlaylistId(position))).getPid());
                args.putString("name", playlists.get(findPositionById(adapter.getPlaylistId(position))).getPlaylistName());
                songsFragment.setArguments(args);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hiding instead of replacing keeps the fragment tagged with the playlist string
                // in place; popping the back stack reverses both the hide and the add and shows it
                // again.
                transaction.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.playlist)));
                transaction.add(R.id.fragment, songsFragment, playlists.get(findPositionById(adapter.getPlaylistId(position))).getPlaylistName());
                transaction.addToBackStack(playlists.get(findPositionById(adapter.getPlaylistId(position))).getPlaylistName());
                transaction.commit();
            }
        }));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through refresh, so the empty panel is hidden only when the device is
                // online.
                refresh();
            }
        });
        return view;
    }

    /**
     * Initializes the Menu contents.
     *
     * @param menu the options menu to fill
     * @param inflater menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Collapse-action-view lets the search item open from an icon into a field and fold back
        // when closed.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.
                getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                // Returning false leaves the SearchView to run its default submit handling through
                // the searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    // Filtering on every change narrows the grid while the query is typed.
                    adapter.getFilter().filter(s);
                }
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
    }

    /**
     * Shows empty view message to the user.
     */
    public void showEmptyView()
    {
        // Callers set emptyMessage first; this only swaps the grid for the panel.
        emptyMsgView.setText(emptyMessage);
        playlistList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Reloads the playlists when the device is online, otherwise
     * shows the no-connection message.
     */
    public void refresh() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            emptyLayout.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
            loadPlaylists();
        } else {
            emptyMessage = getString(R.string.internet_not_conn);
            showEmptyView();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, so the search item is added.
        setHasOptionsMenu(true);
    }


    /**
     * Loading playlist data from the server.
     */
    public void loadPlaylists() {
        // The request body is only {"user_id": ...}; the cast requires the host activity to be a
        // BaseActivity.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A fresh list per load, so a retry does not append to earlier results.
        playlists = new ArrayList<>();
        progressHud.show();
        final JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,
                AppConstants.URL_PLAYLIST, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getActivity() is null once the fragment is detached, so a late reply is
                        // dropped before any view or resource is touched.
                        if (response != null && getActivity() != null) {
                            progressHud.dismissWithCallback(getResources().getString(R.string.success));

                            Log.e("play_list_res", response.toString());

                            try {
                                // getString throws JSONException when any of these three keys is
                                // missing, skipping the rest of the handler.
                                String isSuccess = response.getString("success");
                                String accountStatus = response.getString("status");
                                String responseMessage = response.getString("message");

                                // Status is checked before success: anything but "active" logs out
                                // and the data is ignored.
                                if (!accountStatus.equals("active")) {
                                    ((BaseActivity) getActivity()).logout();
                                    return;
                                }
                                if (isSuccess.equals("true")) {
                                    if (response.has("data")) {
                                        JSONArray jsonArray = response.getJSONArray("data");
                                        Log.e("jsonArray_size", jsonArray.length() + "");
                                        // An empty data array leaves the grid and empty panel as
                                        // they were.
                                        if (jsonArray.length() != 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Gson gson = new Gson();
                                                // The token names Playlist itself, so each array
                                                // element becomes one Playlist.
                                                Type listType = new TypeToken<Playlist>() {
                                                }.getType();
                                                Playlist playlist = gson.fromJson(jsonArray.get(i).toString(), listType);
                                                playlists.add(playlist);

                                                Log.e("playlist_size", playlists.size() + "");
                                                if (playlists.size() != 0) {
                                                    adapter = new ArtistAdapter2(getActivity(), playlists);
                                                    playlistList.setAdapter(adapter);
                                                } else {
                                                    playlistList.setVisibility(View.GONE);
                                                    emptyMessage = "No Data";
                                                    showEmptyView();
                                                }
                                            }

                                        }

                                    } else {
                                        // A successful reply without a data key shows the empty
                                        // panel with "No Data".
                                        playlistList.setVisibility(View.GONE);
                                        emptyMessage = "No Data";
                                        showEmptyView();
                                    }
                                } else {
                                    // When success is not "true", the server's message is shown as
                                    // a toast and the grid is left unchanged.
                                    Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e2) {
                                // A parse failure is only printed; playlists already added stay
                                // shown through the adapter built for them.
                                e2.printStackTrace();
                            }
                        }

                    }
                }, errorListener) {
        };

        // Adding JsonObject request to request queue
        Volley.newRequestQueue(getActivity()).add(jsonReq);

    }
}
