package com.syvofen.symphony.tasks;

import android.os.AsyncTask;

import com.syvofen.symphony.callbacks.ResultCallback;
import com.syvofen.symphony.models.AboutInfo;
import com.syvofen.symphony.utils.AppConstants;
import com.syvofen.symphony.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app information and the ad settings from the URL in params[0] into AppConstants.
 * The result is true on success and false on any failure; on failure AppConstants is left as it
 * was.
 */
public class AboutInfoTask extends AsyncTask<String, Void, Boolean> {

    private ResultCallback callback;

    public AboutInfoTask(ResultCallback callback) {
        this.callback = callback;
    }

    /*
        Get the app information from the server and keep it in AppConstants.
     */
    protected Boolean parseAboutInfo(String... params) {
        try {
            String str = NetworkUtils.fetchJson(params[0]);
            JSONObject jObject = new JSONObject(str);

            String name = jObject.getString("name");
            String logo = jObject.getString("logo");
            String desc = jObject.getString("desc");
            String version = jObject.getString("version");
            String author = jObject.getString("author");
            String contact = jObject.getString("contact");
            String email = jObject.getString("email");
            String website = jObject.getString("website");
            String privacy = jObject.getString("privacy");
            String developed = jObject.getString("developed");
            String adPub = jObject.getString("ad_pub");
            String adBanner = jObject.getString("ad_banner");
            String adInter = jObject.getString("ad_inter");
            boolean isBanner = Boolean.parseBoolean(jObject.getString("isbanner"));
            boolean isInter = Boolean.parseBoolean(jObject.getString("isinter"));
            int click = Integer.parseInt(jObject.getString("click"));
            boolean isDownload = Boolean.parseBoolean(jObject.getString("isdownload"));

            // Everything is read before anything is kept, so a failed parse changes nothing.
            AppConstants.ADMOB_PUBLISHER_ID = adPub;
            AppConstants.ADMOB_BANNER_ID = adBanner;
            AppConstants.ADMOB_INTERSTITIAL_ID = adInter;
            AppConstants.showBannerAds = isBanner;
            AppConstants.showInterstitialAds = isInter;
            AppConstants.clickCount = click;
            AppConstants.downloadEnabled = isDownload;
            AppConstants.aboutInfo = new AboutInfo(name, logo, desc, version, author, contact, email, website, privacy, developed);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return parseAboutInfo(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        // onComplete is the start signal, sent on the UI thread before the background load.
        callback.onComplete();
        super.onPreExecute();
    }
}
