/*
 * Tests GamePrefs' range rules and graphics presets against real SharedPreferences. Raw values are
 * written past the setters with commit, so only the getters can bring them back into range.
 */
package R;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.mw2.recomp.Screens;

public class GamePrefsTest extends Screens {
    private final GamePrefs prefs = new GamePrefs(app);

    @Test
    public void valuesOutOfRangeReadBackInRange() {
        prefs.getPrefs().edit().putInt("fov", 200).putInt("botSkill", -3).putInt("detailBias", 3)
                .putString("networkMode", "pigeon").commit();
        assertEquals(110, prefs.getFov());
        assertEquals(0, prefs.getBotSkill());
        assertEquals(1, prefs.getDetailBias());
        assertEquals("online", prefs.getNetworkMode());
        // Setting through the setters gives the same result: 99 bots read back as MAX_BOT_COUNT,
        // and an fps limit of 10 as 30.
        prefs.setBotCount(99);
        assertEquals(GamePrefs.MAX_BOT_COUNT, prefs.getBotCount());
        prefs.setFpsLimit(10);
        assertEquals(30, prefs.getFpsLimit());
    }

    @Test
    public void aManualChangeIsCustomAndComesBackAfterAPreset() {
        prefs.setSunShadows(2);
        prefs.setRenderScale(3);
        assertEquals("custom", prefs.getPresetName());
        prefs.applyGraphicsPreset(0);
        assertEquals(0, prefs.getSunShadows());
        assertEquals(1, prefs.getRenderScale());
        // Preset 4 brings back the manual values 2 and 3, so the custom settings survive a preset
        // chosen in between.
        prefs.applyGraphicsPreset(4);
        assertEquals(2, prefs.getSunShadows());
        assertEquals(3, prefs.getRenderScale());
    }
}
