/*
 * Shows a three-column grid of artists fetched from the server and opens a songs screen for the
 * artist the user taps. onCreateView builds the views and calls refreshContent. If the network is
 * up, refreshContent hides the empty panel and calls fetchArtists. Otherwise it puts a
 * no-connection message in the empty panel through showEmptyState. fetchArtists posts the
 * logged-in user id to the artist-list endpoint and fills the artists list behind a new
 * ArtistAdapter. The search box filters that adapter, and a tap is mapped back to the artists list
 * through findPosition before a FragmentSongByAlbums is added.
 */
package com.syvofen.symphony;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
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

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.syvofen.symphony.adapter.ArtistAdapter;
import com.syvofen.symphony.models.Artist;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.RecyclerItemClickListener;
import com.syvofen.symphony.utils.ZProgressHUD;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentArtist extends BaseFragment {

    RecyclerView recyclerView;
    /**
     * Null until a successful reply with at least one artist arrives, which is why both search
     * callbacks check it before filtering.
     */
    ArtistAdapter adapter;
    /**
     * Unfiltered list from the latest fetch. It is null until fetchArtists first runs and is
     * replaced with a fresh empty list at the start of every fetch.
     */
    ArrayList<Artist> artists;
    GridLayoutManager layoutManager;
    SearchView searchView;
    /**
     * Shown when a fetch starts and dismissed in the response listener.
     */
    ZProgressHUD progressHud;

    LinearLayout emptyLayout;
    TextView emptyMessageView;
    Button emptyTryButton;

    /**
     * Text that showEmptyState copies into emptyMessageView, so it must be set before that call.
     */
    String emptyMessage;

    /**
     * Shared by the first load and the try-again button. Online, it makes the grid visible again
     * before fetching. Offline, it swaps the grid for the empty panel with the no-connection text.
     */
    private void refreshContent(){
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            fetchArtists();
        }else{
            emptyMessage = getString(R.string.internet_not_conn);

            showEmptyState();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat, container, false);
        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getActivity().getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_cat);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // These lookups must come before refreshContent, because its offline branch writes to
        // emptyMessageView and emptyLayout through showEmptyState.
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyMessageView = (TextView) view.findViewById(R.id.textView_empty_msg);
        emptyTryButton = (Button) view.findViewById(R.id.button_empty_try);

        refreshContent();

        recyclerView.addOnItemTouchListener(
            new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                // position is a row of the adapter, which may be filtered. The id the adapter
                // gives for that row is turned back into an index in artists by findPosition. For
                // example, if the filter leaves only artists[5] visible at row 0, every lookup
                // below reads artists[5].
                @Override public void onItemClick(View view, int position) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentSongByAlbums songsFragment = new FragmentSongByAlbums();
                    FragmentTransaction tx = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    // FragmentSongByAlbums receives the kind of listing under "type" (here the
                    // artist string) plus the artist's id and name.
                    bundle.putString("type", getString(R.string.artist));
                    bundle.putString("id", artists.get(
                        findPosition(adapter.getArtistId(position))
                    ).getId());
                    bundle.putString("name", artists.get(
                        findPosition(adapter.getArtistId(position))
                    ).getArtistName());
                    songsFragment.setArguments(bundle);
                    tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides, rather than removes, the fragment tagged with the artist string.
                    // Because the transaction goes on the back stack, popping it removes the songs
                    // fragment and shows the hidden one again.
                    tx.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.artist)));
                    tx.add(R.id.fragment, songsFragment, artists.get(
                        findPosition(adapter.getArtistId(position))
                    ).getArtistName());
                    tx.addToBackStack(artists.get(
                        findPosition(adapter.getArtistId(position))
                    ).getArtistName());
                    tx.commit();
                }
            })
        );

        emptyTryButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshContent();
                }
            }
        );

        return view;
    }


    /**
     * Called only because onCreate enables the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Binds the search view to the searchable configuration of the hosting activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Both submit and every keystroke re-run the adapter filter. Returning false leaves the
        // SearchView's own default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null)
                    adapter.getFilter().filter(query);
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
     * Each call builds a new Volley request queue and sends a POST whose JSON body holds only
     * "user_id".
     */
    public void fetchArtists() {
        artists = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressHud.show();
        Volley.newRequestQueue(getActivity()).add(
            new JsonObjectRequest(
                1, // POST
                AppConstants.URL_ARTIST_LIST,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The fragment may have been detached before the reply arrives. In that
                        // case nothing is done, not even dismissing the progress HUD.
                        if (response != null && getActivity() != null) {
                            progressHud.dismiss();
                            Log.e("art_res", response.toString());

                            try {
                                // getString and getJSONArray throw if a key is missing, which
                                // skips the rest of the handling and lands in the catch below.
                                String success = response.getString("success");
                                String status = response.getString("status");
                                String message = response.getString("message");
                                JSONArray jsonArray = response.getJSONArray("data");
                                Log.e("art_size", jsonArray.length() + "");

                                // Status is checked before success, so any status other than
                                // "active" logs the user out even when success is "true".
                                if (!status.equals("active")) {
                                    ((BaseActivity) getActivity()).logout();
                                    return;
                                }

                                // success is compared as a string, so only the exact text "true"
                                // counts as success, and the server's message is shown otherwise.
                                if (!success.equals("true")) {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                } else {

                                    // An empty data array creates no new adapter, so the grid
                                    // keeps whatever adapter it had.
                                    if (jsonArray.length() != 0) {
                                        // Parsing json
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            Gson gson = new Gson();
                                            Type type = new com.google.gson.reflect.TypeToken<Artist>() {
                                            }.getType();
                                            // Each array element is turned back into JSON text and
                                            // parsed by Gson into an Artist.
                                            Artist artist = (Artist) gson.fromJson(jsonArray.get(i).toString(), type);

                                            // adding artist to the list
                                            artists.add(artist);
                                            Log.e("art_size", artists.size() + "");
                                            // The adapter is rebuilt and reattached after every
                                            // added item. With three entries, three adapters are
                                            // made, and the last one covers all three.
                                            if (artists.size() != 0) {
                                                adapter = new ArtistAdapter(getActivity(), artists);
                                                recyclerView.setAdapter(adapter);
                                            } else {
                                                recyclerView.setVisibility(View.GONE);
                                                emptyMessageView.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                errorListener
            ) {
            }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu, and so the search box, to be called.
        setHasOptionsMenu(true);
    }

    // Maps an artist id back to its index in the full list, falling back to 0.
    private int findPosition(String id) {
        // Linear scan that compares with equals on the id, so id must be non-null. For ids [a, b,
        // c], "c" returns 2 and "x" returns 0.
        for (int i = 0; i < artists.size(); i++) {
            if (id.equals(artists.get(i).getId()))
                return i;
        }
        return 0;
    }

    /**
     * Unlike refreshContent's online branch, this always hides the grid, whatever artists holds.
     */
    public void showEmptyState(){
        emptyMessageView.setText(emptyMessage);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }
}
