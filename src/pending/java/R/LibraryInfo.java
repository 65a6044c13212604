/*
 * Builds one library's description from a JSON object. It reads every field in the constructor and
 * links the entry to the BuildFlavor whose name equals its library string.
 */
package R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LibraryInfo {
    public final String library;
    public final String executable;
    public final ArrayList sha256;
    public final ArrayList versions;
    public final String folder;
    public final boolean fromUpdate;
    public final ArrayList discSha256;
    public final String toml;
    public final String tables;
    public final String tree;
    public final ArrayList defines;
    public final String expectedAbi;
    public final ArrayList earlierAbis;
    public final BuildFlavor game;

    /**
     * A required key that is missing or has the wrong type makes org.json throw JSONException, so
     * no half-built object is returned.
     */
    public LibraryInfo(JSONObject jSONObject) throws JSONException {
        this.library = jSONObject.getString("library");
        this.executable = jSONObject.getString("executable");
        this.sha256 = JsonLists.getList(jSONObject, "sha256");
        // The versions array is copied element by element, in array order, into a list of Long
        // values read with getLong.
        JSONArray jsonArray = jSONObject.getJSONArray("versions");
        j0.a_2 range = c.a_2.K(0, jsonArray.length());
        ArrayList arrayList = new ArrayList<>(T.l_2.Y(range));
        Iterator it = range.iterator();
        while (((j0.b_2) it).c) {
            arrayList.add(Long.valueOf(jsonArray.getLong(((j0.b_2) it).a())));
        }
        this.versions = arrayList;
        this.folder = jSONObject.getString("folder");
        this.fromUpdate = jSONObject.getBoolean("fromUpdate");
        this.discSha256 = JsonLists.getList(jSONObject, "discSha256");
        this.toml = jSONObject.getString("toml");
        this.tables = jSONObject.getString("tables");
        this.tree = jSONObject.getString("tree");
        this.defines = JsonLists.getList(jSONObject, "defines");
        this.expectedAbi = jSONObject.getString("expectedAbi");
        this.earlierAbis = JsonLists.getList(jSONObject, "earlierAbis");
        // Takes the first BuildFlavor in BuildFlavor.all whose name exactly equals library. When
        // none matches, game is null.
        Iterator it2 = BuildFlavor.all.iterator();
        Object obj;
        do {
            if (!it2.hasNext()) {
                obj = null;
                break;
            }
            obj = it2.next();
        } while (!((BuildFlavor) obj).name.equals(this.library));
        this.game = (BuildFlavor) obj;
    }
}
