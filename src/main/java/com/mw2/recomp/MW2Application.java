package com.mw2.recomp;

import core.CrashHandler;
import core.DebugLog;
import R.LaunchMode;

import android.app.Application;

/** Installs a crash handler in front of the previous default one at process start. */
public final class MW2Application extends Application {

    @Override public final void onCreate() {
        super.onCreate();
        // The old handler is read before it is replaced, so the crash handler is given the one it
        // sits in front of.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, previous));
        DebugLog.log(this, "app: process started");
        // LaunchMode is initialized once at process start, before any screen reads it.
        LaunchMode.initialize(this);
    }
}
