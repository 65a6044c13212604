package io.avm.runtime;

import android.content.Context;

/**
 * Stand-in for io.avm.runtime.Bootstrap, a start-up hook that a repackager put into
 * MainActivity.onCreate (with the "APKVISION.ORG" toast) and that is in no package we build with.
 * It does nothing: the app's own start does not depend on it.
 */
public final class Bootstrap {
    private Bootstrap() {
    }

    public static void start(Context context) {
    }
}
