/*
 * Modal progress dialog built from the dialog_progress layout, with an animated spinner, a message
 * line, and success and failure images. getInstance keeps one dialog per context, and show refuses
 * to display over a finishing activity. The dismiss methods wait 500 ms off the main thread, then
 * dismiss and reset the view to its loading state. The spinner animation starts whenever the
 * window focus changes.
 */
package com.syvofen.symphony.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvofen.symphony.R;

public class ZProgressHUD extends Dialog {
    static ZProgressHUD instance;

    Context context;

    View layoutView;

    TextView messageView;

    ImageView successView;

    ImageView failureView;

    ImageView spinnerView;

    DismissCallback dismissCallback;

    AnimationDrawable spinnerAnimation;

    public interface DismissCallback {
        public void onDismissed();
    }

    /**
     * Returns the cached dialog when the context matches. The context must be an Activity, because
     * show casts it to one.
     */
    public static ZProgressHUD getInstance(Context context)
    {
        // A dialog belongs to the window of the activity that made it, so another activity gets its own.
        if (instance == null || instance.context != context) {
            instance = new ZProgressHUD(context);
        }
        return instance;
    }

    public ZProgressHUD(Context context)
    {

        super(context, R.style.DialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window with no title shows only the inflated layout, and touches outside
        // the dialog do not cancel it.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        this.context = context;
        layoutView = this.getLayoutInflater().inflate(R.layout.dialog_progress, null);

        messageView = (TextView)layoutView.findViewById(R.id.textview_message);
        successView = (ImageView) layoutView.findViewById(R.id.imageview_success);
        failureView = (ImageView) layoutView.findViewById(R.id.imageview_failure);
        spinnerView = (ImageView) layoutView.findViewById(R.id.imageview_progress_spinner);
        // Style 0 selects the default faded round spinner before the layout is set as content.
        setSpinnerStyle(0);

        this.setContentView(layoutView);
    }

    protected void resetToLoading()
    {
        spinnerView.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        messageView.setText("Loading ...");
    }

    // Use pre defined style.
    public void setSpinnerStyle(int style)
    {
        // 1 selects the gear drawable, 2 the round one, and any other number the faded round one.
        // Each must be an animation-list, or the cast below throws ClassCastException. Re-reading
        // spinnerAnimation keeps it pointing at the drawable now shown.
        switch (style) {
            case 1:
                spinnerView.setImageResource(R.drawable.gear_spinner);
                break;
            case 2:
                spinnerView.setImageResource(R.drawable.round_spinner);
                break;
            default:
                spinnerView.setImageResource(R.drawable.round_spinner_fade);
        }
        spinnerAnimation = (AnimationDrawable) spinnerView.getDrawable();
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }

    protected void runDismissTask()
    {
        new AsyncTask<String, Void, Long>() {

            @Override
            protected Long doInBackground(String... params) {
                // Sleeping in doInBackground delays the dismissal without blocking the UI thread;
                // onPostExecute then runs back on the UI thread.
                SystemClock.sleep(500);
                return null;
            }


            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                dismiss();
                // Resetting after dismissal makes the next show start with the spinner and Loading
                // text rather than a success or failure image.
                resetToLoading();
            }
        }.execute();
    }

    public void dismissWithCallback(String message){
        // When dismissCallback is null, no listener is set here. finishWithCallback runs the same
        // steps.
        if(dismissCallback!=null){
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissCallback.onDismissed();
                }
            });
        }
        runDismissTask();
    }

    public void finishWithCallback(String message){
        if(dismissCallback!=null){
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissCallback.onDismissed();
                }
            });
        }
        runDismissTask();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // AnimationDrawable.start has no effect before its view is attached, so the start is
        // posted to the spinner view. It runs both when the dialog gains focus and when it loses
        // it.
        spinnerView.post(new Runnable() {
            @Override
            public void run() {
                spinnerAnimation.start();
            }
        });
    }

    @Override
    public void show() {
        // Skips showing over a finishing activity and clears the cache, so the next getInstance
        // builds a fresh dialog.
        if(!((Activity) context).isFinishing()) {
            super.show();
        }else
            instance=null;
    }
}
