/*
 * Base fragment whose onCreate builds one shared Volley error listener; subclasses pass
 * errorListener to their requests so a failure is turned into a short toast and the AppConstants
 * progress overlay is hidden.
 */
package com.syvofen.symphony;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.syvofen.symphony.utils.AppConstants;

public class BaseFragment extends Fragment {
    public Response.ErrorListener errorListener;

    /**
     * The listener is built here, so subclasses must call super.onCreate before starting requests that
     * pass errorListener.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Shows a message for the failed request and hides the progress overlay.
        this.errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                // Each listed error type maps to a fixed message; an error of any type not listed
                // leaves msg null.
                String msg = null;
                // The first matching instanceof decides the message, so a more specific error type
                // must come before its parent type to get its own text.
                if (volleyError instanceof NetworkError) {
                    msg = "Cannot connect to Internet...Please check your connection!";
                } else if (volleyError instanceof ServerError) {
                    msg = "The server could not be found. Please try again after some time!!";
                } else if (volleyError instanceof AuthFailureError) {
                    msg = "Cannot connect to Internet...Please check your connection!";
                } else if (volleyError instanceof ParseError) {
                    msg = "Parsing error! Please try again after some time!!";
                } else if (volleyError instanceof NoConnectionError) {
                    msg = "Cannot connect to Internet...Please check your connection!";
                } else if (volleyError instanceof TimeoutError) {
                    msg = "Connection TimeOut! Please check your internet connection.";
                }
                // The toast uses the fragment's context as it is when the error arrives, not when
                // the listener was built.
                Toast.makeText(BaseFragment.this.getContext(), msg, Toast.LENGTH_SHORT).show();
                // The overlay is hidden after the toast on every error, whatever the message.
                AppConstants.hideProgressOverlay();
            }
        };
    }
}
