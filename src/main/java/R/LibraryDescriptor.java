/*
 * Parses one JSON title entry into a library descriptor: string fields, the sha256 and defines
 * string arrays, and a lookup into GameVariant.variants. Every key is read with a throwing getter,
 * so a missing key or wrong type ends construction with JSONException. The lookup runs last
 * because it compares against library, which must already be set.
 */
package R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;

import kotlin.collections.CollectionsKt;

import kotlin.ranges.IntRange;

import kotlin.jvm.internal.Intrinsics;

import core.GameVariant;

public final class LibraryDescriptor {
    public final String toml;
    public final String tables;
    public final String tree;
    public final String recompiledWith;
    public final GameVariant catalogEntry;
    public final ArrayList sha256;
    public final ArrayList defines;
    public final String library;
    public final String executable;
    public final String expectedAbi;

    public LibraryDescriptor(JSONObject jSONObject) throws JSONException {
        String string = jSONObject.getString("library");
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.library = string;
        String string2 = jSONObject.getString("executable");
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        this.executable = string2;
        // Array elements are copied in index order; an empty array gives an empty list.
        JSONArray sha256Array = jSONObject.getJSONArray("sha256");
        int length = sha256Array.length();
        ArrayList sha256List = new ArrayList();
        for (int i = 0; i < length; i++) {
            sha256List.add(sha256Array.getString(i));
        }
        this.sha256 = sha256List;
        String string3 = jSONObject.getString("toml");
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        this.toml = string3;
        String string4 = jSONObject.getString("tables");
        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
        this.tables = string4;
        String string5 = jSONObject.getString("tree");
        Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
        this.tree = string5;
        // Each define is later turned into a -D compiler argument by RecompileTask.
        JSONArray definesArray = jSONObject.getJSONArray("defines");
        int length2 = definesArray.length();
        ArrayList definesList = new ArrayList();
        for (int i2 = 0; i2 < length2; i2++) {
            definesList.add(definesArray.getString(i2));
        }
        this.defines = definesList;
        String string6 = jSONObject.getString("recompiledWith");
        Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
        this.recompiledWith = string6;
        String string7 = jSONObject.getString("expectedAbi");
        Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
        this.expectedAbi = string7;
        // Linear search for the first variant whose id equals library; with no match catalogEntry
        // stays null, so a descriptor can exist without a catalog entry. For example, library "x"
        // with no variant id "x" leaves it null.
        Iterator searchIt = GameVariant.variants.iterator();
        GameVariant entry = null;
        while (searchIt.hasNext()) {
            GameVariant candidate = (GameVariant) searchIt.next();
            if (candidate.id.equals(this.library)) {
                entry = candidate;
                break;
            }
        }
        this.catalogEntry = entry;
    }
}
