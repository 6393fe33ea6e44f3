/*
 * Builds the home screen. It loads banners, latest albums, latest songs and categories from the
 * server through Volley POST requests that carry the logged-in user id, and shows them in a paged
 * banner strip and three horizontal lists. The banner request runs first, and only its successful
 * response starts the other three. Each response callback fills its own list field, and the click
 * handlers and the pager adapter then read those fields. Tapping an album or category opens
 * FragmentSongByAlbums on top of this hidden fragment. Tapping a song copies the song list into
 * the shared AppConstants queue and starts PlayerService, while a Timer advances the banner pager
 * every 2.5 seconds.
 */
package com.syvofen.symphony;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.syvofen.symphony.adapter.AlbumAdapter;
import com.syvofen.symphony.adapter.CategoryAdapter;
import com.syvofen.symphony.adapter.RecentAdapter;
import com.syvofen.symphony.models.Album;
import com.syvofen.symphony.models.Category;
import com.syvofen.symphony.models.HomeBanner;
import com.syvofen.symphony.models.Song2;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.DBHelper;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.RecyclerItemClickListener;
import com.syvofen.symphony.utils.ZProgressHUD;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references and the data lists as fields, because the network callbacks, click
 * listeners and pager adapter all reach them after onCreateView has returned.
 */
public class FragmentHome extends BaseFragment {
    /**
     * Index the next timer tick moves the banner pager to. The tick shows this index and then
     * increments it, so it always runs one page ahead of the page on screen.
     */
    private static int currentPage = 0;
    // The banner slide timer, stopped with the view.
    private Timer timer;
    LinearLayout emptyLayout, homeLayout;
    Button retryButton;
    TextView emptyMessageText, artistEmptyText, recentEmptyText;
    /**
     * errorMessage is the text showError displays, so callers set it first. noEventsImage is taken
     * from every banner response and is the fallback image for an empty-image event banner.
     */
    String errorMessage, noEventsImage;
    CircleIndicator eventIndicator;
    /**
     * Replaced by a new list at the start of each loadEvents call, before its request is sent. The
     * pager adapter reads it for page count and content, and the slide runnable reads its size.
     */
    List<HomeBanner> events;
    HomePagerAdapter eventPagerAdapter;
    /**
     * Request body shared by the banner, album and latest-song requests. loadCategories builds its
     * own body with the same user_id.
     */
    JSONObject requestParams;
    public ViewPager eventViewPager;
    LinearLayoutManager songsLayoutManager, albumsLayoutManager, categoriesLayoutManager;
    RecyclerView songsRecycler, albumsRecycler, categoriesRecycler;
    /**
     * Its order matches the songsRecycler positions, which playSong uses directly as indexes.
     */
    ArrayList<Song2> songs;
    /**
     * Static, so it keeps the adapter from the most recent latest-songs response across instances
     * of this fragment.
     */
    public static RecentAdapter songAdapter;
    List<Album> albums;
    AlbumAdapter albumAdapter;
    ArrayList<Category> categories;
    ZProgressHUD progressHud;
    CategoryAdapter categoryAdapter;
    DBHelper dbHelper;

