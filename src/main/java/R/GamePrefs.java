/*
 * Reads and writes game, driver, network and graphics settings in the "mw2" SharedPreferences
 * file, clamping or defaulting most values as they are read. Each accessor fetches the preferences
 * again through getPrefs. Setters write with apply (asynchronous) or commit (synchronous before
 * returning). Graphics values form a GraphicsSettings, with presets 0–3 taken from DriverCatalog
 * and 4 as the custom preset. Setters of single graphics values go through beginCustomPresetEdit,
 * so any such change also marks the preset as 4. Driver runs and verdicts are stored as
 * newline-joined text and parsed back line by line with LineMapper. The three Lazy values are
 * computed once per instance, on first use, by DisplayInfo.
 */
package R;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import core.GameVariant;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GamePrefs {

    public final Context appContext;
    public final Lazy screenRefreshRate;
    public final Lazy autoFpsSteps;
    public final Lazy defaultPlayerName;

    /**
     * The application context is kept instead of the given one, so holding this object does not
     * keep an activity alive.
     */
    public GamePrefs(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context context2 = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context2, "getApplicationContext(...)");
        this.appContext = context2;
        this.screenRefreshRate = LazyKt.lazy(new DisplayInfo(this, 0));
        this.autoFpsSteps = LazyKt.lazy(new DisplayInfo(this, 1));
        this.defaultPlayerName = LazyKt.lazy(new DisplayInfo(this, 2));
    }

    public final void setChosenImage(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPrefs().edit().putString("chosenImage", value).apply();
    }

    public final SharedPreferences getPrefs() {
        // Mode 4 is Context.MODE_MULTI_PROCESS.
        SharedPreferences sharedPreferences = this.appContext.getSharedPreferences("mw2", 4);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        return sharedPreferences;
    }

    public final void setPlayerName(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Trims first, then keeps at most 15 characters, so "  Alice  " is stored as "Alice".
        getPrefs().edit().putString("playerName", StringsKt.take(StringsKt.trim(value).toString(), 15)).apply();
    }

    public final void setDriverDirectory(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPrefs().edit().putString("driverDirectory", value).apply();
    }

    public final int getBotCount() {
        // The upper bound is 11 or 17, depending on GameVariant.reducedBotLimit.
        return RangesKt.coerceIn(getPrefs().getInt("botCount", 0), 0, MAX_BOT_COUNT);
    }

    public final int getBotSkill() {
        return RangesKt.coerceIn(getPrefs().getInt("botSkill", 1), 0, 3);
    }

    public final int getGyroMode() {
        return RangesKt.coerceIn(getPrefs().getInt("gyroMode", 0), 0, 2);
    }

    public final int getTextureBudgetMB() {
        // Not clamped; 0 or any negative value makes the summary report "auto".
        return getPrefs().getInt("textureBudgetMB", 0);
    }

    public final void setDriverStreak(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // commit writes synchronously, unlike the apply used by most other setters.
        getPrefs().edit().putString("driverStreak", value).commit();
    }

    public final void flushPrefs() {
        getPrefs().edit().commit();
    }

    public final void setGameDirectory(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPrefs().edit().putString("gameDirectory", value).commit();
    }

    public final void setDriverLibrary(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPrefs().edit().putString("driverLibrary", value).apply();
    }

    public final void setDiscImage(String image) {
        getPrefs().edit().putString("discImage", image).commit();
    }

    public final String getBundledDriverSha() {
        String string = getPrefs().getString("bundledDriverSha", "");
        return string == null ? "" : string;
    }

    public final void setInstallDiscImage(String image) {
        getPrefs().edit().putString("installDiscImage", image).commit();
    }

    public final void setDriverChoiceMade(boolean done) {
        getPrefs().edit().putBoolean("driverChoiceMade", done).apply();
    }

    public final int getEffectiveFpsLimit() {
        int fpsLimit = getFpsLimit();
        // A limit of 0 (auto) falls back to the lazily computed default frame rate.
        return fpsLimit > 0 ? fpsLimit : getDefaultFps();
    }

    public final void setDriverNotice(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPrefs().edit().putString("driverNotice", value).commit();
    }

    public final void setDriverAutoKey(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPrefs().edit().putString("driverAutoKey", value).apply();
    }

    public final String getInstallDiscImage() {
        String string = getPrefs().getString("installDiscImage", "");
        return string == null ? "" : string;
    }

    public final void setDriverRuns(ArrayList runs) {
        // Only the last 8 runs are kept, one per line as formatted by LineMapper(16);
        // getDriverRuns reads them back.
        getPrefs().edit().putString("driverRuns", CollectionsKt.joinToString(CollectionsKt.takeLast(runs, 8), "\n", "", "", -1, "...", new LineMapper(16))).commit();
    }

    public final void setDriverVerdicts(Map map) {
        // LineMapper(20) formats each entry as one line, and getDriverVerdicts must parse that
        // same format with LineMapper(19).
        getPrefs().edit().putString("driverVerdicts", CollectionsKt.joinToString(map.entrySet(), "\n", "", "", -1, "...", new LineMapper(20))).commit();
    }

    public final GraphicsSettings currentGraphicsSettings() {
        // Resolution is stored as a fraction but compared as a whole percent: 0.7 becomes 70. An
        // auto FPS cap becomes 0.
        return new GraphicsSettings(Math.round(getResolutionScale() * 100.0f), isFpsAuto() ? 0 : getEffectiveFpsLimit(), getSunShadows(), getRenderScale(), getSceneMode());
    }

    public final String getGameDirectory() {
        String string = getPrefs().getString("gameDirectory", "");
        return string == null ? "" : string;
    }

    public final int getGraphicsPreset() {
        Integer num;
        int i = getPrefs().getInt("graphicsPreset", -1);
        // A stored id from 0 to 4 is trusted as is; -1 (never stored) or any other value triggers
        // the match below.
        if (i >= 0 && i < 5) {
            return i;
        }
        // No stored preset: match the current values against the built-in presets
        GraphicsSettings currentGraphicsSettings = currentGraphicsSettings();
        Iterator it = CollectionsKt.listOf(new Integer[]{0, 1, 2, 3}).iterator();
        while (true) {
            if (it.hasNext()) {
                int intValue = ((Number) it.next()).intValue();
                GraphicsSettings preset = DriverCatalog.presetSettings(intValue);
                if (Intrinsics.areEqual(preset, currentGraphicsSettings)) {
                    num = Integer.valueOf(intValue);
                    break;
                }
            } else {
                num = null;
                break;
            }
        }
        // 4 is the custom preset, chosen when none of presets 0–3 equals the current values.
        return num != null ? num.intValue() : 4;
    }

    public final int getRenderScale() {
        return RangesKt.coerceIn(getPrefs().getInt("renderScale", 1), 1, 3);
    }

    public final float getResolutionScale() {
        float f = getPrefs().getFloat("resolutionScale", 0.0f);
        // A missing or non-positive scale reads as 0.7, that is 70% in currentGraphicsSettings.
        return f <= 0.0f ? 0.7f : f;
    }

    public final int getSceneMode() {
        return RangesKt.coerceIn(getPrefs().getInt("scene", 0), 0, 2);
    }

    public final int getSharpening() {
        return RangesKt.coerceIn(getPrefs().getInt("sharpening", 0), 0, 100);
    }

    public final int getSunShadows() {
        return RangesKt.coerceIn(getPrefs().getInt("sunShadows", 0), 0, 2);
    }

    public final void setSunShadows(int value) {
        beginCustomPresetEdit().putInt("sunShadows", RangesKt.coerceIn(value, 0, 2)).apply();
    }

    public final ArrayList getDriverReport() {
        String string = getPrefs().getString("driverChecks", "");
        Sequence lines = StringsKt.lineSequence(string != null ? string : "");
        // Lines kept by LineMapper(17) are converted by LineMapper(18). The verdict lines built
        // below come after these check lines.
        Sequence filteredLines = SequencesKt.filter(lines, new LineMapper(17));
        List checks = SequencesKt.toList(SequencesKt.map(filteredLines, new LineMapper(18)));
        Map<String, String> driverVerdicts = getDriverVerdicts();
        ArrayList arrayList = new ArrayList(driverVerdicts.size());
        for (Map.Entry<String, String> entry : driverVerdicts.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            arrayList.add("driver result " + key + ": " + value);
        }
        // For example, verdict {"a"="ok"} adds the line "driver result a: ok".
        return (ArrayList) CollectionsKt.plus(checks, arrayList);
    }

    public final void setRenderScale(int scale) {
        beginCustomPresetEdit().putInt("renderScale", RangesKt.coerceIn(scale, 1, 3)).apply();
    }

    public final String getDiscImage() {
        String string = getPrefs().getString("discImage", "");
        return string == null ? "" : string;
    }

    public final void setFpsLimit(int fps) {
        int intValue = ((Number) CollectionsKt.first(fpsLimitOptions)).intValue();
        // Anything below the smallest option (30) is raised to 30. For example, 20 becomes 30, and
        // so does 0, so auto cannot be chosen here.
        if (fps < intValue) {
            fps = intValue;
        }
        // Setting fpsCapFollowsScreen stops the one-time reset in getFpsLimit from dropping this
        // value.
        beginCustomPresetEdit().putInt("fpsLimit", fps).putBoolean("fpsCapFollowsScreen", true).apply();
    }

    public final String getConnectionMode() {
        // getNetworkMode has already reduced the value to one of "online", "lan" or "off".
        String networkMode = getNetworkMode();
        if (networkMode.equals("off")) {
            return "none";
        }
        if (!networkMode.equals("lan")) {
            SharedPreferences prefs = getPrefs();
            String string = prefs.getString("relayAddress", "relay.example:3074");
            if (string == null) {
                string = "relay.example:3074";
            }
            // Online with a relay address uses the server; a blank address falls back to LAN
            if (!StringsKt.isBlank(string)) {
                return "server";
            }
        }
        return "lan";
    }

    public final int getAimWhenFiringDelay() {
        return RangesKt.coerceIn(getPrefs().getInt("aimWhenFiringDelay", 200), 0, 500);
    }

    public final List getDriverRuns() {
        String string = getPrefs().getString("driverRuns", "");
        // Same line filter as the other lists; LineMapper(15) turns each kept line into a run
        // entry.
        return SequencesKt.toList(SequencesKt.map(SequencesKt.filter(StringsKt.lineSequence(string != null ? string : ""), new LineMapper(17)), new LineMapper(15)));
    }

    public final int getDefaultFps() {
        return ((Number) this.screenRefreshRate.getValue()).intValue();
    }

    public final int getDetailBias() {
        int i = getPrefs().getInt("detailBias", 1);
        // Only 1, 2 or 4 are accepted; any other stored value reads as 1.
        return ArraysKt.contains(detailBiasValues, i) ? i : 1;
    }

    public final int getFov() {
        // Stored values outside 60–110 are clamped, for example 130 reads as 110.
        return RangesKt.coerceIn(getPrefs().getInt("fov", 85), 60, 110);
    }

    public final int getFpsLimit() {
        SharedPreferences prefs = getPrefs();
        int i = 0;
        // One-time reset: a previously saved cap is dropped so it starts at the screen's rate
        if (!prefs.getBoolean("fpsCapFollowsScreen", false)) {
            // This write is asynchronous, but the read below only sees the removed key because the
            // in-memory map is updated at once.
            getPrefs().edit().putBoolean("fpsCapFollowsScreen", true).remove("fpsLimit").remove("prefer60Hz").apply();
            Log.i("mw2", "prefs: the saved FPS cap was dropped once; it now starts at the screen's " + getDefaultFps());
        }
        int i2 = getPrefs().getInt("fpsLimit", 0);
        // Stored caps below 30, including the 0 returned when the key is missing, read as 0, which
        // isFpsAuto treats as auto.
        if (i2 >= ((Number) CollectionsKt.first(fpsLimitOptions)).intValue()) {
            i = i2;
        }
        return i;
    }

    public final String getDriverDirectory() {
        String string = getPrefs().getString("driverDirectory", "");
        return string == null ? "" : string;
    }

    /**
     * The folder of the driver the game starts on: the chosen folder while it still holds a driver
     * package, else "" (the system driver, as DriverCatalog does when the folder is gone).
     */
    public final String getResolvedDriverPath() {
        String directory = getDriverDirectory();
        // An empty setting returns early, so readDriverMeta is only asked about a real path.
        if (directory.length() == 0 || app.backdrop.DriverInstaller.readDriverMeta(new File(directory)) == null) {
            return "";
        }
        return new File(directory).getAbsolutePath();
    }

    public final String getDriverPicked() {
        String string = getPrefs().getString("driverPicked", "");
        return string == null ? "" : string;
    }

    public final void setDriverPicked(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        getPrefs().edit().putString("driverPicked", value).apply();
    }

    public final String getDriverLibrary() {
        String string = getPrefs().getString("driverLibrary", "");
        return string == null ? "" : string;
    }

    /**
     * Lists the options up to the screen's rate, plus the current cap if one is set, deduplicated
     * and sorted. For example, a 90 rate with cap 120 gives [30, 60, 90, 120].
     */
    public final List getFpsOptions() {
        ArrayList arrayList = new ArrayList();
        for (Object obj : fpsLimitOptions) {
            if (((Number) obj).intValue() <= getDefaultFps()) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : CollectionsKt.listOf(getFpsLimit())) {
            if (((Number) obj).intValue() > 0) {
                arrayList2.add(obj);
            }
        }
        return CollectionsKt.sorted(CollectionsKt.distinct(CollectionsKt.plus(arrayList, arrayList2)));
    }

    public final String getNetworkMode() {
        SharedPreferences prefs = getPrefs();
        String string = prefs.getString("networkMode", "online");
        if (string == null) {
            string = "online";
        }
        String str = string;
        // An unknown stored string reads as "online", the same as a missing one.
        return networkModes.contains(str) ? str : "online";
    }

    public final String getPlayerName() {
        SharedPreferences prefs = getPrefs();
        String string = prefs.getString("playerName", "");
        if (string == null) {
            string = "";
        }
        String obj = StringsKt.trim(string).toString();
        // A blank stored name reads as the lazily computed default name.
        return obj.length() == 0 ? (String) this.defaultPlayerName.getValue() : obj;
    }

    public final void setBotCount(int count) {
        getPrefs().edit().putInt("botCount", RangesKt.coerceIn(count, 0, MAX_BOT_COUNT)).apply();
    }

    public final ArrayList getSettingsSummary() {
        String preset = "preset ".concat(getPresetName());
        // The label arrays are indexed by getSceneMode and getSunShadows, which clamp to 0–2, so
        // the index stays in range.
        String display = "resolution " + ((int) (getResolutionScale() * 100)) + "%, internal multiplier " + getRenderScale() + "x, 3D scene " + (new String[]{"follows the load", "whole (chosen)", "at 70% (chosen)"})[getSceneMode()] + ", sharpening " + getSharpening() + "%, multisampling " + (getPrefs().getBoolean("multisampling", false) ? "on" : "off") + ", fill " + (getPrefs().getBoolean("fillScreen", false) ? "on" : "off");
        String fps = "FPS limit " + (isFpsAuto() ? "auto (starts at " + getEffectiveFpsLimit() + ", may go to one of " + CollectionsKt.joinToString((List) this.autoFpsSteps.getValue(), "/", "", "", -1, "...", null) + ")" : getEffectiveFpsLimit() + " (chosen)") + ", sun shadows " + (new String[]{"auto (measured)", "on (chosen)", "off (chosen)"})[getSunShadows()] + ", field of view " + getFov();
        String memory = "texture memory " + (getTextureBudgetMB() > 0 ? getTextureBudgetMB() + " MB (chosen)" : "auto") + ", shaders " + (getPrefs().getBoolean("prewarmAllShaders", false) ? "all compiled at the start" : "compiled as play goes") + (getPrefs().getBoolean("asyncPipelines", true) ? ", in the background" : ", at the draw") + (GameVariant.detailBiasSupported ? ", detail at distance " + getDetailBias() : "");
        String driverName = getDriverDirectory().length() == 0 ? "the system's" : new File(getDriverDirectory()).getName();
        String driverSuffix = " (chosen)";
        // When the app picked the driver, the suffix names its pick if one is recorded, e.g. "
        // (the app's choice: x)".
        if (!isDriverChoiceMade()) {
            String driverPicked = getDriverPicked();
            driverSuffix = " (the app's choice" + (driverPicked.length() != 0 ? ": " + driverPicked + ")" : ")");
        }
        // The five fixed lines come first, followed by every line of the driver report.
        return (ArrayList) CollectionsKt.plus(CollectionsKt.listOf(new String[]{preset, display, fps, memory, "driver " + driverName + driverSuffix}), getDriverReport());
    }

    public final boolean isDriverChoiceMade() {
        return getPrefs().getBoolean("driverChoiceMade", false);
    }

    public final boolean isFpsAuto() {
        return getFpsLimit() == 0;
    }

    public final void applyGraphicsPreset(int i) {
        GraphicsSettings settings;
        int graphicsPreset = getGraphicsPreset();
        // Choosing custom while already on custom would change nothing, so nothing is written.
        if (graphicsPreset == i && i == 4) {
            return;
        }
        // Every change below is staged in this one editor and written by the single apply at the
        // end.
        SharedPreferences.Editor putInt = getPrefs().edit().putInt("graphicsPreset", i);
        // Leaving the custom preset keeps its values so they can be restored later
        if (graphicsPreset == 4) {
            GraphicsSettings currentGraphicsSettings = currentGraphicsSettings();
            putInt.putString("graphicsCustom", CollectionsKt.joinToString(CollectionsKt.listOf(new Integer[]{Integer.valueOf(currentGraphicsSettings.resolution), Integer.valueOf(currentGraphicsSettings.fpsLimit), Integer.valueOf(currentGraphicsSettings.sunShadows), Integer.valueOf(currentGraphicsSettings.renderScale), Integer.valueOf(currentGraphicsSettings.scene)}), ",", "", "", -1, "...", null));
        }
        // The snapshot above and this restore never happen in the same call, because the early
        // return covers the custom-to-custom case. This branch therefore reads the snapshot
        // already saved in the preferences.
        if (i == 4) {
            String string = getPrefs().getString("graphicsCustom", "");
            Iterable parts = StringsKt.split(string == null ? "" : string, new char[]{','}, false, 0);
            ArrayList arrayList = new ArrayList();
            Iterator it = parts.iterator();
            while (it.hasNext()) {
                Integer parsed = StringsKt.toIntOrNull((String) it.next());
                if (parsed != null) {
                    arrayList.add(parsed);
                }
            }
            // Restores only a complete snapshot. For example, "70,60,0,1,0" gives
            // GraphicsSettings(70, 60, 0, 1, 0). Missing or malformed text only records the preset
            // id.
            if (arrayList.size() == 5) {
                settings = new GraphicsSettings(((Number) arrayList.get(0)).intValue(), ((Number) arrayList.get(1)).intValue(), ((Number) arrayList.get(2)).intValue(), ((Number) arrayList.get(3)).intValue(), ((Number) arrayList.get(4)).intValue());
            } else {
                settings = null;
            }
        } else {
            settings = DriverCatalog.presetSettings(i);
        }
        if (settings != null) {
            putGraphicsSettings(putInt, settings);
        }
        putInt.apply();
    }

    /**
     * Only stages values; the caller must apply or commit the editor.
     */
    public static void putGraphicsSettings(SharedPreferences.Editor editor, GraphicsSettings graphicsSettings) {
        editor.putFloat("resolutionScale", graphicsSettings.resolution / 100.0f).putInt("sunShadows", graphicsSettings.sunShadows).putInt("renderScale", graphicsSettings.renderScale).putInt("scene", graphicsSettings.scene).putBoolean("fpsCapFollowsScreen", true);
        int fpsLimit = graphicsSettings.fpsLimit;
        // An FPS value of 0 removes the key, so getFpsLimit then reads 0 and reports auto.
        if (fpsLimit == 0) {
            editor.remove("fpsLimit");
        } else {
            editor.putInt("fpsLimit", fpsLimit);
        }
    }

    public final String getPresetName() {
        int graphicsPreset = getGraphicsPreset();
        // 0 is "automatic", 1 "battery saver", 2 "balanced", 3 "best looking"; any other id,
        // including 4, is "custom".
        return graphicsPreset != 0 ? graphicsPreset != 1 ? graphicsPreset != 2 ? graphicsPreset != 3 ? "custom" : "best looking" : "balanced" : "battery saver" : "automatic";
    }

    public final void recordVerdict(String id, String verdict) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(verdict, "verdict");
        Map driverVerdicts = getDriverVerdicts();
        Pair entry = new Pair(id, verdict);
        Map updated;
        // A new id is added after the existing ones, and an existing id keeps its place with the
        // new verdict. The whole map is then rewritten.
        if (driverVerdicts.isEmpty()) {
            updated = MapsKt.mapOf(entry);
        } else {
            LinkedHashMap copy = new LinkedHashMap(driverVerdicts);
            copy.put(id, verdict);
            updated = copy;
        }
        setDriverVerdicts(updated);
    }

    public final Map getDriverVerdicts() {
        String string = getPrefs().getString("driverVerdicts", "");
        return MapsKt.toMap(SequencesKt.map(SequencesKt.filter(StringsKt.lineSequence(string != null ? string : ""), new LineMapper(17)), new LineMapper(19)));
    }

    public final SharedPreferences.Editor beginCustomPresetEdit() {
        // Returns an editor with preset 4 already staged; the caller adds its value and applies,
        // so the preset and the value are saved together.
        SharedPreferences.Editor putInt = getPrefs().edit().putInt("graphicsPreset", 4);
        Intrinsics.checkNotNullExpressionValue(putInt, "putInt(...)");
        return putInt;
    }

    public static final int[] detailBiasValues = {1, 2, 4};
    public static final int MAX_BOT_COUNT = GameVariant.reducedBotLimit ? 11 : 17;
    public static final List networkModes = CollectionsKt.listOf(new String[]{"online", "lan", "off"});
    /**
     * The first entry (30) is the lowest cap accepted by setFpsLimit and getFpsLimit.
     */
    public static final List fpsLimitOptions = CollectionsKt.listOf(new Integer[]{30, 60, 90, 120});
    public static final int[] aimDelayOptions = {20, 39, 60, 80, 120, 200, 400};
    public static final int[] touchSpeedOptions = {50, 75, 100, 125, 150, 200, 300};
    public static final int[] budgetOptions = {100, 200, 400, 600, 800, 1200, 1600};

}
