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
     * Holds ControlElement values. toJson and findControl cast to that type.
     */
    public final ArrayList controls;

    public ControlStore(ArrayList controls)
    {
        this.controls = controls;
    }

    public final void save(Context context)
    {
        // Every failure is swallowed, so the caller never learns whether the file was saved.
        try
        {
            // Written to a part file first and then renamed over the old one;
            // if the rename fails the file is written directly.
            File file = new File(context.getFilesDir(), "controls.json");
            File part = new File(context.getFilesDir(), "controls.json.part");
            FilesKt.writeText(part, toJson(), Charsets.UTF_8);
            // The fallback write replaces the file in place, and the part file is then removed.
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
        for (ControlElement c : (ArrayList<ControlElement>)this.controls)
        {
            JSONObject row = new JSONObject();
            row.put("id", c.id);
            row.put("x", c.x);
            row.put("y", c.y);
            // The scaled size is what gets stored.
            row.put("size", c.scaledSize);
            row.put("alpha", c.alpha);
            row.put("visible", c.visible);
            row.put("toggle", c.toggle);
            arr.put(row);
        }
        JSONObject o = new JSONObject();
        // Format tag written alongside the elements.
        o.put("version", 2);
        o.put("elements", arr);
        String text = o.toString(2);
        return text;
    }

    public final ControlElement findControl(String id)
    {
        Iterator it = controls.iterator();
        while (it.hasNext())
        {
            Object element = it.next();
            // An exact, case-sensitive match. The first one wins, and null means no control has
            // that id.
            if (((ControlElement)element).id.equals(id))
            {
                return (ControlElement)element;
            }
        }

        return null;
    }
}
