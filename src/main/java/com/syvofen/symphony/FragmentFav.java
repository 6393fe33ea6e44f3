/*
 * Loads the logged-in user's favourites from the server with a Volley POST and shows either the
 * audio or the video part in its own RecyclerView, chosen by a spinner. Picking a spinner entry
 * sets selectedTab, clears that tab's lists and calls loadFavourites. The response listener parses
 * both arrays and builds a new adapter only for the selected tab. The search box filters whichever
 * adapter selectedTab names. Tapping an audio row writes the whole audio list and the chosen song
 * into static AppConstants fields, then starts PlayerService.
 */
package com.syvofen.symphony;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syvofen.symphony.adapter.PlaylistSongAdapter;
import com.syvofen.symphony.adapter.VideoDownloadAdapter;
import com.syvofen.symphony.models.Song;
import com.syvofen.symphony.models.Song2;
import com.syvofen.symphony.models.Track;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.DBHelper;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.RecyclerItemClickListener;
import com.syvofen.symphony.utils.ZProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Shows the user's favourite audio and video items */
public class FragmentFav extends BaseFragment {
    /**
     * Static, so it is shared by every instance and is reachable from other classes. Each load
     * that shows audio replaces it, and both the search listener and playSong read the current
     * one.
     */
    public static PlaylistSongAdapter audioAdapter;
    TextView noDataText;

