/*
 * Shows a spinner screen that, one second after creation, asks the SDK's ads component to show an
 * ad and finishes itself once that request reports done or returns no handle. It only proceeds
 * when started for a result; without a calling activity it finishes at once. On destroy, the
 * handle from the ad request is called and any pending delayed request is cancelled, so a
 * recreated screen waits its own second before requesting again. Back presses are ignored, so the
 * user cannot leave the screen during the wait.
 */
package com.norrara.sdk.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.norrara.sdk.SDK;
import com.norrara.sdk.SDKCallback;
import com.norrara.sdk.android.R;
import com.norrara.sdk.log.LogF;
import com.norrara.sdk.utils.AppTag;

public class LoadingScreenActivity extends Activity {

    private static final String TAG = AppTag.getAppTag();

    /**
     * Guards closeActivity so that finish runs at most once, even if onDone and the null-handle
     * branch both reach it (for example, when onDone fires during reallyShowAd and null is then
     * returned).
     */
    private boolean closed = false;
    /**
     * Counts recreations: each save writes the current value plus one, and onCreate reads it back,
     * so after two rotations it reads 2. It is only logged.
     */
    private int startCount = 0;
    private AlreadyGotClosed alreadyGotClosed;
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogF.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // getCallingActivity is non-null only when this screen was started for a result; the check
        // also keeps the log calls below from dereferencing null.
        if (getCallingActivity() == null) {
            LogF.w(TAG, "Calling Activity is null, close Loading Indicator");
            finish();
            return;
        }

        if (savedInstanceState != null) {
            startCount = savedInstanceState.getInt("StartCount");
        } else {
            startCount = 0;
        }

        LogF.i(TAG, "CallingClass Activity " + getCallingActivity().getClassName());
        LogF.i(TAG, "CallingClass Activity " + getCallingActivity().toString());
        LogF.i(TAG, "CallingClass Activity " + getCallingActivity().getPackageName());
        LogF.i(TAG, "StartCount " + startCount);

        this.setContentView(R.layout.loading_screen);
        findViewById(R.id.mainSpinner1).setVisibility(View.VISIBLE);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                closed = false;
                alreadyGotClosed = SDK.getInstance().getAds().reallyShowAd(new SDKCallback() {
                    @Override
                    public void onDone(String msg) {
                        closeActivity();
                    }
                });

                // A null handle closes the screen at once rather than leaving it to wait on
                // onDone.
                if (alreadyGotClosed == null) {
                    closeActivity();
                }
            }
        }, 1000);
    }

    private void closeActivity() {
        LogF.i(TAG, "close Activity Loading Screen");
        LogF.i(TAG, "isFinishing " + isFinishing());
        LogF.i(TAG, "isDestroyed " + isDestroyed());
        // Skipping when the screen is already finishing or destroyed stops a late onDone from
        // acting on a screen that is going away.
        if (!closed && !isFinishing() && !isDestroyed()) {
            closed = true;

            LogF.i(TAG, "Activity Loading Screen FINISH");
            View ls = findViewById(R.id.mainSpinner1);
            if (ls != null) {
                ls.setVisibility(View.INVISIBLE);
            }
            finish();
        }
    }

    @Override
    protected void onResume () {
        LogF.i(TAG, "onResume");

        super.onResume();

    }

    @Override
    protected void onPause () {
        LogF.i(TAG, "onPause");

        super.onPause();
    }

    @Override
    protected void onStop() {
        LogF.i(TAG, "onStop");

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogF.i(TAG, "onSaveInstanceState");

        outState.putInt("StartCount", startCount + 1);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogF.i(TAG, "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy () {
        LogF.i(TAG, "Destroying Loading Indicator");

        // Called whether the screen finished itself or the system destroyed it, so the ad side is
        // told in both cases.
        if (alreadyGotClosed != null) {
            alreadyGotClosed.call();
        }
        // A screen gone before its second was up requests no ad; a recreated one requests its own.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }


    /**
     * Left empty so the back button cannot dismiss the screen before the ad flow finishes.
     */
    @Override
    public void onBackPressed () {
        // do nothing
    }

}
