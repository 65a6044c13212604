/*
 * Checks that Robolectric's application is MW2Application and that it logged "app: process
 * started" to launcher.log, then that running onCreate again with "wanted" set in the game-build
 * preferences sets LaunchMode.flag.
 */
package com.mw2.recomp;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import R.LaunchMode;

/** J1: the process start, as Robolectric starts the manifest's application (its crash handler: LogsTest). */
public class MW2ApplicationTest extends Screens {
    @Test
    public void startIsLoggedAndLoadsTheWantedBuild() throws Exception {
        assertTrue(app instanceof MW2Application);
        assertTrue(read(new File(app.getFilesDir(), "launcher.log")).contains("app: process started"));
        app.getSharedPreferences("game-build", 0).edit().putBoolean("wanted", true).commit();
        app.onCreate();
        assertTrue(LaunchMode.flag);
    }
}
