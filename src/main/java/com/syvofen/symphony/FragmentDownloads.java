/*
 * Lists the media files stored in the app's private "Symphony Gospel" directory, either .mp3 audio
 * or .mp4 video depending on the spinner choice, and starts playback of a tapped audio row.
 * Selecting a spinner entry sets songType, clears the matching list and runs a LoadSongsTask. Its
 * background step reads each file's metadata into Song2 or Track objects, and its UI step builds
 * an adapter, attaches it to the RecyclerView and toggles the empty view. songType is shared by
 * the spinner listener, the loader task and the search listener, so the search box filters the
 * adapter that matches the current selection.
 */
package com.syvofen.symphony;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.syvofen.symphony.adapter.DownloadAdapter;
import com.syvofen.symphony.adapter.VideoDownloadAdapter;
import com.syvofen.symphony.callbacks.IndexCallback;
import com.syvofen.symphony.models.Song2;
import com.syvofen.symphony.models.Track;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.DBHelper;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.ZProgressHUD;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FragmentDownloads extends BaseFragment {
    SearchView searchView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TextView emptyView;
    ZProgressHUD progressHud;
    DBHelper dbHelper;
    /**
     * Filled by loadVideoFiles on the task's background thread and then read by
     * VideoDownloadAdapter; it is cleared before each video load because the loader only appends.
     */
    List<Track> videos;
    /**
     * Static, so it can be reached without a reference to this fragment; it stays null until the
     * first audio load finishes and is replaced on every audio load after that.
     */
    public static DownloadAdapter audioAdapter;
    VideoDownloadAdapter videoAdapter;
    /**
     * Filled by loadAudioFiles on the background thread and read by the adapter and the play
     * callback; it is cleared before each audio load because the loader only appends.
     */
    ArrayList<Song2> audioSongs;

    /**
     * Drives every load: its first position means audio, and any other position means video.
     */
    Spinner songTypeSpinner;
    // 0 = audio (.mp3), 1 = video (.mp4)
    int songType = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_downloads, container, false);

        // No load starts here; the spinner reports its initial selection to the listener below,
        // and that starts the first LoadSongsTask.
        dbHelper = new DBHelper(getActivity());
        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getActivity().getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);

        audioSongs = new ArrayList<>();
        videos = new ArrayList<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView_downloads);
        emptyView = (TextView) v.findViewById(R.id.tv_download_empty);
        songTypeSpinner = (Spinner) v.findViewById(R.id.spinner_song_type);



        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter changes do not resize the view itself, so it can skip
        // re-measuring on updates.
        recyclerView.setHasFixedSize(true);


        songTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Clearing comes before loading because the loaders only append; without the
                // clear, selecting the same entry again would list each file twice.
                if(position == 0){
                    songType = 0;
                    audioSongs.clear();
                    LoadSongsTask loadSongsTask = new LoadSongsTask();
                    // The empty String array only satisfies execute; loadFiles ignores its
                    // arguments and reads songType instead.
                    loadSongsTask.execute(new String[0]);
                }else{
                    songType = 1;
                    videos.clear();
                    LoadSongsTask loadSongsTask = new LoadSongsTask();
                    loadSongsTask.execute(new String[0]);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        return v;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);



        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Collapsing the action view lets the search icon expand into a text field and fold back
        // when it is closed.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);


        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the expanded field take the full toolbar width instead of being
        // capped.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The adapter is chosen by the current songType; if the matching adapter has not
                // been built yet, the query is dropped.
                if(songType ==0){
                    if (audioAdapter != null)
                        audioAdapter.getFilter().filter(query);
                }else if (videoAdapter != null){

                    videoAdapter.getFilter().filter(query);
                }



                // Returning false leaves SearchView's default submit action in place, which uses
                // the searchable info set above.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Filters on every keystroke, so the list narrows as the user types without
                // needing a submit.
                if(songType ==0){
                    if (audioAdapter != null)
                        audioAdapter.getFilter().filter(query);
                }else if (videoAdapter != null){

                    videoAdapter.getFilter().filter(query);
                }

                return false;
            }
        });


    }

    /**
     * Runs on the LoadSongsTask background thread and appends one Song2 to audioSongs for each
     * .mp3 file whose metadata can be read.
     */
    private void loadAudioFiles()
    {
        Context context = getActivity();
        // The screen may have been left before this background load ran.
        if (context == null) {
            return;
        }
        // getDir creates the directory when it is absent, so on a first run the listing below is
        // simply empty.
        File root_file = context.getDir("Symphony Gospel", Context.MODE_PRIVATE);
        Log.e("root_file", root_file + "");
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp3");
            }
        };
        // listFiles returns null rather than an empty array when the directory cannot be read,
        // which is why the null check follows.
        File[] songs_file = root_file.listFiles(filter);

        if (songs_file != null) {
            for (int i = 0; i < songs_file.length; i++) {
                Log.e("songs_file", songs_file[i] + "");


                // A RuntimeException from one file drops only that file, for example an
                // IllegalArgumentException from setDataSource on an unreadable file.
                try{

                    MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                    metaRetriver.setDataSource(songs_file[i].getAbsolutePath());

                    // The title is the file name including its .mp3 extension, not a metadata tag.
                    String title = songs_file[i].getName();
                    String durationStr = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration tag holds milliseconds as text; for example, "215000" parses to
                    // 215000L. A missing tag gives null, parseLong then throws
                    // NumberFormatException, and the catch below skips the file.
                    long millSecond = Long.parseLong(durationStr);
                    String duration = NetworkUtils.formatDuration(millSecond);
                    // The artist tag may be absent, and then this is null; string concatenation
                    // below turns it into "null".
                    String artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    String filePath = songs_file[i].getAbsolutePath();
                    byte[] art = metaRetriver.getEmbeddedPicture();

                    Bitmap songImage;

                    // Embedded cover art is decoded when present; otherwise the app icon is used,
                    // so every row has a bitmap.
                    if (art != null) {
                        songImage = BitmapFactory.decodeByteArray(art, 0, art.length);

                    } else {
                        songImage = BitmapFactory.decodeResource(getActivity().getResources(),
                                R.mipmap.app_icon);


                    }

                    // Joins the localized title and artist labels with a "</br>" separator, for
                    // example "<title label> - song.mp3</br><artist label> - <artist>".
                    String des = getString(R.string.title) + " - " + title + "</br>" + getString(R.string.artist)
                            + " - " + artist;
                    // The id is the file's index in the directory listing, so a skipped file
                    // leaves a gap; for example, if the file at index 1 fails, the ids are "0" and
                    // "2".
                    Song2 song = new Song2(String.valueOf(i), artist, filePath, songImage, title, duration, des);
                    audioSongs.add(song);

                }catch (RuntimeException e){
                    // skip files whose metadata cannot be read
                }

            }
        }


    }

    /**
     * Same scan as loadAudioFiles but for .mp4 files; it builds Track objects without artwork and
     * appends them to videos.
     */
    private void loadVideoFiles()
    {
        Context context = getActivity();
        // The screen may have been left before this background load ran.
        if (context == null) {
            return;
        }
        File root_file = context.getDir("Symphony Gospel", Context.MODE_PRIVATE);
        Log.e("root_file", root_file + "");
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp4");
            }
        };
        File[] songs_file = root_file.listFiles(filter);

        if (songs_file != null) {
            for (int i = 0; i < songs_file.length; i++) {
                Log.e("songs_file", songs_file[i] + "");


                try{

                    MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                    metaRetriver.setDataSource(songs_file[i].getAbsolutePath());

                    String title = songs_file[i].getName();
                    String durationStr = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long millSecond = Long.parseLong(durationStr);
                    String duration = NetworkUtils.formatDuration(millSecond);
                    String artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    String filePath = songs_file[i].getAbsolutePath();

                    String des = getString(R.string.title) + " - " + title + "</br>" + getString(R.string.artist)
                            + " - " + artist;
                    // As for audio, the id is the listing index, so files that are skipped leave
                    // gaps in the ids.
                    Track video = new Track(String.valueOf(i), artist, filePath, title, duration, des);
                    videos.add(video);
                    Log.e("vlistsize", videos.size()+"");
                }catch (RuntimeException e){
                    // skip files whose metadata cannot be read
                }

            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search view is never set up.
        setHasOptionsMenu(true);
    }

    /**
     * A raw AsyncTask whose overrides below forward to typed helpers: onPreExecute shows the HUD
     * on the UI thread, doInBackground runs loadFiles off the UI thread, and onPostExecute passes
     * its result to onLoaded back on the UI thread.
     */
    private class LoadSongsTask extends AsyncTask {
        protected String loadFiles(String... args) {

            // songType is read when the background work starts, not when the task was created.
            if(songType == 0){
                loadAudioFiles();
            }else{
                loadVideoFiles();
            }

            // The result carries nothing, so onLoaded always receives null.
            return null;
        }

        protected void onLoaded(String name) {

            // Every step below passes getActivity() as a context, so nothing runs when it is null.
            if(getActivity() !=null){

                progressHud.dismissWithCallback(getResources().getString(R.string.success));

                // A video adapter is built on every load, even an audio load, so videoAdapter is
                // non-null for searching once any load has finished; for audio it is replaced on
                // the RecyclerView a few steps later.
                videoAdapter = new VideoDownloadAdapter(getActivity(), videos, "downloads");
                recyclerView.setAdapter(videoAdapter);

                if(songType == 0){

                    // A fresh adapter is built on each load over the same audioSongs list, and the
                    // click callback reads that list at tap time.
                    audioAdapter = new DownloadAdapter(getActivity(), audioSongs, new IndexCallback() {
                        @Override
                        public void onIndexSelected(int position) {

                            // Shared player state is set first: the source flags, then
                            // AppConstants.songs is replaced with a copy of the whole list.
                            AppConstants.isOnlineSong = false;
                            AppConstants.songSource = "download";

                            AppConstants.songs.clear();
                            AppConstants.songs.addAll(audioSongs);
                            // currentSongIndex stays 0-based, while the now-playing call gets
                            // position + 1; for example, the third row is index 2 but is shown as
                            // 3 of audioSongs.size(). The cast requires this fragment to be hosted
                            // by MainActivity.
                            AppConstants.currentSongIndex = position;

                            ((MainActivity) getActivity()).showNowPlaying(audioSongs.get(position).getTitle(),
                                    audioSongs.get(position).getArtist(), position + 1,
                                    audioSongs.size(), audioSongs.get(position).getDuration(),
                                    audioSongs.get(position).getBitmap(),
                                    "download",
                                    audioSongs.get(position).getSongType(),
                                    audioSongs.get(position).getIsPaid());


                            AppConstants.appContext = getActivity();
                            // These fields are filled from the tapped Song2's getSongType and
                            // getIsPaid.
                            AppConstants.currentSongUrl = audioSongs.get(position).getSongType();
                            AppConstants.isLiked = audioSongs.get(position).getIsPaid();

                            // All AppConstants fields are assigned before startService, since the
                            // intent carries only an action and no extras.
                            Intent i = new Intent(getActivity(), PlayerService.class);
                            i.setAction("com.syvofen.symphony.action.ACTION_FIRST");
                            getActivity().startService(i);


                            Log.e("download_song_type",AppConstants.currentSongUrl =  audioSongs.get(position).getSongType()+"");
                            Log.e("download_is_pai", AppConstants.currentSongUrl = audioSongs.get(position).getIsPaid()+"");
                        }
                    }, "offline", "downloads");
                    recyclerView.setAdapter(audioAdapter);


                    // An empty folder, or one where every file failed its metadata read, shows the
                    // empty message instead of the list.
                    if (audioSongs.size() != 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }





                }else{


                    // Rebuilt over the same videos list for the video branch, then attached in
                    // place of the one set above.
                    videoAdapter = new VideoDownloadAdapter(getActivity(), videos, "downloads");
                    recyclerView.setAdapter(videoAdapter);


                    if (videos.size() != 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }




                super.onPostExecute(name);}
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background scan, so the HUD covers the whole load.
            progressHud.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The Object[] from execute is the String[] passed by the spinner listener, so the
            // cast holds.
            return loadFiles((String[]) args);
        }

        @Override
        protected void onPostExecute(Object name) {
            onLoaded((String) name);
        }
    }


}
