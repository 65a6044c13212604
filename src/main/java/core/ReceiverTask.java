/*
 * Packages a deferred action as a Kotlin Function0 so that Kotlin callers can hold it and run it
 * later. invoke reads kind to decide what target is and what to do with it.
 */
package core;

import android.content.BroadcastReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Work that ends a broadcast kept alive with goAsync, picked by kind: 0 finishes the broadcast
 * (AppUpdatedReceiver, once the automatic build is started or found not needed).
 */
public final class ReceiverTask implements Function0<Unit> {
    public final int kind;
    public final Object target;

    public ReceiverTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke() {
        // Only kind 0 does anything, and then target must be a PendingResult or the cast throws.
        // Every other kind does nothing and still returns Unit.
        if (kind == 0) {
            ((BroadcastReceiver.PendingResult) target).finish();
        }
        return Unit.INSTANCE;
    }
}
