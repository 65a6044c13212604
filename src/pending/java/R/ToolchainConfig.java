package R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collections.IndexUtils;
import math.MathKt;
import ranges.IndexIterator;
import ranges.IndexRange;
import runtime.Checks;
import util.StringPrefixKt;

/* The toolchain manifest: tool locations, data paths and argument lists with their placeholders resolved. */
public final class ToolchainConfig {
    public final File contextDir;
    public final File dataDir;
    public final String dataSha256;
    public final File cacheDir;
    public final File analyseDir;
    public final ArrayList compileArgs;
    public final String version;
    public final JSONObject json;
    public final ArrayList linkPrefixArgs;
    public final ArrayList linkSuffixArgs;

    public final File simdeDir;
    public final File gameDir;
    public final File recompDir;
    public final File unpackedDir;
    public final String commit;
    public final String patchSha256;

    /**
     * Any missing key other than version throws JSONException. A missing version becomes an empty
     * string.
     */
    public ToolchainConfig(JSONObject config, File cacheDir, File gameDir, File dataDir) throws JSONException {
        this.json = config;
        this.cacheDir = cacheDir;
        this.gameDir = gameDir;
        this.dataDir = dataDir;
        String version = config.optString("version");
        Checks.checkValueNotNull(version, "optString(...)");
        this.version = version;
        String commit = config.getJSONObject("recompiler").getString("commit");
        Checks.checkValueNotNull(commit, "getString(...)");
        this.commit = commit;
        String patchSha256 = config.getJSONObject("recompiler").getString("patchSha256");
        Checks.checkValueNotNull(patchSha256, "getString(...)");
        this.patchSha256 = patchSha256;
        // recompDir and analyseDir must be set before the argument lists, which substitute their
        // paths.
        recompDir = resolveTool("recomp");
        analyseDir = resolveTool("analyse");
        // Tool paths are relative to cacheDir and data paths to dataDir.
        simdeDir = new File(dataDir, config.getJSONObject("paths").getString("simde"));
        contextDir = new File(dataDir, config.getJSONObject("paths").getString("context"));
        compileArgs = readStringArray("compile");
        linkPrefixArgs = readStringArray("linkPrefix");
        linkSuffixArgs = readStringArray("linkSuffix");
        unpackedDir = new File(dataDir, ".unpacked");
        String dataSha256 = config.getJSONObject("data").getString("sha256");
        Checks.checkValueNotNull(dataSha256, "getString(...)");
        this.dataSha256 = dataSha256;
    }

    public final ArrayList readStringArray(String key) throws JSONException {
        JSONArray array = this.json.getJSONArray(key);
        // An empty array gives an empty list.
        IndexRange range = MathKt.until(0, array.length());
        ArrayList args = new ArrayList<String>(IndexUtils.sizeOrDefault(range));
        Iterator iterator = range.iterator();

        while (((IndexIterator) iterator).hasNext) {
            String arg = array.getString(((IndexIterator) iterator).nextIndex());
            Checks.checkValueNotNull(arg, "getString(...)");
            // The llvm entry is looked up for every argument. tools.llvm must therefore exist
            // whenever the array is non-empty, even if no argument uses it.
            String path = resolveTool("llvm").getPath();
            Checks.checkValueNotNull(path, "getPath(...)");
            // With cacheDir /c and tools.llvm set to "llvm", "{llvm}/bin/clang" becomes
            // "/c/llvm/bin/clang".
            arg = StringPrefixKt.replace(arg, "{llvm}", path);
            path = recompDir.getPath();
            Checks.checkValueNotNull(path, "getPath(...)");
            arg = StringPrefixKt.replace(arg, "{recomp}", path);
            path = analyseDir.getPath();
            Checks.checkValueNotNull(path, "getPath(...)");
            arg = StringPrefixKt.replace(arg, "{analyse}", path);
            path = dataDir.getPath();
            Checks.checkValueNotNull(path, "getPath(...)");
            args.add(StringPrefixKt.replace(arg, "{data}", path));
        }

        return args;
    }

    /**
     * tool names a key under tools; its value is a path under cacheDir.
     */
    public final File resolveTool(String tool) throws JSONException {
        return new File(this.cacheDir, this.json.getJSONObject("tools").getString(tool));
    }
}
