package com.mw2.recomp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import R.LaunchMode;

/** J1: the process start, as Robolectric starts the manifest's application. */
@RunWith(RobolectricTestRunner.class)
public class MW2ApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), "UTF-8");
    }

    @Test
    public void startIsLogged() throws Exception {
        assertTrue(app instanceof MW2Application);
        assertTrue(read("launcher.log").contains("app: process started"));
    }

    @Test
    public void uncaughtExceptionIsRecordedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
            app.onCreate();
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertTrue(read("last-crash-launcher.txt").contains("java.lang.RuntimeException: boom"));
            assertSame(boom, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void startLoadsTheWantedBuild() {
        app.getSharedPreferences("game-build", 0).edit().putBoolean("wanted", true).commit();
        app.onCreate();
        assertTrue(LaunchMode.flag);
    }
}
