package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mw2.recomp.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15: the home screen's rescue offer after the game crashed in the chosen driver. */
@RunWith(RobolectricTestRunner.class)
public class DriverRescueTest {
    /** Runs of the game process, long gone (no process has such an id). */
    private static final int FIRST = Integer.MAX_VALUE - 2, SECOND = Integer.MAX_VALUE - 1;

    private final Application app = RuntimeEnvironment.getApplication();
    private GamePrefs prefs;

    /**
     * The device: activities on a display, a Vulkan GPU, and the state two runs of the game left:
     * the chosen driver package, the runs recorded at their start and files/game.log, in which
     * each run ends in a fault inside the driver's library.
     */
    @Before
    public void device() throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        standin.StandInUrls.offline(); // no network in a run
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        vulkan.version = 0x401000;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(vulkan);

        File dir = new File(app.getFilesDir(), "drivers/turnip");
        dir.mkdirs();
        Files.write(new File(dir, "meta.json").toPath(), ("{\"name\": \"Turnip\", \"libraryName\": \"vulkan.turnip.so\","
                + " \"driverVersion\": \"24.1\"}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "vulkan.turnip.so").toPath(), new byte[]{0x7f, 'E', 'L', 'F', 2});
        prefs = new GamePrefs(app);
        prefs.setDriverDirectory(dir.getAbsolutePath());
        prefs.setDriverLibrary("vulkan.turnip.so");
        prefs.setDriverChoiceMade(true);
        ArrayList runs = new ArrayList();
        runs.add(new DriverRun(FIRST, "turnip", false));
        runs.add(new DriverRun(SECOND, "turnip", false));
        prefs.setDriverRuns(runs);
        Files.write(new File(app.getFilesDir(), "game.log").toPath(), (run(FIRST, dir) + run(SECOND, dir)).getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void done() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    private static String run(int pid, File driver) {
        return "===== new run, pid " + pid + " =====\n"
                + "step: vulkan-device (creating the device)\n"
                + "---- guest fault: SIGSEGV at 0x0000000000000018\n"
                + "last step: vulkan-device\n"
                + "fault backtrace\n"
                + "#00 pc 000000000012a4f0 " + driver + "/vulkan.turnip.so\n"
                + "#01 pc 0000000000041c08 /data/app/lib/arm64/libmpgame.so\n"
                + "--------\n";
    }

    private static void join(String name) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name)) {
                thread.join(10_000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen as the launcher starts it, once its driver check has reported. */
    private MainActivity home() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        join("driver-auto");
        return home;
    }

    private AlertDialog offer(MainActivity home) {
        AlertDialog dialog = (AlertDialog) home.pendingDialog;
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals(app.getString(com.mw2.recomp.R.string.driver_rescue_message, "Turnip",
                "the last 2 runs failed: 2 in the driver, 0 before any picture", app.getString(com.mw2.recomp.R.string.driver_system)), message);
        return dialog;
    }

    @Test
    public void keepingTheDriverIsStoredAndNotAskedAgain() throws Exception {
        AlertDialog dialog = offer(home());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        join("driver-rescue");

        assertTrue(prefs.getPrefs().getString("driverRescueKept", ""), prefs.getPrefs().getString("driverRescueKept", "").startsWith("turnip|24.1|"));
        assertTrue(prefs.isDriverChoiceMade());
        assertNull(home().pendingDialog);
    }

    @Test
    public void switchingMarksTheDriverFailedAndMovesTheGameToTheRecommendedOne() throws Exception {
        AlertDialog dialog = offer(home());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        join("driver-rescue");
        join("driver-auto");

        assertFalse(prefs.isDriverChoiceMade());
        assertTrue(String.valueOf(prefs.getDriverVerdicts().get("turnip")),
                String.valueOf(prefs.getDriverVerdicts().get("turnip")).startsWith("fail: the last 2 runs failed"));
        assertEquals("", prefs.getPrefs().getString("driverRescueKept", ""));
        assertEquals("", prefs.getDriverDirectory());
        assertEquals("system", prefs.getDriverPicked());
        assertEquals("the system driver", com.mw2.recomp.NativeBridge.INSTANCE.nativeDriverDescription());
    }
}
