/*
 * Shows a payment page inside a WebView. onCreate reads the purchase details from the launching
 * Intent and builds the gateway request fields. It signs them with a SHA-512 hash over pipe-joined
 * fields plus the salt, and loadPostForm auto-submits them as a hidden HTML form. The loaded page
 * reports back through the JavaScript bridge registered as "PayUMoney". Its success callback moves
 * to the main thread through the Handler and records the payment on the server with
 * saveOrderPayment or saveAlbumPayment, chosen by paymentSource. The ProgressDialog is created in
 * onCreate before loadPostForm or the WebView client use it.
 */
package com.syvofen.symphony;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.BaseActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUPaymentGatway extends BaseActivity {
    WebView webView;
    private String logTag = "PayUPaymentGatway";
    /**
     * Kept as the context for the progress overlay and the ProgressDialog, including from inside
     * anonymous listeners.
     */
    final Activity activity = this;
    ProgressDialog progressDialog;

    /**
     * Sent as the "key" form field and also the first value of the hash input.
     */
    String merchantKey="YOUR_MERCHANT_KEY";
    /**
     * Appended after the last pipe of the hash input but never placed in the posted form.
     */
    String salt="YOUR_MERCHANT_SALT";
    private String hash;

    /**
     * Set to the "/_payment" endpoint only when a hash is computed or supplied; if validation
     * fails it stays "", and the form is posted with an empty action.
     */
    String actionUrl="";
    String baseUrl="https://secure.payu.in";

    /**
     * Static, so these values are shared by every instance and are still readable when the save
     * methods run after the gateway callback.
     */
    static String amount;
    static String albumId;
    /**
     * Set to 1 when a mandatory field is empty; in that case no hash or action URL is produced.
     */
    int validationStatus = 0;
    // pipe-separated values used for the hash calculation
    String hashString = "";
    String txnId ="";
    /**
     * 1 records an order through saveOrderPayment and 0 records an album purchase through
     * saveAlbumPayment; it stays 0 unless the Intent carries a "from" extra.
     */
    int paymentSource=0;
    //payment success and failure url
    String successUrl="https://www.payumoney.com/mobileapp/payumoney/success.php";
    String failureUrl="https://www.payumoney.com/mobileapp/payumoney/failure.php";
    /**
     * Full field set that onCreate validates and hashes; the posted form is copied from it with
     * nulls replaced by "".
     */
    Map<String, String> params;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread;
     * the JavaScript bridge relies on this because its methods are called off the UI thread.
     */
    Handler handler  = new Handler();

   /**
    * Filled only when the Intent's "from" extra is nonzero and read again by saveOrderPayment.
    */
   String albumName,address1,address2,city,state,country,pincode;
    /**
     * POSTs the album purchase to URL_SAVE_PAYMENT behind a progress overlay. On a reply it
     * returns to MainActivity, finishes this screen and toasts the server's "message". If
     * "message" is missing, the JSONException is caught after the overlay is hidden and the screen
     * stays open.
     */
    private void saveAlbumPayment(String trId,String status){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("user_id",getLoggedInUserId());
            jsonObject.put("album_id",albumId);
            jsonObject.put("paid_amount",amount);
            jsonObject.put("transaction_id",trId);
            jsonObject.put("status",status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("gateway_json_input0",jsonObject+"URL="+AppConstants.URL_SAVE_PAYMENT);
        AppConstants.createProgressOverlay(activity, "Loading....");
        AppConstants.showProgressOverlay();
        // Method code 1 is Volley's POST.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                1,
                AppConstants.URL_SAVE_PAYMENT,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // The overlay is hidden only for a non-null reply; errors go to the shared
                        // errorListener.
                        if (response != null) {
                            AppConstants.hideProgressOverlay();
                            Log.e("save_gatway_res",response.toString());
                            try {
                                String msg=response.getString("message");
                                Intent intent=new Intent(PayUPaymentGatway.this,MainActivity.class);
                                startActivity(intent);
                                finish();

                                Toast.makeText(PayUPaymentGatway.this, msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                errorListener
        ) {
        };



        Volley.newRequestQueue(this).add(jsonObjectRequest);
    }
    /**
     * POSTs the order, with the user's profile and the delivery address from the Intent, to
     * URL_MINISTRY_PAYMENT. On a reply it leaves through onBackPressed and finish, then toasts the
     * server's "message".
     */
    private void saveOrderPayment(String trId,String status){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("user_id",getLoggedInUserId());
            jsonObject.put("first_name",getFirstName());
            jsonObject.put("last_name",getLastName());
            jsonObject.put("email",getEmail());
            jsonObject.put("phone",getPhone());
            jsonObject.put("address_line1",address1);
            jsonObject.put("address_line2",address2);
            jsonObject.put("city",city);
            jsonObject.put("state",state);
            jsonObject.put("country",country);
            jsonObject.put("pincode",pincode);
            jsonObject.put("amount",amount);
            jsonObject.put("transaction_id",trId);
            jsonObject.put("status",status);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("gateway_json_input",jsonObject+"");
        AppConstants.createProgressOverlay(activity, "Loading....");
        AppConstants.showProgressOverlay();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                1,
                AppConstants.URL_MINISTRY_PAYMENT,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (response != null) {
                            AppConstants.hideProgressOverlay();
                            Log.v("save_gatway_res",response.toString());
                            try {
                                String msg=response.getString("message");
                                onBackPressed();
                                finish();

                                Toast.makeText(PayUPaymentGatway.this, msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                errorListener
        ) {
        };



        Volley.newRequestQueue(this).add(jsonObjectRequest);
    }

    /**
     * Hashes the string's bytes, in the platform default charset, and returns lowercase hex with
     * two characters per byte, so SHA-256 gives 64 characters and SHA-512 gives 128. An unknown
     * algorithm is swallowed and yields "".
     */
    public String digest(String algorithm,String str) {
        byte[] strBytes = str.getBytes();
        StringBuffer hexString = new StringBuffer();
        try{
            //algorithm can be MD5,SHA-512,SHA-256
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            messageDigest.update(strBytes);
            byte byteData[] = messageDigest.digest();

            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff stops sign extension: byte -1 becomes 255 and prints as "ff"
                // rather than "ffffffff".
                String hex=Integer.toHexString(0xff & byteData[i]);
                // Single-digit results are padded, so byte 0x0A prints as "0a" and every byte
                // keeps a width of two.
                if(hex.length()==1){
                    hexString.append("0");
                }
                hexString.append(hex);
            }
        }
        catch(NoSuchAlgorithmException nsae){ }
        return hexString.toString();
    }

    /**
     * Builds an HTML page whose body onload submits form1, with one hidden input per entry, and
     * loads it into the WebView so the browser performs the POST. Keys are inserted as given, and
     * only values are HTML-encoded. The dialog is only configured here; onPageStarted shows it.
     */
    public void loadPostForm(WebView webview, String actionUrl, Collection<Map.Entry<String, String>> postParams) {

        Log.e("post_data",postParams+"");
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head></head>");
        sb.append("<body onload='form1.submit()'>");
        sb.append(String.format("<form id='form1' action='%s' method='%s'>", actionUrl, "post"));
        for (Map.Entry<String, String> item : postParams) {
            // values are escaped so quotes or markup cannot break out of the attribute
            sb.append(String.format("<input name='%s' type='hidden' value='%s' />", item.getKey(),
                    TextUtils.htmlEncode(String.valueOf(item.getValue()))));
        }
        sb.append("</form></body></html>");
        Log.d(logTag, "webview_ClientPost called");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait...");
        webview.loadData(sb.toString(), "text/html", "utf-8");
        Log.e("load_data",sb.toString());
    }

    /**
     * Loads http and https links in this same WebView and shows the spinner. Other schemes return
     * false and are left to the WebView's default handling.
     */
    class PaymentWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("http")) {
                progressDialog.show();
                webView.loadUrl(url);
                Log.e("murul",url);
                System.out.println("myresult "+url);
                return true;
            }else return false;

        }
    }

    /**
     * True for null or whitespace-only input, so "  " counts as empty just like null.
     */
    public boolean isEmpty(String s)
    {
        return s == null || s.trim().equals("");
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps view
        // while payment details are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_pay_u);
        // A "cost" extra marks a launch with a price; amount, album id and name, and the source
        // come from it.
        if (getIntent().getStringExtra("cost")!=null){

            paymentSource=getIntent().getIntExtra("from",paymentSource);

            amount=getIntent().getStringExtra("cost");
            albumId=getIntent().getStringExtra("id");
            albumName=getIntent().getStringExtra("album_name");

            Log.e("amount12",amount+"@@"+albumId+"@@"+paymentSource);
        }
        // A nonzero "from" (for example 1) means an order, so the delivery address extras are read
        // for saveOrderPayment.
        if (getIntent().getIntExtra("from",paymentSource)!=0){
            paymentSource=getIntent().getIntExtra("from",paymentSource);

           address1=getIntent().getStringExtra("address1");
           address2=getIntent().getStringExtra("address2");
           city=getIntent().getStringExtra("city");
           state=getIntent().getStringExtra("state");
           country=getIntent().getStringExtra("country");
           pincode=getIntent().getStringExtra("pincode");

        }
         webView=(WebView)findViewById(R.id.webview_pay_u);
        progressDialog = new ProgressDialog(activity);

         params = new HashMap<String, String>();
        params.put("key", merchantKey);//public key
        // amount is null when no "cost" extra was given; validation then fails and no hash is
        // built.
        params.put("amount", amount);
        params.put("firstname", "user");
        params.put("email", getEmail());
        params.put("phone", "9999999999");
        params.put("productinfo", "SampleProduct");
        params.put("surl", successUrl);
        params.put("furl", failureUrl);
        params.put("service_provider", "payu_paisa");

        params.put("lastname", "");
        params.put("address1", "");
        params.put("address2", "");
        params.put("city", "");
        params.put("state","");
        params.put("country","");
        params.put("zipcode","");
        params.put("udf1","");
        params.put("udf2","");
        params.put("udf3","");
        params.put("udf4","");
        params.put("udf5","");
        params.put("pg","");

        // generate transaction id
        if (isEmpty(params.get("txnid"))) {
            // params never holds "txnid" at this point, so an id is always generated. A random int
            // is joined with the epoch seconds, hashed with SHA-256 and cut to 20 hex characters;
            // for example 7 and 1000 give "71000" before hashing.
            Random rand = new Random();
            String rndm = Integer.toString(rand.nextInt()) + (System.currentTimeMillis() / 1000L);
            txnId = digest("SHA-256", rndm).substring(0, 20);
            params.put("txnid", txnId);
        } else {
            txnId = params.get("txnid");
        }

        hash="";
// check for mandatory parameters
        if (isEmpty(params.get("hash")) && params.size() > 0) {
            if (isEmpty(params.get("key")) || isEmpty(params.get("txnid")) || isEmpty(params.get("amount")) || isEmpty(params.get("firstname")) || isEmpty(params.get("email")) || isEmpty(params.get("phone")) || isEmpty(params.get("productinfo")) || isEmpty(params.get("surl")) || isEmpty(params.get("furl")) || isEmpty(params.get("service_provider"))) {
                validationStatus = 1;
            } else {

                // The field order here is what the digest covers, so reordering or renaming keys
                // changes the hash. udf6 to udf10 are never set and contribute empty slots.
                // Example: key K, txnid T, amount 10, productinfo P, firstname F, email E and
                // empty udfs give "K|T|10|P|F|E" followed by eleven pipes and then the salt.
                String keyString = "key|txnid|amount|productinfo|firstname|email|udf1|udf2|udf3|udf4|udf5|udf6|udf7|udf8|udf9|udf10";
                String [] keyArray = keyString.split("\\|");
                for (String key : keyArray) {
                    if (isEmpty(params.get(key))) {
                        hashString = hashString.concat("");
                    } else {
                        hashString = hashString.concat(params.get(key));
                    }
                    hashString = hashString.concat("|");
                }
                // hashString is a field that is only appended to, so it must start as "" for each
                // onCreate.
                hashString = hashString.concat(salt);

                hash = digest("SHA-512",hashString);
                actionUrl=baseUrl.concat("/_payment");
            }
        } else if (!isEmpty(params.get("hash"))) {
            hash = params.get("hash");
            actionUrl=baseUrl.concat("/_payment");
        }


        // Shows the spinner when each page starts loading and dismisses it when loading finishes,
        // covering the auto-submitted form and the gateway's redirects.
        webView.setWebViewClient(new PaymentWebViewClient() {

            @Override
            public void onPageFinished(WebView view, final String url) {

                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }
        });
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setBuiltInZoomControls(true);
        // Caching is disabled and history and cache are cleared so pages from an earlier payment
        // are not reused.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearHistory();
        webView.clearCache(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);

        // The page calls the bridge methods as window.PayUMoney.success or failure; only methods
        // marked @JavascriptInterface are reachable.
        webView.addJavascriptInterface(new PaymentJsBridge(), "PayUMoney");


        // Posted form fields, mirroring params with empty values sent as "" and including the
        // computed hash; the salt is left out.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("key", merchantKey);
        mapParams.put("hash", hash);
        mapParams.put("txnid",isEmpty(params.get("txnid")) ? "" : params.get("txnid"));
        Log.d(logTag, "txnid: " + params.get("txnid"));
        mapParams.put("service_provider", "payu_paisa");
        mapParams.put("amount", isEmpty(params.get("amount")) ? "" : params.get("amount"));
        mapParams.put("firstname", isEmpty(params.get("firstname")) ? "" : params.get("firstname"));
        mapParams.put("email", isEmpty(params.get("email")) ? "" : params.get("email"));
        mapParams.put("phone", isEmpty(params.get("phone")) ? "" : params.get("phone"));
        mapParams.put("productinfo", isEmpty(params.get("productinfo")) ? "" : params.get("productinfo"));
        mapParams.put("surl", isEmpty(params.get("surl")) ? "" : params.get("surl"));
        mapParams.put("furl", isEmpty(params.get("furl")) ? "" : params.get("furl"));
        mapParams.put("lastname", isEmpty(params.get("lastname")) ? "" : params.get("lastname"));
        mapParams.put("address1", isEmpty(params.get("address1")) ? "" : params.get("address1"));
        mapParams.put("address2", isEmpty(params.get("address2")) ? "" : params.get("address2"));
        mapParams.put("city", isEmpty(params.get("city")) ? "" : params.get("city"));
        mapParams.put("state", isEmpty(params.get("state")) ? "" : params.get("state"));
        mapParams.put("country", isEmpty(params.get("country")) ? "" : params.get("country"));
        mapParams.put("zipcode", isEmpty(params.get("zipcode")) ? "" : params.get("zipcode"));
        mapParams.put("udf1", isEmpty(params.get("udf1")) ? "" : params.get("udf1"));
        mapParams.put("udf2", isEmpty(params.get("udf2")) ? "" : params.get("udf2"));
        mapParams.put("udf3", isEmpty(params.get("udf3")) ? "" : params.get("udf3"));
        mapParams.put("udf4", isEmpty(params.get("udf4")) ? "" : params.get("udf4"));
        mapParams.put("udf5", isEmpty(params.get("udf5")) ? "" : params.get("udf5"));
        mapParams.put("pg", isEmpty(params.get("pg")) ? "" : params.get("pg"));

        loadPostForm(webView, actionUrl, mapParams.entrySet());

    }

    /**
     * Receives the payment outcome from page JavaScript. Each call arrives off the UI thread, so
     * any UI work is posted to the handler.
     */
    private final class PaymentJsBridge {
        PaymentJsBridge() {
        }

        @JavascriptInterface
        public void failure() {

            // The no-argument form reports a failure with an empty id.
            failure("");
        }

        @JavascriptInterface
        public void failure(final String id) {

            handler.post(new Runnable() {

                @Override
                public void run() {

                  Log.e("failure_payu", id);
                    Toast.makeText(getApplicationContext(), "Failed payment", Toast.LENGTH_LONG).show();


                }

            });
        }

        @JavascriptInterface
        public void failure(String id, String error) {
            Log.e("failure_payu_cancel", error);

            handler.post(new Runnable() {
                @Override
                public void run() {

                    onBackPressed();
                }

            });
        }

        @JavascriptInterface
        public void success(long id, final String paymentId) {
            Log.e("success_payu", paymentId+"###"+id);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler = null;
                    if (paymentSource==1){
                        saveOrderPayment(paymentId,"success");
                    }else if (paymentSource==0){
                        saveAlbumPayment(paymentId,"success");
                    }

                   Toast.makeText(getApplicationContext(), "Successfully payment", Toast.LENGTH_LONG).show();


                }

            });
        }
    }



   @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