    /**
     * Linear scan that returns the first index whose album id equals aid. With no match it returns
     * 0, so the caller falls back to the first album. For example, ids "7","9" with aid "9" give
     * 1, and aid "5" gives 0. aid must not be null, because equals is called on it, and albums
     * must hold at least one element for the fallback to be usable.
     */
    private int getAlbumIndex(String aid) {
        for (int i = 0; i < albums.size(); i++) {
            if (aid.equals(albums.get(i).getAid())) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Plays songs[position] as the head of a queue made from the whole home list. position must be
     * a valid index into songs. Every shared playback field is written before the service is
     * started, so nothing reading AppConstants after the start sees the old queue.
     */
    private void playSong(int position) {
        AppConstants.isOnlineSong=true;
        AppConstants.songSource="home";
        // The queue gets copies of the element references. A later loadLatestSongs assigns a new
        // list to songs, which leaves the queue in AppConstants unchanged.
        AppConstants.songs.clear();
        AppConstants.songs.addAll(songs);
        // currentSongIndex holds the zero-based index, while showSongWithArt gets position + 1. For the
        // third song of 10 that is currentSongIndex 2 and a display of 3 of 10.
        AppConstants.currentSongIndex = position;

        ((MainActivity) getActivity()).showSongWithArt(songs.get(position).getTitle(), songs.get(position).getArtist(), position + 1, songs.size(), songs.get(position).getDuration(), songs.get(position).getImageUrl(), songs.get(position).isFavourite(), songs.get(position).isPurchased(), songs.get(position).getSongType(), "home");
        AppConstants.isLiked = songs.get(position).isFavourite();
        Log.e("free", songs.get(position).isFavourite() + "");
        AppConstants.currentSongUrl = songs.get(position).getUrl();
        // Stores the hosting activity in shared state alongside the current song url.
        AppConstants.appContext = getActivity();
        Intent service = new Intent(getActivity(), PlayerService.class);
        service.setAction("com.syvofen.symphony.action.ACTION_FIRST");
        getActivity().startService(service);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        dbHelper = new DBHelper(getActivity());

        // The HUD is shown and dismissed only by loadCategories. The banner and song requests use
        // the AppConstants overlay instead.
        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getActivity().getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);

        recentEmptyText = (TextView) fragView.findViewById(R.id.textView_recent_empty);
        artistEmptyText = (TextView) fragView.findViewById(R.id.textView_artist_empty);

        eventPagerAdapter = new HomePagerAdapter();
        eventViewPager = (ViewPager) fragView.findViewById(R.id.viewPager_home);
        eventIndicator = (CircleIndicator) fragView.findViewById(R.id.indicator_home);
        // Horizontal padding of 40 px, with clipping to padding turned off, lets the edges of
        // neighbouring banners show beside the current one. The 10 px page margin keeps them
        // apart.
        eventViewPager.setPadding(40, 10, 40, 10);
        eventViewPager.setClipToPadding(false);
        eventViewPager.setPageMargin(10);
        eventViewPager.setClipChildren(false);

        albumsRecycler = (RecyclerView) fragView.findViewById(R.id.recyclerView_home_latest_albums);
        // All three lists scroll horizontally in a single row and are laid out the same way.
        albumsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(albumsLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        songsRecycler = (RecyclerView) fragView.findViewById(R.id.recyclerView_home_category_songs);
        songsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(songsLayoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        categoriesRecycler = (RecyclerView) fragView.findViewById(R.id.recyclerView_home_categories);
        categoriesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoriesRecycler.setLayoutManager(categoriesLayoutManager);
        categoriesRecycler.setItemAnimator(new DefaultItemAnimator());
        categoriesRecycler.setHasFixedSize(true);


        homeLayout = (LinearLayout) fragView.findViewById(R.id.ll_home);
        emptyLayout = (LinearLayout) fragView.findViewById(R.id.ll_empty);
        emptyMessageText = (TextView) fragView.findViewById(R.id.textView_empty_msg);
        retryButton = (Button) fragView.findViewById(R.id.button_empty_try);

        // Built once per view. If put throws, the error is only printed and the requests go out
        // without user_id.
        requestParams = new JSONObject();
        try {
            requestParams.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a network, the error layout replaces the home layout and no request is sent. The
        // retry button repeats this check.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadEvents();
        } else {
            errorMessage = getString(R.string.internet_not_conn);
            showError();
        }

        // Album taps need a network. The tapped position is resolved through the adapter's album
        // id and then back into albums with getAlbumIndex, rather than being used directly as an
        // index into albums.
        albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentSongByAlbums songsFragment = new FragmentSongByAlbums();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle args = new Bundle();
                    // FragmentSongByAlbums receives a type, an id and a display name, and the type
                    // string tells it whether the id is an album or a category.
                    args.putString("type", getString(R.string.albums));
                    args.putString("id", albums.get(getAlbumIndex(albumAdapter.getAlbumId(position))).getAid());
                    args.putString("name", albums.get(getAlbumIndex(albumAdapter.getAlbumId(position))).getAlbumName());
                    songsFragment.setArguments(args);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment registered under the home string tag. This needs this
                    // fragment to have been added with that tag, and it keeps the home state while
                    // the song list is shown.
                    fragmentTransaction.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.home)));
                    // The album name serves as both the fragment tag and the back-stack entry
                    // name, so the back button pops the song list and shows home again.
                    fragmentTransaction.add(R.id.fragment, songsFragment, albums.get(getAlbumIndex(albumAdapter.getAlbumId(position))).getAlbumName());
                    fragmentTransaction.addToBackStack((albums.get(getAlbumIndex(albumAdapter.getAlbumId(position))).getAlbumName()));
                    fragmentTransaction.commit();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                }

            }
        }));

        // Category taps do no network check, and the position indexes categories directly.
        // Otherwise the transaction matches the album one, with the category type, id and name.
        categoriesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                FragmentManager fragmentManager = getFragmentManager();
                FragmentSongByAlbums songsFragment = new FragmentSongByAlbums();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle args = new Bundle();
                args.putString("type", getString(R.string.category));
                args.putString("id", categories.get(position).getCid());
                args.putString("name", categories.get(position).getCategoryName());
                songsFragment.setArguments(args);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.home)));
                fragmentTransaction.add(R.id.fragment, songsFragment, categories.get(position).getCategoryName());
                fragmentTransaction.addToBackStack((categories.get(position).getCategoryName()));
                fragmentTransaction.commit();
            }
        }));

        // A song tap hands its adapter position straight to playSong.
        songsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                playSong(position);
            }
        }));


        // On retry with a network, the home layout is shown again before loadEvents runs, and that
        // call refills every list. Without a network, the error text is set again and the error
        // layout stays.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.VISIBLE);
                    loadEvents();
                } else {
                    errorMessage = getString(R.string.internet_not_conn);
                    showError();
                }
            }
        });

        // The Handler is created on the main thread here, so a Timer thread that posts
        // slideRunnable through it makes setCurrentItem run on the main thread, where view changes
        // are allowed.
        final Handler handler = new Handler();
        final Runnable slideRunnable = new Runnable() {
            public void run() {
                // currentPage is static, so the slide position survives across instances of this
                // fragment. It wraps to 0 once it reaches the banner count (or passes it, after an
                // instance with more banners); with 3 banners the pager shows pages 0, 1, 2, 0, 1
                // and so on.
                if (currentPage >= events.size()) {
                    currentPage = 0;
                }
                // Moves to currentPage with a smooth scroll and then increments it. With an empty
                // events list, each tick resets to 0 and asks for page 0.
                eventViewPager.setCurrentItem(currentPage++, true);
            }
        };

        // The timer is created only when a network is available at view creation. A view created
        // offline gets no auto-advance, even after a successful retry. The first tick comes after
        // 2500 ms, and later ticks come every 2500 ms.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            timer = new Timer(); // This will create a new Thread
            timer.schedule(new TimerTask() { // task to be scheduled
                @Override
                public void run() {
                    handler.post(slideRunnable);
                }
            }, 2500, 2500);
        }
        return fragView;
    }

    @Override
    public void onDestroyView() {
        // timer is null when the view was created offline, so the null check is needed before
        // cancel.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Fetches categories with its own request body and shows the ZProgressHUD until the response
     * arrives. An empty data array leaves the recycler without an adapter from this call.
     */
    public void loadCategories() {
        categories = new ArrayList<>();
        JSONObject cat_request = new JSONObject();
        try {
            cat_request.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressHud.show();

        Volley.newRequestQueue(getActivity()).add(new JsonObjectRequest(Request.Method.POST, AppConstants.URL_CAT_LIST, cat_request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response that arrives after the fragment has left its activity is ignored,
                // because every step below needs getActivity.
                if (response != null && getActivity() != null) {
                    progressHud.dismiss();
                    Log.e("cat_res", response.toString());
                    try {

                        // getString and getJSONArray throw JSONException when a key is missing,
                        // and the catch below only prints it. A response without success, status,
                        // message or data therefore changes nothing on screen.
                        String success = response.getString("success");
                        String status = response.getString("status");
                        String message = response.getString("message");
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.e("jsonArray_size", jsonArray.length() + "");
                        // status is checked before success. Any status other than "active" logs
                        // the user out, whatever success says. With status "active", success other
                        // than "true" shows the server message as a toast.
                        if (status.equals("active")) {
                            if (success.equals("true")) {
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each element is turned back into JSON text and parsed by
                                        // Gson into a Category, so the element fields must match
                                        // what Gson maps onto Category.
                                        Gson json = new Gson();
                                        java.lang.reflect.Type search = new com.google.gson.reflect.TypeToken<Category>() {
                                        }.getType();
                                        Category cat = json.fromJson(jsonArray.get(i).toString(), search);
                                        categories.add(cat);
                                        Log.e("cate_size", categories.size() + "");
                                        if (categories.size() != 0) {
                                            categoryAdapter = new CategoryAdapter(getActivity(), categories);
                                            categoriesRecycler.setAdapter(categoryAdapter);
                                        } else {
                                            categoriesRecycler.setVisibility(View.GONE);
                                            recentEmptyText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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

        });
    }

    /**
     * Parses each song field by hand into Song2 rather than with Gson. The recycler adapter is set
     * from the list as it grows, so a JSONException on a later element leaves the songs parsed
     * before it on screen.
     */
    public void loadLatestSongs() {
        songs = new ArrayList<>();

        Volley.newRequestQueue(getActivity()).add(new JsonObjectRequest(Request.Method.POST, AppConstants.URL_LATEST, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null && getActivity() != null) {
                    // Hides the overlay that loadEvents created, and this response is the second
                    // place it is hidden after the banner response.
                    AppConstants.hideProgressOverlay();
                    Log.e("latest_songs_res", response.toString());
                    try {
                        String success = response.getString("success");
                        String status = response.getString("status");
                        String message = response.getString("message");
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.e("jsonArray_size", jsonArray.length() + "");
                        if (status.equals("active")) {
                            if (success.equals("true")) {
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String id = jsonObject.getString("id");
                                        String cat_id = jsonObject.getString("cat_id");
                                        String category_name = jsonObject.getString("category_name");
                                        String mp3_artist = jsonObject.getString("mp3_artist");
                                        String mp3_title = jsonObject.getString("mp3_title");
                                        String mp3_url = jsonObject.getString("mp3_url");
                                        String mp3_description = jsonObject.getString("mp3_description");
                                        String mp3_duration = jsonObject.getString("mp3_duration");
                                        // Only spaces are encoded in the thumbnail urls, for
                                        // example "My Song.jpg" becomes "My%20Song.jpg". Other
                                        // characters pass through unchanged.
                                        String mp3_thumbnail_b = jsonObject.getString("mp3_thumbnail_b").replace(" ", "%20");
                                        String mp3_thumbnail_s = jsonObject.getString("mp3_thumbnail_s").replace(" ", "%20");
                                        String total_rate = jsonObject.getString("total_rate");
                                        String rate_avg = jsonObject.getString("rate_avg");
                                        String total_views = jsonObject.getString("total_views");
                                        String total_download = jsonObject.getString("total_download");
                                        // JSONObject.getBoolean accepts a JSON boolean or the
                                        // strings "true" and "false" in any case. Any other value,
                                        // or a missing key, throws and ends the loop.
                                        boolean is_paid = jsonObject.getBoolean("is_paid");
                                        boolean isFavourite=jsonObject.getBoolean("is_favourite");
                                        String songType = jsonObject.getString("song_type");
                                        Song2 song = new Song2(id, cat_id, category_name, mp3_artist, mp3_url, mp3_thumbnail_b, mp3_thumbnail_s, mp3_title, mp3_duration, mp3_description, is_paid,isFavourite,songType);
                                        songs.add(song);
                                        if (songs.size() != 0) {
                                            songAdapter = new RecentAdapter(getActivity(), songs);
                                            songsRecycler.setAdapter(songAdapter);
                                        } else {
                                            artistEmptyText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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

        });
    }

    /**
     * Switches from the home layout to the error layout and shows whatever errorMessage holds at
     * this moment.
     */
    public void showError() {
        emptyMessageText.setText(errorMessage);
        homeLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for all loading. It resets events, creates and shows the overlay with an empty
     * message, and requests the banners. Albums, latest songs and categories are requested only
     * after a banner response with status "active" and success "true". A failed or rejected banner
     * request leaves those three lists unloaded.
     */
    public void loadEvents() {
        events = new ArrayList<>();
        AppConstants.createProgressOverlay(getActivity(),"");

        AppConstants.showProgressOverlay();
        Volley.newRequestQueue(getActivity()).add(new JsonObjectRequest(Request.Method.POST, AppConstants.URL_HOME_EVENTS, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null && getActivity() != null) {
                    AppConstants.hideProgressOverlay();
                    Log.e("events_res", response.toString());
                    try {
                        String success = response.getString("success");
                        String status = response.getString("status");
                        String message = response.getString("message");
                        JSONArray jsonArray = response.getJSONArray("data");
                        // Read before the status checks, so a response lacking no_events_image
                        // throws here and nothing further loads.
                        noEventsImage = response.getString("no_events_image");
                        Log.e("jsonArray_size", jsonArray.length() + "");
                        if (status.equals("active")) {
                            if (success.equals("true")) {
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Gson json = new Gson();
                                        java.lang.reflect.Type search = new com.google.gson.reflect.TypeToken<HomeBanner>() {
                                        }.getType();
                                        HomeBanner homeBanner = json.fromJson(jsonArray.get(i).toString(), search);
                                        events.add(homeBanner);
                                        Log.e("events_size", events.size() + "");
                                    }
                                } else {
                                    // Placeholder banner when the server returns no events
                                    HomeBanner homeBanner = new HomeBanner();
                                    homeBanner.setId("0");
                                    homeBanner.setImage(noEventsImage);
                                    events.add(homeBanner);
                                }
                                // The adapter is attached only after events is filled, so it never
                                // reads an empty or half-filled list. The indicator is bound after
                                // that, so it sees the final page count.
                                eventViewPager.setAdapter(eventPagerAdapter);
                                eventIndicator.setViewPager(eventViewPager);
                                // The three requests are sent together on separate queues and can
                                // complete in any order. Each response fills only its own list and
                                // recycler.
                                loadAlbums();
                                loadLatestSongs();
                                loadCategories();
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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

        });
    }

    /**
     * Fetches the latest albums. Unlike the other loaders, its response neither dismisses the HUD
     * nor hides the overlay.
     */
    public void loadAlbums() {
        albums = new ArrayList<>();

        Volley.newRequestQueue(getActivity()).add(new JsonObjectRequest(Request.Method.POST, AppConstants.URL_LATEST_ALBUMS, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null && getActivity() != null) {
                    Log.e("albums_res", response.toString());
                    try {

                        String success = response.getString("success");
                        String status = response.getString("status");
                        String message = response.getString("message");
                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.e("jsonArray_size", jsonArray.length() + "");
                        if (status.equals("active")) {
                            if (success.equals("true")) {
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Gson json = new Gson();
                                        java.lang.reflect.Type search = new com.google.gson.reflect.TypeToken<Album>() {
                                        }.getType();
                                        Album album = json.fromJson(jsonArray.get(i).toString(), search);
                                        albums.add(album);
                                        Log.e("albums_size", albums.size() + "");
                                        if (albums.size() != 0) {
                                            albumAdapter = new AlbumAdapter(getActivity(), albums);
                                            albumsRecycler.setAdapter(albumAdapter);
                                        } else {
                                            albumsRecycler.setVisibility(View.GONE);
                                            recentEmptyText.setVisibility(View.VISIBLE);
                                        }

                                    }
                                }

                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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

        });
    }


    /**
     * Builds banner pages from the fragment's events list and noEventsImage. It must be
     * constructed while the fragment is attached, because its constructor asks the activity for
     * the inflater.
     */
    private class HomePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        HomePagerAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The page count is read from events on each call, so a loadEvents that refills events
            // is followed by setAdapter to rebuild the pages.
            return events.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching it, then added to the container below. The
            // returned view is also the key object that isViewFromObject compares against.
            View imageLayout = inflater.inflate(R.layout.viewpager_home, container, false);
            assert imageLayout != null;

            RoundedImageView eventImageView = (RoundedImageView) imageLayout.findViewById(R.id.imageView_pager_home);
            TextView titleTextView = (TextView) imageLayout.findViewById(R.id.textView_pager_home_title);
            TextView catTextView = (TextView) imageLayout.findViewById(R.id.textView_pager_home_cat);
            RelativeLayout relativeLayout = (RelativeLayout) imageLayout.findViewById(R.id.rl_homepager);

            // Items of type "event", and the placeholder banner that has no type, load from the
            // event image base, and an empty image falls back to noEventsImage. Any other type
            // loads from the general image base, falling back to "no_image.png".
            if (events.get(position).getType() == null || events.get(position).getType().equals("event")) {
                if (events.get(position).getImage() == null || events.get(position).getImage().equals("")) {
                    Glide.with(getActivity()).load(AppConstants.URL_EVENT_IMAGES + noEventsImage).into(eventImageView);
                } else {
                    Glide.with(getActivity()).load(AppConstants.URL_EVENT_IMAGES + events.get(position).getImage()).into(eventImageView);
                }
            } else {
                if (events.get(position).getImage() == null || events.get(position).getImage().equals("")) {
                    Glide.with(getActivity()).load(AppConstants.URL_IMAGES + "no_image.png").into(eventImageView);
                } else {
                    Glide.with(getActivity()).load(AppConstants.URL_IMAGES + events.get(position).getImage()).into(eventImageView);
                }
            }

            // Index 0 inserts the page first among the container's children. The pager places
            // pages by its own layout, not by child order.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added and returned as the key for this
            // page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // View does not override equals, so this is a reference comparison between the page
            // view and the key returned by instantiateItem.
            return v.equals(o);
        }
    }

}
