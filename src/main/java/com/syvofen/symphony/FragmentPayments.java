/*
 * Fetches the logged-in user's purchase records from the server with a Volley POST, converts each
 * JSON entry into a Purchase with Gson and lists them vertically through a PaymentAdapter.
 * onCreate enables the options menu. onCreateView builds the views, then either starts
 * loadPayments or, when offline, shows the empty panel, whose retry button calls loadPayments
 * again. The search field in the menu filters through the adapter once one has been built. Each
 * reply's account status is checked before its data, and any status other than active logs the
 * user out.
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
import com.syvofen.symphony.adapter.PaymentAdapter;
import com.syvofen.symphony.models.Purchase;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;
import com.syvofen.symphony.utils.DBHelper;
import com.syvofen.symphony.utils.NetworkUtils;
import com.syvofen.symphony.utils.ZProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
   Shows the payments of the current user, loaded from the server.
*/
public class FragmentPayments extends BaseFragment {

    DBHelper dbHelper;
    RecyclerView paymentsList;
    TextView noDataView;
    LinearLayoutManager layoutManager;
    ZProgressHUD progressHud;
    ArrayList<Purchase> payments;
    /**
     * Being static, one adapter is shared by all instances of this fragment; the search listener
     * filters whichever adapter a load built last, and does nothing while it is null.
     */
    public static PaymentAdapter adapter;
    LinearLayout emptyLayout;
    TextView emptyMsgView;
    Button retryButton;
    /**
     * Text for the empty panel; only onCreateView assigns it, and only when the device is offline
     * there, so showEmptyView relies on that having happened.
     */
    String noInternetMessage;
    SearchView searchView;

    /**
     * Fragment view creation.
     *
     * @param inflater the layout inflater object
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payments, container, false);
        dbHelper = new DBHelper(getActivity());
        progressHud = ZProgressHUD.getInstance(getActivity());
        progressHud.setMessage(getActivity().getResources().getString(R.string.loading));
        progressHud.setSpinnerStyle(0);
        paymentsList = (RecyclerView) view.findViewById(R.id.recyclerView_payments);
        noDataView = (TextView) view.findViewById(R.id.no_data_payments);
        layoutManager = new LinearLayoutManager(getActivity());
        // The layout manager has to be attached before any adapter, since a RecyclerView without
        // one lays out no items.
        paymentsList.setLayoutManager(layoutManager);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        emptyMsgView = (TextView) view.findViewById(R.id.textView_empty_msg);
        retryButton = (Button) view.findViewById(R.id.button_empty_try);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is hidden only when online, yet loadPayments runs in both cases, so an
                // offline retry still sends a request while the empty panel stays up.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    emptyLayout.setVisibility(View.GONE);
                    paymentsList.setVisibility(View.VISIBLE);
                }
                loadPayments();
            }
        });

        // Connectivity is checked once here; offline, no request is sent and the no-connection
        // text is shown in the empty panel.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadPayments();
        } else {
            noInternetMessage = getString(R.string.internet_not_conn);
            showEmptyView();
        }
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Collapse-action-view makes the search item open from an icon into a text field and fold
        // back when closed.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(searchManager.
                getSearchableInfo(getActivity().getComponentName()));
        // The maximum width lets the expanded field take all the room the toolbar offers.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView to run its default submit handling through
                // the searchable info set above.
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
    }


    public void showEmptyView()
    {
        // Swaps the list for the empty panel with the current noInternetMessage text.
        emptyMsgView.setText(noInternetMessage);
        paymentsList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment, so the search
        // item would not appear.
        setHasOptionsMenu(true);
    }


    public void loadPayments() {

        // A fresh list on each call, so a retry does not append to earlier results.
        payments = new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is only {"user_id": ...}; the cast requires the host activity to be
            // a BaseActivity.
            jsonObject.put("user_id", ((BaseActivity) getActivity()).getLoggedInUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("url_pay", jsonObject + "&&" + AppConstants.URL_USER_PAYMENTS);
        // The loading HUD stays up until onResponse dismisses it.
        progressHud.show();
        final JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,
                AppConstants.URL_USER_PAYMENTS, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getActivity() returns null once the fragment is detached, so a reply
                        // that arrives late is dropped without touching views.
                        if (response != null && getActivity() != null) {
                            progressHud.dismiss();

                            Log.e("pay_res", response.toString());

                            try {
                                // getString throws JSONException when any of these three keys is
                                // missing, which skips the rest of the handler.
                                String isSuccess = response.getString("success");
                                String accountStatus = response.getString("status");
                                String responseMessage = response.getString("message");

                                // Account status is checked before success: anything but "active"
                                // logs out and the data is ignored.
                                if (!accountStatus.equals("active")) {
                                    ((BaseActivity) getActivity()).logout();
                                    return;
                                }

                                if (isSuccess.equals("true")) {

                                    if (response.has("data")) {

                                        JSONArray jsonArray = response.getJSONArray("data");
                                        Log.e("pay_size", jsonArray.length() + "");
                                        // An empty data array leaves the list and the no-data text
                                        // as they were.
                                        if (jsonArray.length() != 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Gson gson = new Gson();
                                                // The token names Purchase itself, so each array
                                                // element becomes one Purchase.
                                                Type listType = new TypeToken<Purchase>() {
                                                }.getType();
                                                Purchase purchase = gson.fromJson(jsonArray.get(i).toString(), listType);
                                                payments.add(purchase);
                                                Log.e("sizee_pay", payments.size() + "");
                                                if (payments.size() == 0) {
                                                    paymentsList.setVisibility(View.GONE);
                                                    noDataView.setVisibility(View.VISIBLE);
                                                } else {

                                                    adapter = new PaymentAdapter(getActivity(), payments);
                                                    paymentsList.setAdapter(adapter);
                                                }
                                            }

                                        }

                                    } else {
                                        // A successful reply without a data key is treated as no
                                        // payments: the list is hidden and the no-data text shown.
                                        paymentsList.setVisibility(View.GONE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // When success is not "true", the server's own message is
                                    // shown as a toast.
                                    Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e2) {
                                // A parse failure is only printed; the HUD is already dismissed
                                // and any purchases parsed before it stay in the list.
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
