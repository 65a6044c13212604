/*
 * Tests that GameStatus.getStatus works out the setup step from files and prefs alone.
 * installAndBuild writes a disc image and a game folder with default_mp.xex, checks for BUILD,
 * then marks the libraries built. The tests then set setupFinished or a second disc path to move
 * the step forward or back.
 */
package R;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.mw2.recomp.Screens;

import core.SetupStage;

/** The setup step, read from the files install and build leave. */
public class GameStatusTest extends Screens {
    private final GamePrefs prefs = new GamePrefs(app);

    /** A disc image, the game installed from it, and the game libraries built for it. */
    private File installAndBuild() throws Exception {
        File disc = new File(app.getCacheDir(), "mw2.iso");
        Files.write(disc.toPath(), new byte[2048]);
        prefs.setDiscImage(disc.getAbsolutePath());
        File game = new File(app.getFilesDir(), "game");
        game.mkdirs();
        Files.write(new File(game, "default_mp.xex").toPath(), new byte[12288]);
        prefs.setGameDirectory(game.getAbsolutePath());
        assertEquals(SetupStage.BUILD, GameStatus.getStatus(app));
        buildDone();
        return disc;
    }

    @Test
    public void eachStepEndsWhenItsFilesAreThere() throws Exception {
        assertEquals(SetupStage.DISC, GameStatus.getStatus(app));
        installAndBuild();
        // With the libraries built and setupFinished unset, the step stops at DLC.
        assertEquals(SetupStage.DLC, GameStatus.getStatus(app));
        prefs.getPrefs().edit().putBoolean("setupFinished", true).commit();
        assertEquals(SetupStage.DONE, GameStatus.getStatus(app));
        assertEquals(3, GameStatus.getStageIndex(SetupStage.DONE));
    }

    @Test
    public void aSavedDiscThatIsGoneSendsSetupBackToItsStep() throws Exception {
        File disc = installAndBuild();
        prefs.getPrefs().edit().putBoolean("setupFinished", true).commit();
        prefs.setInstallDiscImage(new File(app.getCacheDir(), "disc2.iso").getAbsolutePath());
        // The second disc path points at a file that was never written, so setup goes back to
        // SECOND_DISC; deleting the first disc sends it further back, to DISC.
        assertEquals(SetupStage.SECOND_DISC, GameStatus.getStatus(app));
        disc.delete();
        assertEquals(SetupStage.DISC, GameStatus.getStatus(app));
        assertEquals(disc.getAbsolutePath(), GameStatus.findMissingImage(app));
    }
}
