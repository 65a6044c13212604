/*
 * A ShadowProvider whose reset, run between tests, clears ShadowNativeBridge, but only when
 * NativeBridge has been loaded. It names no packages and no shadows of its own, so its reset is
 * all it adds.
 */
package com.mw2.recomp.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Robolectric calls the resetters of its own shadows after each test; this does the same for the
 * engine stand-in, so each test starts as a new process: no library loaded, no engine state.
 */
public class EngineReset implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
        if (tracker.isClassLoaded("com.mw2.recomp.NativeBridge")) {
            ShadowNativeBridge.reset();
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
