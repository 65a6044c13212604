package app.backdrop;

import R.DriverResult;
import R.DriverError;
import R.DriverPackage;
import R.DriverSuccess;
import R.GamePrefs;
import core.DebugLog;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import androidx.appcompat.app.AppCompatActivity;
import app.launcher.AppUtils;

import org.json.JSONObject;

/**
 * Imports, validates and installs driver packages. The same class also backs several small
 * callbacks and wrappers; {@link #kind} tells which role an instance plays and {@link #target}
 * holds the object it works on.
 */
public class DriverInstaller {

    public final int kind;
    public Object target;

    public DriverInstaller(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public DriverInstaller(ContentInfo contentInfo) {
        this.kind = 1;
        Objects.requireNonNull(contentInfo);
        this.target = contentInfo;
    }

    public DriverInstaller(int source) {
        this.kind = source;
        switch (source) {
            case 26:
                return;
            default:
                // The third argument true makes iteration follow access order, least recently
                // accessed first. Kind 26 leaves target null.
                this.target = new LinkedHashMap<>(0, 0.75F, true);
                return;
        }
    }

    public DriverInstaller(Context context) {
        this.kind = 14;
        this.target = context.getApplicationContext();
    }

    public DriverInstaller(View view) {
        this.kind = 3;
        this.target = new DriverInstaller(2, view);
    }

    /**
     * Wraps the "game-build" shared preferences of the given activity.
     */
    public DriverInstaller(BuildActivity buildActivity) {
        this.kind = 13;
        this.target = buildActivity.getSharedPreferences("game-build", Context.MODE_PRIVATE);
    }

    public ClipData m() {
        return ((ContentInfo) this.target).getClip();
    }

    public int s() {
        return ((ContentInfo) this.target).getFlags();
    }

    public void t(int flags, float x) {
    }

    public void e(int webView) {
    }

    public ContentInfo v() {
        return (ContentInfo) this.target;
    }

    public Object k() {
        return this;
    }

    public int h() {
        return ((ContentInfo) this.target).getSource();
    }

    public void u() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public void w(int i) {
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * The cast is unchecked and erased at runtime, so the original Throwable is thrown as is,
     * whether checked or not; this method never returns normally.
     */
    private static <X extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws X {
        throw (X) thrown;
    }

    public void hideKeyboard() {
        View view = (View) this.target;
        // A null target makes this a no-op.
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method"))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public File getDriversDir() {
        File f = new File(((AppCompatActivity) this.target).getFilesDir(), "drivers");
        f.mkdirs();
        return f;
    }

    /**
     * Checks that the file starts with a 64-bit ELF header for AArch64 (machine 183).
     */
    public static boolean isValidElf(File file) {
        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] header = new byte[20];
            // A single read can return fewer than 20 bytes. Files shorter than the header,
            // including empty ones where read returns -1, count as invalid.
            if (stream.read(header) < 20) {
                return false;
            }
            // Bytes 0–3 must be the ELF magic, and byte 4 must be the 64-bit class value.
            boolean isElf = header[0] == 127 && header[1] == 69 && header[2] == 76 && header[3] == 70;
            boolean is64Bit = header[4] == 2;
            // The machine field sits at offsets 18–19 and is read little-endian: bytes B7 00 give
            // 0x00B7 = 183.
            int machine = (header[19] & 0xff) << 8 | (header[18] & 0xff);
            return isElf && is64Bit && machine == 183;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reads meta.json of an installed driver directory; null when it is missing or invalid.
     */
    public static DriverPackage readDriverMeta(File dir) {
        File metaFile = new File(dir, "meta.json");
        if (!metaFile.exists()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(FilesKt.readText(metaFile, Charsets.UTF_8));
            String libName = json.optString("libraryName");
            // The library file only has to exist here; the ELF check is done by importDriver
            // alone.
            if (libName.length() == 0 || !new File(dir, libName).exists()) {
                return null;
            }
            String name = json.optString("name", dir.getName());
            String description = json.optString("description", "");
            String author = json.optString("author", "");
            // driverVersion falls back to packageVersion, and then to an empty string.
            String driverVersion = json.optString("driverVersion", json.optString("packageVersion", ""));
            String vendor = json.optString("vendor", "");
            int minApi = json.optInt("minApi", 0);
            return new DriverPackage(dir, name, description, author, driverVersion, libName, vendor, minApi);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Turns a package name into a directory name: only letters, digits, '-' and '_', at most 48
     * characters, "driver" when nothing usable is left.
     */
    public static String sanitizeFileName(String name) {
        ArrayList<Character> chars = new ArrayList<>(name.length());
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII.
            // Everything else, '.' and '/' included, becomes '_', so "Turnip v2.0" maps to
            // "Turnip_v2_0" before the later steps.
            chars.add(Character.isLetterOrDigit(ch) || ch == '-' || ch == '_' ? ch : '_');
        }
        String cleaned = StringsKt.trim(CollectionsKt.joinToString(chars, "", "", "", -1, "...", null), '_', '.');
        String limited = StringsKt.take(cleaned.length() == 0 ? "driver" : cleaned, 48);
        // An empty result, ".", or ".." falls back to "driver", so the result is never one of
        // those three.
        return !limited.equals(".") && !limited.equals("..") && limited.length() != 0 ? limited : "driver";
    }

    /**
     * Imports a driver package from a ZIP input stream.
     * The stream is consumed and closed by this method.
     *
     * @param fallbackName Display name used when the package's own name is empty.
     */
    public DriverResult importDriver(InputStream zipStream, String fallbackName) {
        final AppCompatActivity ctx = (AppCompatActivity) this.target;
        File tmpDir = new File(ctx.getCacheDir(), "driver-import-" + System.currentTimeMillis());
        tmpDir.mkdirs();
        try {
            try (InputStream in = zipStream) {
                unzipTo(tmpDir, in);
            }

            // ZIP layout vari: flat (meta + .so doğrudan kökte) veya tek üst klasör.
            File extracted = tmpDir;
            // Only exactly one subdirectory counts, and stray files beside it are ignored by the
            // directory filter. With two or more folders the import fails with meta-not-found.
            if (!new File(tmpDir, "meta.json").exists()) {
                File[] dirs = tmpDir.listFiles(File::isDirectory);
                if (dirs != null && dirs.length == 1 && new File(dirs[0], "meta.json").exists()) {
                    extracted = dirs[0];
                }
            }

            File meta = new File(extracted, "meta.json");
            if (!meta.exists())
                return new DriverError(ctx.getString(R.string.imper_meta_not_found));

            JSONObject json = new JSONObject(
                FilesKt.readText(meta, Charsets.UTF_8));
            String libName = json.optString("libraryName");
            if (libName == null || libName.isEmpty() ||
                !new File(extracted, libName).exists()) {
                return new DriverError(ctx.getString(R.string.imper_meta_not_found));
            }
            if (!isValidElf(new File(extracted, libName))) {
                String libNameInvalid = ctx.getString(R.string.imper_invalid_elf);
                return new DriverError(libNameInvalid);
            }

            // Android API kontrolü
            int minApi = json.optInt("minApi", 0);
            // A minApi of 0 or below means there is no requirement.
            if (minApi > 0 && android.os.Build.VERSION.SDK_INT < minApi) {
                return new DriverError(
                    "Driver requires Android API " + minApi +
                    " (device has " + android.os.Build.VERSION.SDK_INT + ")");
            }

            String rawName = json.optString("name", fallbackName);
            // optString returns fallbackName only when "name" is absent. A name that is present
            // but empty is replaced here as well.
            String name = sanitizeFileName(rawName.isEmpty() ? fallbackName : rawName);

            // path traversal guard
            File target = new File(getDriversDir(), name);
            File canonicalTarget = target.getCanonicalFile();
            File canonicalDrivers = getDriversDir().getCanonicalFile();
            // The trailing separator stops a sibling such as "drivers-x" from passing the prefix
            // test. It also rejects a name that resolves to the drivers directory itself.
            if (!canonicalTarget.getPath().startsWith(canonicalDrivers.getPath() + File.separator))
                return new DriverError(ctx.getString(R.string.imper_meta_not_found));

            // Atomic replace: staging dizine taşı, metadata'yı orada doğrula,
            // sonra hedef ile takas et. Böylece bozuk paket varolan hedefi asla silmez,
            // mevcut sürüm doğrulanmadan da silinmez (yarım-import veri kaybı olmaz).
            File staging = new File(getDriversDir(),
                ".import-" + System.currentTimeMillis()).getCanonicalFile();
            // Staging sits in the same parent as the target, so the final rename stays within the
            // drivers directory.
            FilesKt.deleteRecursively(staging);
            if (!extracted.renameTo(staging))
                FilesKt.copyRecursively(extracted, staging, true, (file, e) -> { throw rethrowUnchecked(e); }); // farklı filesystem

            DriverPackage validated = readDriverMeta(staging);
            if (validated == null) {
                FilesKt.deleteRecursively(staging);
                return new DriverError(ctx.getString(R.string.imper_meta_not_found));
            }

            // Metadata doğrulandı: varolan hedefi kaldır, staging'i yerine koy.
            FilesKt.deleteRecursively(canonicalTarget);
            // The existing target is touched only after the staged copy has passed readDriverMeta
            // above, so a package with broken metadata leaves the installed driver as it was.
            if (!staging.renameTo(canonicalTarget)) {
                FilesKt.copyRecursively(staging, canonicalTarget, true, (file, e) -> { throw rethrowUnchecked(e); });
                FilesKt.deleteRecursively(staging);
            }

            // The package is read again from its final location so the returned package points at
            // the target directory rather than at staging.
            DriverPackage pkg = readDriverMeta(canonicalTarget);
            return pkg != null
                ? new DriverSuccess(pkg)
                : new DriverError(ctx.getString(R.string.imper_meta_not_found));
        } catch (Throwable e) {
            // Any failure, including the size cap from unzipTo and JSON errors, becomes a
            // DriverError. Exceptions without a message get the generic meta-not-found text.
            String msg = e.getMessage() != null ? e.getMessage() :
                ctx.getString(R.string.imper_meta_not_found);
            return new DriverError(msg);
        } finally {
            // This runs on every exit path, including the error returns and caught exceptions
            // above.
            FilesKt.deleteRecursively(tmpDir);
        }
    }

    /**
     * Extracts a ZIP InputStream into {@code dest}, guarded by two DoS/path-traversal checks:
     *
     * 1. Zip-slip guard — skips entries whose canonical path escapes {@code dest}.
     * 2. Total size cap — fails with "too large" once the decompressed bytes of all entries
     * together exceed 512 MiB.
     *
     * The zip stream, and with it {@code stream}, is closed before the method returns.
     */
    public static void unzipTo(File dest, InputStream stream) throws IOException {
        try (var zip = new ZipInputStream(
            stream instanceof BufferedInputStream
                ? (BufferedInputStream) stream
                : new BufferedInputStream(stream, 8192))) {
            long totalDecompressed = 0;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Zip-slip guard
                File outFile = new File(dest, entry.getName()).getCanonicalFile();
                String destPath = dest.getCanonicalFile().getPath() + File.separator;

                // An entry that resolves to dest itself (for example "./"), or to a sibling whose
                // path starts with dest's name, fails this test. It is skipped silently rather
                // than reported.
                if (!outFile.getPath().startsWith(destPath)) {
                    zip.closeEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    outFile.mkdirs();
                } else {
                    File parent = outFile.getParentFile();
                    // Entries may arrive without directory entries for their parents, so parents
                    // are created here.
                    if (parent != null) parent.mkdirs();

                    try (FileOutputStream fos = new FileOutputStream(outFile)) {
                        byte[] buf = new byte[65536];
                        int n;
                        while ((n = zip.read(buf)) > 0) {
                            totalDecompressed += n;

                            // The cap counts bytes over all entries, not per file: 512 × 1024 ×
                            // 1024 = 536,870,912 bytes. The check runs before the write, so the
                            // chunk that crosses the cap is not written; files written earlier
                            // stay in dest.
                            if (totalDecompressed > 512L * 1024 * 1024)
                                throw new IllegalStateException("too large");
                            fos.write(buf, 0, n);
                        }
                    }
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * On Qualcomm (QTI) devices with API 31+, installs the Turnip package bundled in the assets
     * and points the preferences at it unless the user already chose another driver.
     */
    public void installBundledDriver(GamePrefs prefs) {
        try {
            final AppCompatActivity ctx = (AppCompatActivity) this.target;
            // 1) Paket bu APK'da var mı? (yoksa hiç dokunma)
            InputStream asset;
            try {
                asset = ctx.getAssets().open("drivers/turnip_v27_r2.zip");
            } catch (IOException e) {
                return;
            }
            MessageDigest dg = MessageDigest.getInstance("SHA-256");
            try (InputStream in = asset) {
                byte[] buf = new byte[65536];
                // The asset stream is fully consumed for the digest, which is why it is opened a
                // second time before importing.
                for (int n; (n = in.read(buf)) >= 0; ) dg.update(buf, 0, n);
            }
            String sha = ArraysKt.joinToString(dg.digest(), "", "", "", -1, "...", (kotlin.jvm.functions.Function1) new MiscFunctions(16));

            // 2) Bundled SHA kaydı yokken bir driver zaten seçiliyse bunu kullanıcı seçimi say.
            if (!prefs.getPrefs().getBoolean("driverChoiceMade", false)
                && !prefs.getDriverDirectory().isEmpty()) {
                // This is reached on every device, before the QTI check. A driver already set with
                // no bundled SHA on record is taken as the user's own choice.
                String recordedSha = prefs.getPrefs().getString("bundledDriverSha", "");
                if ((recordedSha == null ? "" : recordedSha).isEmpty()) {
                    AppUtils.putBoolean(prefs, "driverChoiceMade", true);
                }
            }

            // 3) Yalnızca Qualcomm (QTI) cihazlarda, API 31+.
            if (android.os.Build.VERSION.SDK_INT < 31
                || !"QTI".equals(android.os.Build.SOC_MANUFACTURER)) return;

            // 4) Zaten bu iş için aynı paket kurulu mu?
            String installedDir = prefs.getPrefs().getString("bundledDriverDirectory", "");
            if (installedDir == null) installedDir = "";
            DriverPackage installed = !installedDir.isEmpty() ? readDriverMeta(new File(installedDir)) : null;
            String installedSha = prefs.getPrefs().getString("bundledDriverSha", "");
            // A matching SHA alone is not enough: if the recorded directory no longer holds valid
            // metadata, the package is installed again.
            if ((installedSha != null ? installedSha : "").equals(sha) && installed != null) {
                // kullanıcı seçim yapmadıysa pointer'ı kurulu pakete düzelt
                String pinnedPath = installed.directory.getAbsolutePath();
                if (!prefs.getPrefs().getBoolean("driverChoiceMade", false)
                    && !prefs.getDriverDirectory().equals(pinnedPath)) {
                    prefs.setDriverDirectory(installed.directory.getAbsolutePath());
                    prefs.setDriverLibrary(installed.libraryName);
                }
                return;
            }

            // 5) Kullanıcı seçim yaptıysa ve kurulu bundled paket yoksa dokunma.
            if (prefs.getPrefs().getBoolean("driverChoiceMade", false) && installed == null) return;

            // 6) Kur.
            DriverResult r;
            // This is reached when no matching install exists and either no user choice was made
            // or an older bundled install is on record, so a user choice does not block updates of
            // the bundled package.
            try (InputStream in = ctx.getAssets().open("drivers/turnip_v27_r2.zip")) {
                r = importDriver(in, "Turnip");
            }
            DriverPackage pkg = (r instanceof DriverSuccess) ? ((DriverSuccess) r).driverPackage : null;
            if (pkg == null) {
                DebugLog.log(ctx, "driver: bundled package rejected: "
                    + (r instanceof DriverError ? ((DriverError) r).message : null));
                return;
            }

            // 7) Eski bundled paket şu anki seçimse, yeni paket seçimi devralır.
            boolean wasInUse = installed != null && prefs.getDriverDirectory().equals(installed.directory.getAbsolutePath());
            // apply() writes asynchronously, but the new values are visible to later reads right
            // away.
            prefs.getPrefs().edit().putString("bundledDriverSha", sha).apply();
            String newDir = pkg.directory.getAbsolutePath();
            prefs.getPrefs().edit().putString("bundledDriverDirectory", newDir).apply();
            // Canonical paths are compared because a new package that sanitizes to the same
            // directory name was already replaced in place by importDriver. Removing "installed"
            // then would remove the new package.
            if (installed != null && !installed.directory.getCanonicalPath().equals(pkg.directory.getCanonicalPath()))
                deleteOldDriver(installed);
            // The preferences follow the new package only when the user never chose a driver, or
            // when the replaced bundled package was the selected one.
            if (!prefs.getPrefs().getBoolean("driverChoiceMade", false) || wasInUse) {
                prefs.setDriverDirectory(pkg.directory.getAbsolutePath());
                prefs.setDriverLibrary(pkg.libraryName);
            }
            DebugLog.log(ctx, "driver: bundled " + pkg.name + " (" + pkg.driverVersion + ") installed");
        } catch (Throwable t) {
            // Checked exceptions such as IOException or NoSuchAlgorithmException propagate
            // unchanged without being declared. The RuntimeException return type only lets the
            // call site use "throw".
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Deletes a previously installed driver directory, but only if it lies inside the drivers
     * folder.
     */
    public void deleteOldDriver(DriverPackage oldPkg) {
        try {
            File oldDir = oldPkg.directory.getCanonicalFile();
            File driversRoot = getDriversDir().getCanonicalFile();
            // The trailing separator excludes the drivers directory itself and siblings sharing
            // its name prefix. Directories elsewhere are left alone without an error.
            if (oldDir.getPath().startsWith(driversRoot.getPath() + File.separator)) {
                FilesKt.deleteRecursively(oldDir);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
}
