/*
 * Parses the recompiler manifest JSON: the output folder, the recompiler commit and patch hash,
 * toolchain details and derived release URLs, compile and link flag lists, extra sources, a table
 * flag and one LibraryDescriptor per titles entry. All reads use throwing getters, so any missing
 * key or nested object aborts with JSONException, including a failure inside a title.
 * matchesInstall compares the parsed toolchain version, commit and patch hash against a
 * ToolchainConfig to decide whether the installed build is current.
 */
package R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.launcher.AppUtils;

import kotlin.collections.CollectionsKt;

import kotlin.ranges.RangesKt;

import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;

import kotlin.jvm.internal.Intrinsics;

public final class RecompilerManifest {
    public final String downloadUrl;
    public final ArrayList<LibraryDescriptor> libraries;
    public final ArrayList compileFlags;
    public final ArrayList linkFlags;
    public final ArrayList<String> extraSources;
    public final String patchSha256;
    public final String toolchainVersion;
    public final String toolchainSha256;
    public final String toolchainAsset;
    public final String folder;
    public final String releaseTagUrl;
    public final boolean inTextTables;
    public final String commit;

    public RecompilerManifest(JSONObject jSONObject) throws JSONException {
        String string = jSONObject.getString("folder");
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.folder = string;
        String string2 = jSONObject.getJSONObject("recompiler").getString("commit");
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        this.commit = string2;
        String string3 = jSONObject.getJSONObject("recompiler").getString("patchSha256");
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        this.patchSha256 = string3;
        String string4 = jSONObject.getJSONObject("toolchain").getString("version");
        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
        this.toolchainVersion = string4;
        String string5 = jSONObject.getJSONObject("toolchain").getString("sha256");
        Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
        this.toolchainSha256 = string5;
        String string6 = jSONObject.getJSONObject("toolchain").getString("asset");
        Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
        this.toolchainAsset = string6;
        // releaseBase is built by ProcPaths.concat from the toolchain repo and the releases
        // segment; both URLs below extend it with the tag.
        String releaseBase = app.launcher.task.ProcPaths.concat("https://github.com/", jSONObject.getJSONObject("toolchain").getString("repo"), "/releases");
        String string7 = jSONObject.getJSONObject("toolchain").getString("tag");
        Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
        this.releaseTagUrl = releaseBase + "/tag/" + string7;
        // toolchainAsset must be assigned above because it is read here. Example: tag "t1" and
        // asset "a.zip" give a download URL ending in /releases/download/t1/a.zip and a tag URL
        // ending in /releases/tag/t1.
        this.downloadUrl = releaseBase + "/download/" + string7 + "/" + this.toolchainAsset;
        this.compileFlags = parseStringList(jSONObject, "compile");
        this.linkFlags = parseStringList(jSONObject, "link");
        this.extraSources = parseStringList(jSONObject, "extraSources");
        this.inTextTables = jSONObject.getBoolean("inTextTables");
        // Each title object becomes a LibraryDescriptor in array order, so libraries keeps
        // manifest order.
        JSONArray titlesArr = jSONObject.getJSONArray("titles");
        int length = titlesArr.length();
        ArrayList titlesOut = new ArrayList();
        for (int j = 0; j < length; j++) {
            JSONObject titleObj = titlesArr.getJSONObject(j);
            Intrinsics.checkNotNullExpressionValue(titleObj, "getJSONObject(...)");
            titlesOut.add(new LibraryDescriptor(titleObj));
        }
        this.libraries = titlesOut;
    }

    /**
     * Reads the string array under key into a list in index order; an empty array gives an empty
     * list and a missing key throws JSONException.
     */
    public static ArrayList parseStringList(JSONObject object, String key) throws JSONException {
        JSONArray arr = object.getJSONArray(key);
        IntRange range = RangesKt.until(0, arr.length());
        ArrayList out = new ArrayList();
        Iterator it = range.iterator();
        while (((IntProgressionIterator) it).hasNext()) {
            out.add(arr.getString(((IntProgressionIterator) it).nextInt()));
        }
        return out;
    }

    // True when the installed build has this manifest's toolchain version, commit and patch hash.
    public final boolean matchesInstall(ToolchainConfig state) {
        // Intrinsics.areEqual treats two nulls as equal and otherwise uses equals; the first
        // mismatch returns false.
        String version = this.toolchainVersion;
        if (Intrinsics.areEqual(state.version, version)) {
            String commitId = this.commit;
            if (Intrinsics.areEqual(state.commit, commitId)) {
                String patch = this.patchSha256;
                if (Intrinsics.areEqual(state.patchSha256, patch)) {
                    return true;
                }
            }
        }
        return false;
    }
}
