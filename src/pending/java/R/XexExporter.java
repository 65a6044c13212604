/*
 * Static helpers that name exported files and copy the game executable from a disc image into the
 * shared Download collection. The static block sets the standalone flag, the repository name used
 * in file names and a documentation link. exportXex checks the executable's four-byte header and
 * names the output with versionTag. It then replaces any earlier download of that name and streams
 * the bytes through DiscImageCopier, removing the new entry again if anything fails.
 */
package R;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import app.backdrop.Downloads;
import io.CompareUtils;
import util.StringPrefixKt;
import util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public abstract class XexExporter {
    public static final Uri buildDocUrl;
    public static final boolean isStandalone;
    public static final String repoName;

    static {
        boolean standalone = false;
        if (BuildInfo.releaseBuild && StringPrefixKt.endsWith("devname/aw-recomp", "-recomp", false)) {
            GameMode.Companion.getClass();
            if (!GameMode.restricted) {
                standalone = true;
            }
        }
        isStandalone = standalone;
        // Keeps the text after the last slash and drops the -recomp suffix, which gives "aw".
        repoName = StringUtils.removeSuffix(StringUtils.substringAfterLast("devname/aw-recomp", '/', "devname/aw-recomp"), "-recomp");
        Uri parse = Uri.parse("https://docs.example/devname/aw-recomp/blob/main/docs/BUILD-WITHOUT-PC.md");
        e0.f_2.d(parse, "parse(...)");
        buildDocUrl = parse;
    }

    public static String versionTag(GameMode gameMode) {
        // The export's display name: the repository name, a dash, then the game mode's fileName.
        return repoName + "-" + gameMode.fileName;
    }

    // Copies the executable out of the disc image into the public Download folder.
    public static void exportXex(Context context, GameMode gameMode, FileChannel fileChannel, long discPacketSize, long discGamePacketSize) throws IOException {
        // discPacketSize is the executable's start offset in the image and discGamePacketSize is
        // its length; the first four bytes must spell XEX2.
        ByteBuffer allocate = ByteBuffer.allocate(4);
        fileChannel.read(allocate, discPacketSize);
        boolean isXex = false;
        if (discGamePacketSize >= 4 && Arrays.equals(allocate.array(), "XEX2".getBytes(m0.a_2.a))) {
            isXex = true;
        }
        if (!isXex) {
            throw new IOException(gameMode.fileName.concat(" is not an Xbox 360 executable"));
        }
        String str = versionTag(gameMode);
        DiscImageCopier copier = new DiscImageCopier(discGamePacketSize, fileChannel, discPacketSize, gameMode);
        // The relative_path column used below is only available from Android 10 (API 29) onward.
        if (Build.VERSION.SDK_INT < 29) {
            throw new IOException("this needs Android 10 or later");
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri downloadsUri = Downloads.contentUri();
        e0.f_2.d(downloadsUri, "getContentUri(...)");
        // Deleting any earlier entry with the same display name lets a repeated export replace the
        // old file.
        contentResolver.delete(downloadsUri, "_display_name = ?", new String[]{str});
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", str);
        contentValues.put("mime_type", "application/octet-stream");
        contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
        Uri insert = contentResolver.insert(downloadsUri, contentValues);
        if (insert == null) {
            throw new IOException("the Download folder cannot be written");
        }
        try {
            OutputStream openOutputStream = contentResolver.openOutputStream(insert);
            if (openOutputStream != null) {
                try {
                    copier.invoke(openOutputStream);
                } catch (Throwable th) {
                    CompareUtils.closeFinally(openOutputStream, th);
                    throw th;
                }
                CompareUtils.closeFinally(openOutputStream, null);
            } else {
                throw new IOException("the Download folder cannot be written");
            }
        } catch (Throwable th2) {
            // Any failure after the insert, including a null stream, deletes the new entry so no
            // partial file stays in Download.
            contentResolver.delete(insert, null, null);
            throw th2;
        }
    }
}
