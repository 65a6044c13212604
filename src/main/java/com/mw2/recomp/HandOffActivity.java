/*
 * Reads a target process id from the launching intent and hands it, with a deadline and a shared
 * result flag, to LaunchWaiter running on the main thread.
 */
package com.mw2.recomp;

import R.LaunchWaiter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Ref;

public final class HandOffActivity extends AppCompatActivity {
    public final Handler handler;
    {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int targetPid = intent.getIntExtra("process", 0);
        // The uptime clock gives a deadline three seconds from now that does not move with
        // wall-clock changes. A missing extra gives a pid of 0.
        long deadline = SystemClock.uptimeMillis() + 3000L;
        Ref.BooleanRef success = new Ref.BooleanRef();
        handler.post(new LaunchWaiter(targetPid, success, deadline, this));
    }

    @Override
    public final void onDestroy() {
        // Drops any pending LaunchWaiter posts so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
