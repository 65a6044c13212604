/*
 * Keeps the list of on-screen controls and moves it to and from controls.json in the app's files
 * folder. load starts from the default layout and copies saved values onto matching controls by
 * id, so controls missing from the file keep their default values. save writes the current values
 * back through toJson. File errors never escape either method: load keeps whatever it had applied
 * so far, and save drops the write.
 */
package R;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * The on-screen controls and their saving to controls.json.
 */
public final class ControlStore
{
    /**
     * Holds OverlayControl objects; findControl and toJson cast each element to that type.
     */
    public final ArrayList controls;

    public ControlStore(ArrayList controls)
    {
        this.controls = controls;
    }

    public final void save(Context context)
    {
        try
        {
            // Written to a part file first and then renamed over the old one;
            // if the rename fails the file is written directly.
            File file = new File(context.getFilesDir(), "controls.json");
            File part = new File(context.getFilesDir(), "controls.json.part");
            // toJson can throw before anything is written, and the catch below swallows that too,
            // which leaves the old file untouched.
            FilesKt.writeText(part, toJson(), Charsets.UTF_8);
            if (!part.renameTo(file))
            {
                FilesKt.writeText(file, toJson(), Charsets.UTF_8);
                part.delete();
            }
        }
        catch (Throwable ignored) {}
    }

    public final String toJson() throws JSONException
    {
        JSONArray arr = new JSONArray();
        // Each control becomes one row, and its opacity is stored under the key "alpha".
        for (OverlayControl c : (ArrayList<OverlayControl>)this.controls)
        {
            JSONObject row = new JSONObject();
            row.put("id", c.id);
            row.put("x", c.x);
            row.put("y", c.y);
            row.put("size", c.size);
            row.put("alpha", c.opacity);
            row.put("visible", c.visible);
            row.put("toggle", c.toggle);
            arr.put(row);
        }
        JSONObject o = new JSONObject();
        o.put("version", 2);
        o.put("elements", arr);
        // Indented by two spaces per level.
        String text = o.toString(2);
        return text;
    }

    public final OverlayControl findControl(String id)
    {
        // Linear search that returns the first control with that id, or null when none matches; a
        // null id matches nothing because equals is called on the control's id.
        Iterator it = controls.iterator();
        while (it.hasNext())
        {
            Object element = it.next();
            if (((OverlayControl)element).id.equals(id))
            {
                return (OverlayControl)element;
            }
        }

        return null;
    }

    /** The default layout (OverlayControl.defaults()). */
    public static ControlStore createDefault()
    {
        return new ControlStore(OverlayControl.defaults());
    }

    /** controls.json (version 2) over the default layout; a missing or unreadable file gives the default. */
    public static ControlStore load(Context context)
    {
        ControlStore store = createDefault();
        try
        {
            JSONObject o = new JSONObject(FilesKt.readText(new File(context.getFilesDir(), "controls.json"), Charsets.UTF_8));
            // Any version other than 2, including a missing one, yields no elements, so the
            // defaults stay as they are.
            JSONArray arr = o.optInt("version") == 2 ? o.getJSONArray("elements") : new JSONArray();
            for (int i = 0; i < arr.length(); i++)
            {
                // Rows whose id has no default control are skipped; an exception in a later row
                // keeps the rows already applied.
                OverlayControl c = store.findControl(arr.getJSONObject(i).optString("id"));
                if (c != null) c.readFrom(arr.getJSONObject(i));
            }
        }
        catch (Throwable ignored) {}
        return store;
    }
}
