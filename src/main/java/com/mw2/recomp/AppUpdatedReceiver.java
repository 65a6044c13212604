/*
 * Handles the broadcast sent when this app's own package is replaced and ignores every other
 * action. It writes stopped=false to the "game-build" preferences, then hands the rest of the work
 * to a new "game-update" thread.
 */
package com.mw2.recomp;

import core.PerfHealthAction;
import core.ReceiverTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import kotlin.concurrent.ThreadsKt;

public final class AppUpdatedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            // After an app update, clear the stopped flag and resume the game update in the background.
            String str = "game-build";
            context.getSharedPreferences(str, 0).edit().putBoolean("stopped", false).apply();
            // goAsync keeps the broadcast open after onReceive returns. Its PendingResult goes
            // into the ReceiverTask that is wrapped for the thread.
            android.content.BroadcastReceiver.PendingResult pendingResult = goAsync();
            ReceiverTask task = new ReceiverTask(0, pendingResult);
            Context applicationContext = context.getApplicationContext();
            // Kotlin thread arguments: start at once, not a daemon, default class loader, default
            // priority (-1).
            ThreadsKt.thread(true, false, null, "game-update", -1, new PerfHealthAction(applicationContext, 9, task));
        }
    }
}
