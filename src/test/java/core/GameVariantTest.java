package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mw2.recomp.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class GameVariantTest {
    @Test
    public void eachVariantLoadsTheLibraryItsBuildLinks() {
        // R/GameBuilder.kt links lib<id>game.so; NativeBridge.load passes libraryName to System.loadLibrary.
        for (GameVariant variant : GameVariant.values()) {
            assertEquals("lib" + variant.id + "game.so", System.mapLibraryName(variant.libraryName));
        }
    }

    @Test
    public void startGameLeavesTheRunRequestTheGameScreenReads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameVariant.startGame(activity, GameVariant.MULTIPLAYER, "", "");
        GameVariant.startGame(activity, GameVariant.CAMPAIGN, "so_bridge", "");
        File request = new File(activity.getFilesDir(), "run_request.txt");
        assertEquals(Arrays.asList("CAMPAIGN", "so_bridge", ""), Files.readAllLines(request.toPath()));
        assertFalse(new File(activity.getFilesDir(), "run_request.txt.part").exists());
        assertEquals(GameVariant.CAMPAIGN, FileScanner.resolveVariant(activity).getFirst());
        shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
