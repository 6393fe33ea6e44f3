// A stand-in for the Facebook SDK's LoginButton, not the real SDK: a click starts the (absent) Facebook login
// screen for a result; the result succeeds only when a test has set AccessToken.setCurrentAccessToken.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // The data is ignored and any failure calls onCancel, never onError; the real SDK
                // reads the outcome from the returned login result and reports failures through
                // onError.
                if (resultCode == Activity.RESULT_OK && accessToken != null) {
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
