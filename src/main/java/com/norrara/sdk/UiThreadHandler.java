package com.norrara.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Runs user notices on the main looper. Message 0 tells the user that the SDK runs in test mode.
 */
public class UiThreadHandler extends Handler {
    private Context context;

    public UiThreadHandler(Context context) {
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            Toast.makeText(context, "Norrara SDK is running in test mode", Toast.LENGTH_LONG).show();
        }
    }
}
