/*
 * Shows a three-column grid of categories from the server and opens a songs screen for the
 * category the user taps. onCreateView builds the views and, if the network is up, calls
 * fetchCategories directly, otherwise it only shows a toast. The try-again button goes through
 * refreshContent, which fetches, or sets the no-connection message and calls showEmptyState.
 * fetchCategories posts the user id to the category-list endpoint, fills categories with
 * Gson-parsed entries and attaches a new CategoryAdapter. The search box filters that adapter, and
 * a tap is mapped back to categories with indexOf.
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
import com.syvofen.symphony.adapter.CategoryAdapter;
import com.syvofen.symphony.models.Category;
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

public class FragmentCat extends BaseFragment {

    RecyclerView recyclerView;
    /**
     * Null until a successful reply with at least one category arrives, so both search callbacks
     * check it before filtering.
     */
    CategoryAdapter adapter;
    /**
     * Unfiltered list from the latest fetch. It is reset to a new empty list when each fetch
     * starts, and showEmptyState uses its size to choose between the grid and the empty panel.
     */
    ArrayList<Category> categories;
    private SearchView searchView;
    GridLayoutManager layoutManager;
    ZProgressHUD progressHud;

    LinearLayout emptyLayout;
    TextView emptyMessageView;
    Button emptyTryButton;

    String emptyMessage;

    /**
     * Used only by the try-again button. The online branch just fetches and leaves visibility as
     * showEmptyState last set it.
     */
    private void refreshContent(){
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            fetchCategories();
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

        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyMessageView = (TextView) view.findViewById(R.id.textView_empty_msg);
        emptyTryButton = (Button) view.findViewById(R.id.button_empty_try);

        // On first load an offline device gets only a toast. The empty panel appears only through
        // refreshContent.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            fetchCategories();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnItemTouchListener(
            new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                // The category for the tapped row is found in categories below, and its id and
                // name go to FragmentSongByAlbums under "id" and "name", with "type" set to the
                // category string.
                @Override public void onItemClick(View view, int position) {

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentSongByAlbums songsFragment = new FragmentSongByAlbums();
                    FragmentTransaction tx = fragmentManager.beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("type", getString(R.string.category));
                    // The clicked row is mapped back to its index in categories, as the adapter may be filtered.
                    position = categories.indexOf(adapter.getCategory(position));
                    // indexOf matches with Category.equals, so the adapter must hand back an
                    // element equal to one in categories. For example, if the filter shows
                    // categories[4] at row 0, position becomes 4.
                    bundle.putString("id", categories.get(position).getCid());
                    bundle.putString("name", categories.get(position).getCategoryName());
                    songsFragment.setArguments(bundle);

                    tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment tagged with the categories string instead of removing it.
                    // Popping this back stack entry, named after the category, shows it again.
                    tx.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.categories)));
                    tx.add(R.id.fragment, songsFragment, categories.get(position).getCategoryName());
                    tx.addToBackStack(categories.get(position).getCategoryName());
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Submit and each text change both run the adapter filter. Returning false keeps the
        // SearchView's default handling.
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
     * Builds a new Volley request queue on each call and sends a POST with a JSON body holding
     * only "user_id".
     */
    public void fetchCategories() {
        categories = new ArrayList<>();
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressHud.show();
        Volley.newRequestQueue(getActivity()).add(
            new JsonObjectRequest(
                1, // POST
                AppConstants.URL_CAT_LIST,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A null reply or a detached fragment is ignored entirely, including the
                        // HUD dismissal.
                        if (response != null && getActivity() != null) {
                            progressHud.dismiss();
                            Log.e("cat_res", response.toString());

                            try {
                                // A missing key throws JSONException here, which skips all further
                                // handling and goes to the catch.
                                String success = response.getString("success");
                                String status = response.getString("status");
                                String message = response.getString("message");
                                JSONArray jsonArray = response.getJSONArray("data");
                                Log.e("jsonArray_size", jsonArray.length() + "");


                                // Any status other than "active" logs the user out before success
                                // is even examined.
                                if (!status.equals("active")) {
                                    ((BaseActivity) getActivity()).logout();
                                    return;
                                }


                                // Only the exact string "true" counts as success. Otherwise the
                                // server's message is shown as a toast.
                                if (!success.equals("true")) {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                } else {

                                    if (jsonArray.length() != 0) {
                                        // Parsing json
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            Gson gson = new Gson();
                                            Type type = new com.google.gson.reflect.TypeToken<Category>() {
                                            }.getType();
                                            // Each element is serialised back to text and parsed
                                            // by Gson into a Category.
                                            Category category = (Category) gson.fromJson(jsonArray.get(i).toString(), type);
                                            categories.add(category);
                                            Log.e("cate_size", categories.size() + "");
                                            // A new adapter is built and attached after every
                                            // category added. With four entries, four adapters are
                                            // made, and the last one shows all four.
                                            if (categories.size() != 0) {
                                                adapter = new CategoryAdapter(getActivity(), categories);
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
        // Enables onCreateOptionsMenu, which installs the search box.
        setHasOptionsMenu(true);
    }

    public void showEmptyState() {
        // Despite its name, this shows the grid whenever categories holds items. For example, if
        // the last fetch stored 5 categories, an offline retry keeps the grid and hides the panel.
        // Only an empty list shows emptyMessage.
        if(categories.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else{
            emptyMessageView.setText(emptyMessage);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