    Spinner songTypeSpinner;
    /**
     * Playback copies of the audio favourites, kept index-aligned with audioSongs; playSong copies
     * this list whole into AppConstants.songs.
     */
    ArrayList<Song2> audioItems;
    LinearLayout emptyLayout;
    TextView emptyMessageView;
    Button retryButton;
    /**
     * Must be set before showEmptyView is called, because that method only copies it into
     * emptyMessageView.
     */
    String emptyMessage;
    SearchView searchView;
    List<Track> videoItems;
    VideoDownloadAdapter videoAdapter;
    DBHelper dbHelper;
    RecyclerView audioList;
    RecyclerView videoList;
    /**
     * 0 means the audio tab and 1 the video tab. The spinner sets it, and the response listener
     * and the search listener both branch on it.
     */
    int selectedTab = 0;
    /**
     * Gson-parsed audio items that back audioAdapter; loadFavourites appends to this list and does
     * not clear it.
     */
    ArrayList<Song> audioSongs;
    /**
     * Shown before each request and dismissed in the response listener once a response arrives
     * while the fragment is still attached.
     */
    ZProgressHUD progressHud;
    LinearLayoutManager audioLayoutManager;
    LinearLayoutManager videoLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading starts from the spinner listener, not here; a Spinner reports its initial
        // selection through onItemSelected once it is laid out.
        View view = inflater.inflate(R.layout.fragment_fav, container, false);
        dbHelper = new DBHelper(getActivity());
        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getActivity().getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);

        audioList = (RecyclerView) view.findViewById(R.id.recyclerView_fav);
        videoList = (RecyclerView) view.findViewById(R.id.recyclerView_fav_video);
        noDataText = (TextView) view.findViewById(R.id.no_data_fav);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyMessageView = (TextView) view.findViewById(R.id.textView_empty_msg);
        retryButton = (Button) view.findViewById(R.id.button_empty_try);
        songTypeSpinner = (Spinner) view.findViewById(R.id.spinner_fav_song_type);

        audioLayoutManager = new LinearLayoutManager(getActivity());
        audioList.setLayoutManager(audioLayoutManager);
        audioList.setItemAnimator(new DefaultItemAnimator());
        // Lets the RecyclerView skip relayout of itself when adapter contents change, since its
        // own size does not depend on them.
        audioList.setHasFixedSize(true);

        videoLayoutManager = new LinearLayoutManager(getActivity());
        videoList.setLayoutManager(videoLayoutManager);
        videoList.setItemAnimator(new DefaultItemAnimator());
        videoList.setHasFixedSize(true);

        // Created once per view and reused; loadFavourites appends to them, so callers clear them
        // first when a fresh list is wanted.
        audioSongs = new ArrayList<>();
        audioItems = new ArrayList<>();

        videoItems = new ArrayList<>();
        songTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position 0 is audio; any other position is treated as video.
                if (i == 0) {
                    selectedTab = 0;
                    // When NetworkUtils.isNetworkAvailable returns false, nothing is requested and the empty view
                    // shows the internet_not_conn text.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        // Both audio lists are cleared together so that the parse loop keeps index
                        // i pointing at the same item in each.
                        audioSongs.clear();
                        audioItems.clear();
                        loadFavourites();
                    } else {
                        emptyMessage = getString(R.string.internet_not_conn);
                        showEmptyView();

                    }

                } else {
                    selectedTab = 1;
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        videoItems.clear();
                        loadFavourites();
                    } else {
                        emptyMessage = getString(R.string.internet_not_conn);
                        showEmptyView();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only the audio list gets a row-click listener in this class.
        audioList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                playSong(position);

            }
        }));

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty panel is hidden only when a network is available, but loadFavourites
                // is called in either case.
                if (NetworkUtils.isNetworkAvailable(getActivity()))
                    emptyLayout.setVisibility(View.GONE);
                loadFavourites();
            }
        });
        return view;
    }

    /**
     * position comes from a click on audioList and indexes the adapter's shown (searched or
     * shortened) list; the tapped song is found in audioItems by its id. audioItems is copied whole
     * into AppConstants.songs, so the player's queue is the full favourites list in server order.
     */
    private void playSong(int position) {
        // Example: a search leaves one row whose id matches the fourth item of audioItems; the
        // loop below then stops with position 3.
        String tappedId = audioAdapter.getSong(position).getId();
        position = 0;
        while (!audioItems.get(position).getId().equals(tappedId))
            position++;

        // These static fields are all written before startService, so code that reads them while
        // handling ACTION_FIRST sees this queue and song.
        AppConstants.isOnlineSong = true;
        AppConstants.songSource = "fav";
        AppConstants.songs.clear();
        AppConstants.songs.addAll(audioItems);
        // This stays zero-based, while showSongWithArt receives position + 1. With 5 items, a
        // click on the first row shows 1 of 5.
        AppConstants.currentSongIndex = position;
        ((MainActivity) getActivity()).showSongWithArt(audioItems.get(position).getTitle(), audioItems.get(position).getArtist(), position + 1,
                audioItems.size(), audioItems.get(position).getDuration(), audioItems.get(position).getImageUrl(), audioItems.get(position).isFavourite(),
                audioItems.get(position).isPaid(), audioItems.get(position).getSongType(), "fav");

        Log.e("paid", "" + audioItems.get(position).isPaid());
        AppConstants.isLiked = audioItems.get(position).isPaid();
        AppConstants.isOffline = audioItems.get(position).isOffline();
        AppConstants.currentSongUrl = audioItems.get(position).getUrl();
        AppConstants.appContext = getActivity();

        // Start service
        Intent intent = new Intent(getActivity(), PlayerService.class);
        intent.setAction("com.syvofen.symphony.action.ACTION_FIRST");
        getActivity().startService(intent);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // This callback only runs because onCreate calls setHasOptionsMenu(true).
        menuInflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, menuInflater);

        MenuItem searchViewItem = menu.findItem(R.id.menu_search);

        // With COLLAPSE_ACTION_VIEW, the search field stays collapsed behind its icon until the
        // user expands it.
        searchViewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        // Ties the SearchView to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity()
                .getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The adapter for a tab exists only after a load that returned items for that tab,
                // so a null check stops a query from reaching a tab that was never filled.
                if (selectedTab == 0) {
                    if (audioAdapter != null)
                        audioAdapter.getFilter().filter(s);
                } else if (videoAdapter != null) {
                    videoAdapter.getFilter().filter(s);
                }
                // Returning false lets SearchView run its default submit handling as well as the
                // filter.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke with the same tab routing as submit, so results
                // update as the user types.
                if (selectedTab == 0) {
                    if (audioAdapter != null)
                        audioAdapter.getFilter().filter(s);
                } else if (videoAdapter != null) {
                    videoAdapter.getFilter().filter(s);
                }
                return false;
            }
        });

    }

    /**
     * Hides both lists and shows the message panel. It leaves noDataText as it is.
     */
    public void showEmptyView() {
        emptyMessageView.setText(emptyMessage);
        audioList.setVisibility(View.GONE);
        videoList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the fragment's options menu, and so the search box, to be created.
        setHasOptionsMenu(true);

    }

    /**
     * Posts {"user_id": ...} to AppConstants.URL_USER_FAVOURITES. A good response appends audio
     * and video items to the fields and then shows only the selected tab. Failures go to the
     * shared errorListener.
     */
    public void loadFavourites() {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the exception is only printed and the request is sent with an empty
            // body.
            jsonObject.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("url_fav", jsonObject + "&&" + AppConstants.URL_USER_FAVOURITES);
        progressHud.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConstants.URL_USER_FAVOURITES, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the fragment has been detached, getActivity() is null and the whole
                        // body is skipped, including dismissing the HUD.
                        if (response != null && getActivity() != null) {

                            progressHud.dismiss();
                            Log.e("fac_res", response.toString());

                            try {

                                // getString throws JSONException on a missing key, and the catch
                                // at the end then drops the response. A boolean true in "success"
                                // comes back as the text "true", which matches the comparison
                                // below.
                                String status = response.getString("success");
                                String userStatus = response.getString("status");
                                String msg = response.getString("message");
                                // Any status other than "active" goes to logout,
                                // whatever "success" says.
                                if (userStatus.equals("active")) {

                                    if (status.equals("true")) {
                                        // Without a "data" key the no-data text is shown. When
                                        // "data" is present, both its "audio" and "video" arrays
                                        // must exist, or the parse stops at the JSONException.
                                        if (response.has("data")) {
                                            JSONObject dataObject = response.getJSONObject("data");
                                            JSONArray audioArray = dataObject.getJSONArray("audio");
                                            JSONArray videoArray = dataObject.getJSONArray("video");
                                            // An empty array skips its loop, so a tab with no
                                            // favourites adds nothing.
                                            if (audioArray.length() != 0) {

                                                // Each audio item is parsed twice: Gson builds a
                                                // Song for the list adapter, and the fields are read
                                                // by hand into a Song2 for playback. Both are
                                                // appended in the same pass, so index i names the
                                                // same item in audioSongs and audioItems.
                                                for (int i = 0; i < audioArray.length(); i++) {

                                                    // A new Gson and TypeToken are made for each item.
                                                    Gson gson = new Gson();
                                                    Type type = new TypeToken<Song>() {
                                                    }.getType();
                                                    Song s = gson.fromJson(audioArray.get(i).toString(), type);
                                                    audioSongs.add(s);

                                                    JSONObject audioObj = audioArray.getJSONObject(i);
                                                    String id = audioObj.getString("id");
                                                    String cat_id = audioObj.getString("cat_id");
                                                    String category_name = audioObj.getString("category_name");
                                                    String mp3_artist = audioObj.getString("mp3_artist");
                                                    String mp3_title = audioObj.getString("mp3_title");

                                                    String mp3_url = audioObj.getString("mp3_url");
                                                    String mp3_description = audioObj.getString("mp3_description");
                                                    String mp3_duration = audioObj.getString("mp3_duration");

                                                    // These values are read and discarded, but the keys
                                                    // must still be present, or the JSONException ends
                                                    // parsing of the whole response.
                                                    audioObj.getString("total_rate");
                                                    audioObj.getString("rate_avg");

                                                    // Spaces in thumbnail URLs are percent-encoded; for
                                                    // example "a b.jpg" becomes "a%20b.jpg".
                                                    String mp3_thumbnail_b = audioObj.getString("mp3_thumbnail_b").replace(" ", "%20");

                                                    String mp3_thumbnail_s = audioObj.getString("mp3_thumbnail_s").replace(" ", "%20");

                                                    audioObj.getString("total_views");
                                                    audioObj.getString("total_download");
                                                    // org.json getBoolean accepts a JSON boolean or the
                                                    // strings "true"/"false", and throws for any other
                                                    // value.
                                                    boolean isPaid = audioObj.getBoolean("is_paid");

                                                    boolean isFavourite = audioObj.getBoolean("is_favourite");
                                                    String songType = audioObj.getString("song_type");

                                                    // The argument order differs from the read order
                                                    // above: url comes before the two thumbnails, and
                                                    // title after them.
                                                    Song2 song = new Song2(id, cat_id, category_name,
                                                            mp3_artist, mp3_url, mp3_thumbnail_b, mp3_thumbnail_s, mp3_title,
                                                            mp3_duration, mp3_description, isPaid, isFavourite, songType);
                                                    audioItems.add(song);

                                                }
                                            }

                                            // Video items are parsed only through Gson into Track,
                                            // with no hand-built copy.
                                            if (videoArray.length() != 0) {
                                                for (int i = 0; i < videoArray.length(); i++) {
                                                    Gson gson = new Gson();
                                                    Type type = new TypeToken<Track>() {
                                                    }.getType();
                                                    Track s = gson.fromJson(videoArray.get(i).toString(), type);
                                                    videoItems.add(s);
                                                }
                                            }


                                            Log.e("sizee_fav", "" + audioSongs.size());
                                            Log.e("sizee_fav", "" + videoItems.size());


                                            // Both arrays are parsed on every load, but only the
                                            // selected tab's list is shown and given a fresh
                                            // adapter.
                                            if (selectedTab == 0) {
                                                if (audioSongs.size() != 0) {
                                                    audioList.setVisibility(View.VISIBLE);
                                                    videoList.setVisibility(View.GONE);
                                                    // A no-data text or offline panel from an earlier load gives way.
                                                    noDataText.setVisibility(View.GONE);
                                                    emptyLayout.setVisibility(View.GONE);
                                                    // Replaces the static adapter, so later searches and
                                                    // playSong lookups use this list.
                                                    audioAdapter = new PlaylistSongAdapter(getActivity(), audioSongs);
                                                    audioList.setAdapter(audioAdapter);
                                                } else {
                                                    audioList.setVisibility(View.GONE);
                                                    videoList.setVisibility(View.GONE);
                                                    // The empty panel's visibility is left as it was
                                                    // here; only the lists and the no-data text change.
                                                    noDataText.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                if (videoItems.size() != 0) {
                                                    audioList.setVisibility(View.GONE);
                                                    videoList.setVisibility(View.VISIBLE);
                                                    noDataText.setVisibility(View.GONE);
                                                    emptyLayout.setVisibility(View.GONE);
                                                    videoAdapter = new VideoDownloadAdapter(getActivity(), videoItems, "fav");
                                                    videoList.setAdapter(videoAdapter);
                                                } else {
                                                    videoList.setVisibility(View.GONE);
                                                    audioList.setVisibility(View.GONE);
                                                    noDataText.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        } else {
                                            // Reached when "success" is "true" but the response
                                            // has no "data" key.
                                            videoList.setVisibility(View.GONE);
                                            audioList.setVisibility(View.GONE);
                                            noDataText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Shows the server's message when "success" is anything
                                        // other than "true"; the lists keep their current
                                        // visibility.
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    ((BaseActivity) getActivity()).logout();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, errorListener) {
        };

        // Each call builds a new Volley request queue from the activity and adds this request to
        // it.
        Volley.newRequestQueue(getActivity()).add(jsonObjectRequest);
    }

}
