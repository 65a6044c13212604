/*
 * Holds the settings of a toolchain manifest read from a JSONObject. Entries under tools are
 * resolved against cacheDir, while entries under paths and the unpacked folder sit under dataDir.
 * The compile, linkPrefix and linkSuffix arrays are copied with their {llvm}, {recomp}, {analyse}
 * and {data} placeholders replaced by real paths. A missing required key makes the constructor
 * throw JSONException.
 */
package R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/* The toolchain manifest: tool locations, data paths and argument lists with their placeholders resolved. */
public final class ToolchainConfig {
    /**
     * Folder named by paths.context inside dataDir.
     */
    public final File contextDir;
    public final File dataDir;
    /**
     * Expected hash of the data bundle; this class only stores it.
     */
    public final String dataSha256;
    public final File cacheDir;
    /**
     * Tool location from tools.analyse, resolved under cacheDir.
     */
    public final File analyseDir;
    /**
     * Compile arguments with placeholders already replaced; linkPrefixArgs and linkSuffixArgs are
     * built the same way.
     */
    public final ArrayList compileArgs;
    /**
     * Empty when the manifest has no version key, because it is read with optString, unlike the
     * other keys.
     */
    public final String version;
    /**
     * The manifest itself, kept so readStringArray and resolveTool can read it after construction.
     */
    public final JSONObject json;
    public final ArrayList linkPrefixArgs;
    public final ArrayList linkSuffixArgs;

    public final File simdeDir;
    /** The headers the translated code is compiled against: the folder holding simde. */
    public final File includeDir;
    public final File gameDir;
    /**
     * Tool location from tools.recomp, resolved under cacheDir.
     */
    public final File recompDir;
    /**
     * Always dataDir/.unpacked; it is not read from the manifest.
     */
    public final File unpackedDir;
    /**
     * commit and patchSha256 are both required inside the recompiler object.
     */
    public final String commit;
    public final String patchSha256;

    public ToolchainConfig(JSONObject config, File cacheDir, File gameDir, File dataDir) throws JSONException {
        this.json = config;
        this.cacheDir = cacheDir;
        this.gameDir = gameDir;
        this.dataDir = dataDir;
        String version = config.optString("version");
        Intrinsics.checkNotNullExpressionValue(version, "optString(...)");
        this.version = version;
        String commit = config.getJSONObject("recompiler").getString("commit");
        Intrinsics.checkNotNullExpressionValue(commit, "getString(...)");
        this.commit = commit;
        String patchSha256 = config.getJSONObject("recompiler").getString("patchSha256");
        Intrinsics.checkNotNullExpressionValue(patchSha256, "getString(...)");
        this.patchSha256 = patchSha256;
        // recompDir and analyseDir are set before the argument arrays are read because
        // readStringArray substitutes their paths; reading the arrays earlier would meet null
        // fields.
        recompDir = resolveTool("recomp");
        analyseDir = resolveTool("analyse");
        simdeDir = new File(dataDir, config.getJSONObject("paths").getString("simde"));
        // The include folder is the parent of the simde folder, e.g. a paths.simde of
        // include/simde gives dataDir/include.
        includeDir = simdeDir.getParentFile();
        contextDir = new File(dataDir, config.getJSONObject("paths").getString("context"));
        compileArgs = readStringArray("compile");
        linkPrefixArgs = readStringArray("linkPrefix");
        linkSuffixArgs = readStringArray("linkSuffix");
        unpackedDir = new File(dataDir, ".unpacked");
        String dataSha256 = config.getJSONObject("data").getString("sha256");
        Intrinsics.checkNotNullExpressionValue(dataSha256, "getString(...)");
        this.dataSha256 = dataSha256;
    }

    public final ArrayList readStringArray(String key) throws JSONException {
        JSONArray array = this.json.getJSONArray(key);
        // Walks indices 0 up to length minus one, so an empty array yields an empty list.
        IntRange range = RangesKt.until(0, array.length());
        ArrayList args = new ArrayList<String>();
        Iterator iterator = range.iterator();

        while (((IntProgressionIterator) iterator).hasNext()) {
            String arg = array.getString(((IntProgressionIterator) iterator).nextInt());
            Intrinsics.checkNotNullExpressionValue(arg, "getString(...)");
            // The llvm tool is resolved again for each element and gives the same path each time.
            String path = resolveTool("llvm").getPath();
            Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
            // Replacements run in the fixed order llvm, recomp, analyse, data, case-sensitively
            // and on every occurrence; e.g. with cacheDir /c and tools.llvm llvm, {llvm}/bin/clang
            // becomes /c/llvm/bin/clang.
            arg = StringsKt.replace(arg, "{llvm}", path, false);
            path = recompDir.getPath();
            Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
            arg = StringsKt.replace(arg, "{recomp}", path, false);
            path = analyseDir.getPath();
            Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
            arg = StringsKt.replace(arg, "{analyse}", path, false);
            path = dataDir.getPath();
            Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
            // Each pass works on the previous result, so a substituted path that itself contains a
            // later placeholder is replaced again.
            args.add(StringsKt.replace(arg, "{data}", path, false));
        }

        return args;
    }

    /**
     * Joins cacheDir with the tools entry for the given name; an unknown name throws
     * JSONException.
     */
    public final File resolveTool(String tool) throws JSONException {
        return new File(this.cacheDir, this.json.getJSONObject("tools").getString(tool));
    }
}
