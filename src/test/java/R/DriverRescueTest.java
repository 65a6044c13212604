/*
 * Tests the home screen's offer after repeated crashes in the chosen driver. The @Before method
 * leaves two recorded runs and a game.log whose backtraces both end in the driver's library. home
 * starts MainActivity and waits for its driver-auto thread, and offer checks the dialog's text.
 * Pressing the negative button must keep the choice and hide the offer on the next start. Pressing
 * the positive button must record a failure verdict and move the game to the system driver.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mw2.recomp.MainActivity;
import com.mw2.recomp.Screens;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J15: the home screen's rescue offer after the game crashed in the chosen driver. */
public class DriverRescueTest extends Screens {
    /** Runs of the game process, long gone (no process has such an id). */
    private static final int FIRST = Integer.MAX_VALUE - 2, SECOND = Integer.MAX_VALUE - 1;

    private GamePrefs prefs;

    /**
     * The state two runs of the game left: the chosen driver package, the runs recorded at their
     * start and files/game.log, in which each run ends in a fault inside the driver's library.
     */
    @Before
    public void twoRunsFailedInTheDriver() throws Exception {
        // The folder's name is the same key the DriverRun entries and the verdict map use.
        File dir = new File(app.getFilesDir(), "drivers/turnip");
        write(new File(dir, "meta.json"), "{\"name\": \"Turnip\", \"libraryName\": \"vulkan.turnip.so\", \"driverVersion\": \"24.1\"}");
        Files.write(new File(dir, "vulkan.turnip.so").toPath(), new byte[]{0x7f, 'E', 'L', 'F', 2});
        prefs = new GamePrefs(app);
        prefs.setDriverDirectory(dir.getAbsolutePath());
        prefs.setDriverLibrary("vulkan.turnip.so");
        // Set so that the switching test can see the rescue clear it, while keeping the driver
        // leaves it set.
        prefs.setDriverChoiceMade(true);
        ArrayList runs = new ArrayList();
        // Two runs with the same driver key; the offer's text below expects both to count as
        // failures in the driver.
        runs.add(new DriverRun(FIRST, "turnip", false));
        runs.add(new DriverRun(SECOND, "turnip", false));
        prefs.setDriverRuns(runs);
        write(new File(app.getFilesDir(), "game.log"), run(FIRST, dir) + run(SECOND, dir));
    }

    private static String run(int pid, File driver) {
        // Each block starts with the pid its DriverRun recorded, and its #00 frame names the
        // library inside the given driver folder.
        return "===== new run, pid " + pid + " =====\n"
                + "step: vulkan-device (creating the device)\n"
                + "---- guest fault: SIGSEGV at 0x0000000000000018\n"
                + "last step: vulkan-device\n"
                + "fault backtrace\n"
                + "#00 pc 000000000012a4f0 " + driver + "/vulkan.turnip.so\n"
                + "#01 pc 0000000000041c08 /data/app/lib/arm64/libmpgame.so\n"
                + "--------\n";
    }

    /** The home screen as the launcher starts it, once its driver check has reported. */
    private MainActivity home() throws InterruptedException {
        MainActivity home = startMain().get();
        // The offer is looked at only after the driver-auto thread has been joined.
        join("driver-auto");
        return home;
    }

    private AlertDialog offer(MainActivity home) {
        // pendingDialog is cast without a null check, so a missing offer fails on isShowing.
        AlertDialog dialog = (AlertDialog) home.pendingDialog;
        assertTrue(dialog.isShowing());
        // The expected summary counts the two logged runs, and the third argument is the system
        // driver's name.
        assertEquals(app.getString(com.mw2.recomp.R.string.driver_rescue_message, "Turnip",
                "the last 2 runs failed: 2 in the driver, 0 before any picture", app.getString(com.mw2.recomp.R.string.driver_system)),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void keepingTheDriverIsStoredAndNotAskedAgain() throws Exception {
        offer(home()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Prefs are read only after the driver-rescue thread has been joined.
        join("driver-rescue");

        // The kept answer begins with the driver key and the driverVersion from meta.json, each
        // followed by "|"; the rest is not checked.
        assertTrue(prefs.getPrefs().getString("driverRescueKept", ""), prefs.getPrefs().getString("driverRescueKept", "").startsWith("turnip|24.1|"));
        assertTrue(prefs.isDriverChoiceMade());
        // A second start finds the kept answer and opens no offer.
        assertNull(home().pendingDialog);
    }

    @Test
    public void switchingMarksTheDriverFailedAndMovesTheGameToTheRecommendedOne() throws Exception {
        MainActivity home = home();
        offer(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        join("driver-rescue");
        // Switching ends in another driver-auto run, which is joined before the notice is read.
        join("driver-auto");
        String system = app.getString(com.mw2.recomp.R.string.driver_system);
        assertEquals(app.getString(com.mw2.recomp.R.string.driver_applied, system), message());
        assertTrue(home.footer.getText().toString(), home.footer.getText().toString().contains("driver " + system));
        // The latest dialog is kept to show that a further start of the home screen opens no new
        // one.
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        home();
        assertSame(notice, ShadowDialog.getLatestDialog());

        assertFalse(prefs.isDriverChoiceMade());
        assertTrue(String.valueOf(prefs.getDriverVerdicts().get("turnip")),
                String.valueOf(prefs.getDriverVerdicts().get("turnip")).startsWith("fail: the last 2 runs failed"));
        assertEquals("", prefs.getPrefs().getString("driverRescueKept", ""));
        // An empty directory and "system" as the pick put the game on the system driver, and the
        // native side reports the same.
        assertEquals("", prefs.getDriverDirectory());
        assertEquals("system", prefs.getDriverPicked());
        assertEquals("the system driver", com.mw2.recomp.NativeBridge.INSTANCE.nativeDriverDescription());
    }
}
