/*
 * Restores the folder browsed last if it is still a directory, else starts in shared storage, and
 * sets up two exits that both finish with a path. refresh fills entries and the adapter's labels
 * in step, so a list position indexes entries directly. Tapping a folder makes it currentDir and
 * saves it before listing it again.
 */
package com.mw2.recomp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import R.DialogClickHandler;
import R.GamePrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The app's own file and folder picker. A tapped file, or the shown folder through "Use this
 * folder", is returned with RESULT_OK and its absolute path in the String extra "path". Opens in
 * the folder browsed last (pref "lastBrowsed"), else in shared storage.
 */
public final class FileBrowserActivity extends AppCompatActivity {
    /** The rows of the list: the parent folder first (when there is one), then folders, then files. */
    public final List<File> entries = new ArrayList<>();
    /**
     * Set in onCreate before the first refresh, and read by every tap and every refresh after
     * that.
     */
    public File currentDir;
    public GamePrefs prefs;
    public TextView pathText;
    public ListView list;
    public Button useFolder;
    /** Whether the all-files access prompt was shown on this screen. */
    public boolean accessOffered;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        setTitle(getString(R.string.browser_title));
        prefs = new GamePrefs(this);
        pathText = findViewById(R.id.browserPath);
        list = findViewById(R.id.browserList);
        useFolder = findViewById(R.id.browserUseFolder);
        String last = prefs.getPrefs().getString("lastBrowsed", "");
        File start = last != null && !last.isEmpty() ? new File(last) : null;
        // A saved path that is gone, or is now a file, falls back to shared storage.
        currentDir = start != null && start.isDirectory() ? start : Environment.getExternalStorageDirectory();
        // A tapped folder is opened and kept as lastBrowsed; a tapped file is returned.
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = position < entries.size() ? entries.get(position) : null;
            if (file == null) {
                return;
            }
            if (file.isDirectory()) {
                currentDir = file;
                // Saved at once, so the next visit opens here even if the player backs out without
                // choosing.
                prefs.getPrefs().edit().putString("lastBrowsed", file.getAbsolutePath()).apply();
                refresh();
            } else {
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                finish();
            }
        });
        useFolder.setOnClickListener(view -> {
            // Returns the folder being shown, even one whose contents could not be listed.
            setResult(RESULT_OK, new Intent().putExtra("path", currentDir.getAbsolutePath()));
            finish();
        });
        refresh();
    }

    /** Lists currentDir again. A folder the app may not read offers the all-files access settings once. */
    public final void refresh() {
        entries.clear();
        ArrayList<String> labels = new ArrayList<>();
        // A root folder has no parent, so no ".." row is shown there.
        File parent = currentDir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            labels.add("..");
        }
        // null when the folder cannot be read; the list then shows only "..".
        File[] children = currentDir.listFiles();
        if (children != null) {
            // Folders come first, since false sorts before true, then names in lowercase order:
            // B/, a/, c.txt, A.txt become a/, B/, A.txt, c.txt.
            Arrays.sort(children, Comparator.comparing((File file) -> !file.isDirectory())
                    .thenComparing(file -> file.getName().toLowerCase(Locale.ROOT)));
            for (File child : children) {
                entries.add(child);
                labels.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager() && !accessOffered) {
            // Only on Android 11 and later without all-files access, and only once per screen, so
            // moving through several unreadable folders shows no repeated prompts.
            accessOffered = true;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.browser_no_access, currentDir.getAbsolutePath()));
            dialog.setNegativeButton(R.string.dialog_cancel, null);
            dialog.setPositiveButton(R.string.dialog_settings, new DialogClickHandler(2, this));
            dialog.show();
        }
        pathText.setText(currentDir.getAbsolutePath());
        // A new adapter each time, built from labels in the same order as entries.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }
}
