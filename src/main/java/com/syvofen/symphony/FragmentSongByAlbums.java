/*
 * Shows the songs of one album, artist, category, payment group or playlist, chosen by the "type",
 * "id" and "name" arguments. loadSongs picks the source from the type: a local playlist is read at
 * once from DBHelper, while a server playlist goes through SongLoadTask and every other type
 * through SongsListTask. Each source fills the one songs list, after which showSongs builds a
 * fresh adapter and updateEmptyState swaps between the list and the empty panel. Tapping a row
 * copies the list into the shared AppConstants queue and starts PlayerService. The search box
 * filters through the static songAdapter.
 */
package com.syvofen.symphony;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.syvofen.symphony.adapter.DownloadAdapter;
import com.syvofen.symphony.callbacks.IndexCallback;
import com.syvofen.symphony.callbacks.ListCallback;
import com.syvofen.symphony.models.Song2;
import com.syvofen.symphony.tasks.SongLoadTask;
import com.syvofen.symphony.tasks.SongsListTask;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.DBHelper;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.ZProgressHUD;

import java.util.ArrayList;

/**
 * Songs by category,album,artist and playlist
 */
public class FragmentSongByAlbums extends Fragment {
    RecyclerView recyclerView;
    ArrayList<Song2> songs;
    LinearLayoutManager layoutManager;
    /**
     * Public and static, so code outside this instance can reach the latest adapter. It is
     * replaced every time showSongs runs and stays null until then, which the search listeners
     * check.
     */
    public static DownloadAdapter songAdapter;
    /**
     * Filled from the arguments in onCreateView. type is compared against string resources to
     * choose where the songs come from.
     */
    String title = "", id = "", type = "";
    SearchView searchView;
    SongsListTask songsTask;
    DBHelper dbHelper;
    /**
     * The text updateEmptyState shows when the list is empty. Each path sets it before the panel
     * is shown.
     */
    String emptyMessage;
    LinearLayout emptyLayout;
    TextView emptyMessageView;
    Button tryAgainButton;
    ZProgressHUD progressHud;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);
        // The arguments must carry "type", "id" and "name". With no bundle, the next line throws,
        // and a null type fails later at type.equals in loadSongs.
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        id = bundle.getString("id");
        title = bundle.getString("name");
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        songs = new ArrayList<Song2>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_songbycat);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyMessageView = (TextView) view.findViewById(R.id.textView_empty_msg);
        tryAgainButton = (Button) view.findViewById(R.id.button_empty_try);
        // Retry goes through the same routing as the first load. On the network paths, the
        // callback's onEmpty clears the list before it is refilled.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSongs();
            }
        });
        loadSongs();

        return view;
    }


    /**
     * Fetches a server-side playlist. The URL is URL_PLAYLIST_SONGS followed by the playlist id
     * and the logged-in user's id as user_id.
     */
    private void loadPlaylistSongs() {
        SongLoadTask songLoadTask = new SongLoadTask(new ListCallback() {
            @Override
            public void onEmpty() {
                songs.clear();
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                progressHud.show();
            }

            @Override
            public void onLoaded(String response, ArrayList<Song2> loadedSongs) {
                // The fragment can be detached by the time the task answers. getResources and
                // getString would then fail, so the whole result is dropped.
                if (getActivity() != null) {
                    // Only the response "1" counts as success. Any other value shows the error HUD
                    // and leaves the list as onEmpty left it, so the empty panel follows.
                    if (response.equals("1")) {
                        if (loadedSongs != null)
                            songs.addAll(loadedSongs);
                        progressHud.dismissWithCallback(getResources().getString(R.string.success));
                        showSongs();
                    } else {
                        progressHud.finishWithCallback(getResources().getString(R.string.error));
                    }
                    emptyMessage = getString(R.string.no_data_found);
                    updateEmptyState();
                }

            }
        }, getActivity());
        songLoadTask.execute(AppConstants.URL_PLAYLIST_SONGS + id + "&user_id=" + ((BaseActivity) getActivity()).getLoggedInUserId());
        Log.e("play_list_url", AppConstants.URL_PLAYLIST_SONGS + id + "&user_id=" + ((BaseActivity) getActivity()).getLoggedInUserId());
    }

    /**
     * Builds a new adapter over the shared songs list. A row tap plays the song only when the
     * network is up and otherwise shows a toast.
     */
    private void showSongs() {
        songAdapter = new DownloadAdapter(getActivity(), songs, new IndexCallback() {
            @Override
            public void onIndexSelected(int pos) {
                if (NetworkUtils.isNetworkAvailable(getActivity()))
                    playSong(pos);
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        }, "online", "other");
        recyclerView.setAdapter(songAdapter);
        // Only when the player queue is empty, this seeds it with the list and shows the first
        // track in the mini player without starting playback. With 5 songs and an empty queue, the
        // first song appears as 1 of 5.
        if (songs.size() > 0 && AppConstants.songs.size() == 0) {
            AppConstants.isOnlineSong = false;
            AppConstants.songs.addAll(songs);
            ((MainActivity) getActivity()).showSongWithArt(songs.get(0).getTitle(), songs.get(0).getArtist(), 1, songs.size(),
                    songs.get(0).getDuration(), songs.get(0).getImageUrl(), songs.get(0).isFavourite(), songs.get(0).getPaidStatus(), songs.get(0).getSongType(), "home");
            AppConstants.appContext = getActivity();
        }
    }

    /**
     * Shows the list when it has items. Otherwise it puts emptyMessage in the panel and hides the
     * list, so emptyMessage must be set first.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        } else {
            emptyMessageView.setText(emptyMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a network, every type, the local playlist included, only shows the no-connection
     * message. The two network branches return early because their callbacks call updateEmptyState
     * themselves once the task finishes.
     */
    private void loadSongs() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (type.equals(getString(R.string.my_playlist))) {
                // A synchronous local database read. It appends to songs without going through
                // onEmpty.
                dbHelper = new DBHelper(getActivity());
                songs.addAll(dbHelper.getSongsByPlaylist(id));
                emptyMessage = getString(R.string.no_data_found);
                showSongs();
            } else if (type.equals(getString(R.string.playlist))) {
                loadPlaylistSongs();
                return;
            } else {
                fetchSongs();
                return;
            }
        } else
            emptyMessage = getString(R.string.internet_not_conn);
        updateEmptyState();

    }

    /**
     * Uses the same callback shape as loadPlaylistSongs, but the URL is chosen from the type
     * below.
     */
    private void fetchSongs() {
        songsTask = new SongsListTask(new ListCallback() {
            @Override
            public void onEmpty() {
                songs.clear();
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                progressHud.show();
            }

            @Override
            public void onLoaded(String response, ArrayList<Song2> loadedSongs) {
                if (getActivity() != null) {
                    if (response.equals("1")) {
                        if (loadedSongs != null) {
                            songs.addAll(loadedSongs);
                        }
                        progressHud.dismissWithCallback(getResources().getString(R.string.success));
                        showSongs();
                    } else {
                        progressHud.finishWithCallback(getResources().getString(R.string.error));
                    }
                    // Set on both outcomes, as for playlists, so an empty list says so.
                    emptyMessage = getString(R.string.no_data_found);
                    updateEmptyState();
                }
            }
        }, getActivity());
        // If type matches none of the four resources, the task is given this empty string.
        String url = "";

        if (type.equals(getString(R.string.albums))) {
            url = AppConstants.URL_ALBUM_SONGS + id + "&user_id=" + ((BaseActivity) getActivity()).getLoggedInUserId();
        } else if (type.equals(getString(R.string.artist))) {
            url = AppConstants.URL_ARTIST_SONGS + id + "&user_id=" + ((BaseActivity) getActivity()).getLoggedInUserId();
        } else if (type.equals(getString(R.string.category))) {
            url = AppConstants.URL_CATEGORY_SONGS + id + "&user_id=" + ((BaseActivity) getActivity()).getLoggedInUserId();
        } else if (type.equals(getString(R.string.payments))) {
            url = AppConstants.URL_ALBUM_SONGS + id + "&user_id=" + ((BaseActivity) getActivity()).getLoggedInUserId();
        }
        songsTask.execute(url);
        Log.e("song_by_url", url);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Collapsible action view, shown in the toolbar when there is room.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded search field span the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Both submit and every keystroke run the adapter's filter. Returning false leaves
                // SearchView's default handling in place.
                if (songAdapter != null)
                    songAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (songAdapter != null)
                    songAdapter.getFilter().filter(s);
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment, and the search item
        // does not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Replaces the shared queue with this list, records which row was picked, updates the mini
     * player and sends the first-play action to PlayerService. position indexes the songs list.
     */
    private void playSong(int position) {
        AppConstants.isOnlineSong = true;
        AppConstants.isLiked = true;
        AppConstants.songSource = "alb";
        // Clearing first makes the queue exactly this list instead of appending to a previous one.
        AppConstants.songs.clear();
        AppConstants.songs.addAll(songs);
        // currentSongIndex holds the 0-based index, while the player receives the 1-based index. Tapping
        // the third row sets currentSongIndex 2 and shows 3 of N.
        AppConstants.currentSongIndex = position;
        ((MainActivity) getActivity()).showSongWithArt(songs.get(position).getTitle(), songs.get(position).getArtist(), position + 1, songs.size(), songs.get(position).getDuration(),
                songs.get(position).getImageUrl(), songs.get(position).isFavourite(), songs.get(position).getPaidStatus(), songs.get(position).getSongType(), "artist");
        Log.e("paid123", songs.get(position).getPaidStatus() + "");
        // Paid status, URL and context are stored in AppConstants before the service is started,
        // so they are in place when the intent is sent.
        AppConstants.paidStatus = songs.get(position).getPaidStatus();
        AppConstants.currentSongUrl = songs.get(position).getSongUrl();
        AppConstants.appContext = getActivity();
        Intent intent = new Intent(getActivity(), PlayerService.class);
        intent.setAction("com.syvofen.symphony.action.ACTION_FIRST");
        getActivity().startService(intent);
    }
}
