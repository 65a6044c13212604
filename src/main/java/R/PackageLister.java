/*
 * Finds, checks and installs add-on packages kept in a "dlc" folder beside the game folder.
 * parseHeader reads a fixed 45056-byte header and checks its magic, a SHA-1 over the header, the
 * game id and the content kind, then works out the expected file size. readPackageHeader and
 * installFromSources apply it to stored files and to content-resolver sources. installFromSources
 * copies new packages through a ".part" file, checks them with StreamDigest and renames them into
 * place. loadPackages lists the usable packages, and listMissions, missingCompatIds and
 * getEnabledPackageNames build on that list, with readPackageNames walking a package's file table
 * through offsetForIndex.
 */
package R;

import android.content.Context;

import com.mw2.recomp.R;

import app.launcher.task.ProcPaths;

import core.GameVariant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class PackageLister {
    /**
     * Low 32 bits of the title id, compared with the 32-bit id at header offset 864.
     */
    public static final int gameId;
    public static final String gameIdText;
    /**
     * Whether parseHeader also accepts content kind 720896 besides kind 2; missingCompatIds
     * returns nothing when this is false.
     */
    public static final boolean acceptsAltKind;
    /**
     * Highest compat slot number that missingCompatIds checks: 2 in compact builds, 6 otherwise.
     */
    public static final int packageSlotLimit;
    /**
     * File names that listPackageFiles leaves out; the set is only non-empty in internal builds.
     */
    public static final Set ignoredFileNames;
    /**
     * Lowercase map id to display title, used for survival entries in listMissions.
     */
    public static final Object mapNames;
    /**
     * Lowercase mission id, without ".ff", to display title, used for entries that are not
     * survival ones.
     */
    public static final Object missionNames;
    /**
     * Whether add-on maps need a build of the game libraries: they do not, since GameBuilder
     * builds from the disc's executables alone and reads no add-on package.
     */
    public static final boolean mapsSupported = false;
    /** The add-ons folder's name, beside the game folder (getDlcDir). */
    public static final String folderName = "dlc";

    static {
        Set set = SetsKt.emptySet();
        // The title id is cut to an int here because parseHeader compares it with a 32-bit header
        // field; gameIdText shows the same id as 8 uppercase hex digits.
        gameId = (int) GameVariant.titleId;
        Long titleIdBoxed = Long.valueOf(GameVariant.titleId);
        String idText = String.format("%08X", Arrays.copyOf(new Object[]{titleIdBoxed}, 1));
        gameIdText = idText;
        Set ignored;
        if (GameVariant.internalBuild) {
            ignored = SetsKt.setOf(new String[]{"41560914051BF3C0", "4156091407406280"});
        } else {
            ignored = set;
        }
        ignoredFileNames = ignored;
        boolean internal = GameVariant.internalBuild;
        acceptsAltKind = internal || GameVariant.compactBuild;
        packageSlotLimit = GameVariant.compactBuild ? 2 : 6;
        mapNames = MapsKt.mapOf(new Pair("mp_italy", "Piazza"), new Pair("mp_park", "Liberation"), new Pair("mp_overwatch", "Overwatch"), new Pair("mp_morningwood", "Black Box"), new Pair("mp_meteora", "Sanctuary"), new Pair("mp_cement", "Foundation"), new Pair("mp_qadeem", "Oasis"), new Pair("mp_terminal_cls", "Terminal"), new Pair("mp_shipbreaker", "Decommission"), new Pair("mp_roughneck", "Offshore"), new Pair("mp_moab", "Gulch"), new Pair("mp_boardwalk", "Boardwalk"), new Pair("mp_nola", "Parish"));
        missionNames = MapsKt.mapOf(new Pair("so_escape_rescue_2_so", "Black Ice"), new Pair("so_infiltrate_intro", "Negotiator"), new Pair("so_coop_vlad_ep01", "Kill Switch"), new Pair("so_escape_hamburg", "Iron Clad"), new Pair("so_demolition_slava_hunt", "Arctic Recon"), new Pair("so_rooftop_dubai_specops", "Vertigo"), new Pair("so_spotlight_castle", "Light 'Em Up"), new Pair("so_support_dam_specops", "Special Delivery"));
    }

    /**
     * Returns the names installed, the count skipped as already present and one message per
     * rejected source. It throws IOException when the folder can't be made, space is short, a
     * source can't be opened, the copy is cancelled or a rename fails.
     */
    public static DlcInstallResult installFromSources(Context context, List<FileInfo> sources, ProgressSink progress, CancelToken cancel) throws IOException, NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sources, "sources");
        File dir = getDlcDir(context);
        // mkdirs is tried only when the folder does not exist yet.
        if (dir.isDirectory() || dir.mkdirs()) {
            ArrayList errors = new ArrayList();
            ArrayList fresh = new ArrayList();
            for (FileInfo source : sources) {
                PackageInfo reading = null;
                try {
                    InputStream stream = context.getContentResolver().openInputStream(source.uri);
                    if (stream != null) {
                        try {
                            reading = parseHeader(stream, source.size);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(stream, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(stream, null);
                    }
                } catch (Exception e) {
                    // An exception while opening or parsing counts as a non-package. A null stream
                    // leaves reading null and ends up the same way.
                    reading = null;
                }
                if (reading == null) {
                    reading = new PackageInfo(PackageStatus.NOT_A_PACKAGE, null, 0, 126);
                }
                PackageStatus status = reading.status;
                if (status == null) {
                    fresh.add(new Pair(source, reading));
                } else if (status != PackageStatus.NOT_A_PACKAGE) {
                    errors.add(describeStatus(context, source.name, reading));
                }
            }
            // Packages already present with the same size are skipped
            ArrayList newPairs = new ArrayList();
            for (Object obj : fresh) {
                FileInfo file = (FileInfo) ((Pair) obj).getFirst();
                String safeName = file.name;
                // Both kinds of slash become underscores so the target lands directly in dir, e.g.
                // "maps/a.bin" becomes "maps_a.bin". An empty name becomes "package".
                String safeName2 = StringsKt.replace(safeName, '/', '_', false);
                String safeName3 = StringsKt.replace(safeName2, '\\', '_', false);
                if (safeName3.length() == 0) {
                    safeName3 = "package";
                }
                File target = new File(dir, safeName3);
                // A file is treated as already installed only if it has the same name and equal
                // length. If the length differs, it is copied again over the old one.
                if (!target.isFile() || target.length() != file.size) {
                    newPairs.add(obj);
                }
            }
            long totalBytes = 0;
            Iterator iterator = newPairs.iterator();
            while (iterator.hasNext()) {
                FileInfo file2 = (FileInfo) ((Pair) iterator.next()).getFirst();
                totalBytes += file2.size;
            }
            // Only the packages still to copy are summed, and the space check runs before anything
            // is written.
            if (totalBytes <= dir.getUsableSpace()) {
                ArrayList installedNames = new ArrayList();
                // One 1 MiB buffer is reused for every package.
                byte[] buffer = new byte[1048576];
                // This count runs across all packages, so progress climbs once from 0 to
                // totalBytes rather than restarting for each package.
                long downloadedBytes = 0;
                Iterator iterator2 = newPairs.iterator();
                while (iterator2.hasNext()) {
                    Pair pair = (Pair) iterator2.next();
                    FileInfo file3 = (FileInfo) pair.getFirst();
                    PackageInfo info = (PackageInfo) pair.getSecond();
                    String safeName4 = file3.name;
                    String safeName5 = StringsKt.replace(safeName4, '/', '_', false);
                    String safeName6 = StringsKt.replace(safeName5, '\\', '_', false);
                    if (safeName6.length() == 0) {
                        safeName6 = "package";
                    }
                    File target2 = new File(dir, safeName6);
                    // Data goes to "<target>.part" first, so a partial copy never has the final
                    // name, and listPackageFiles skips such files.
                    File part = new File(ProcPaths.withSuffix(target2.getPath(), ".part"));
                    try {
                        InputStream stream2 = context.getContentResolver().openInputStream(file3.uri);
                        String fileName = file3.name;
                        if (stream2 == null) {
                            throw new IOException(fileName + " could not be opened");
                        }
                        // The hasher is fed exactly the bytes written, checked against the block
                        // count read from the header.
                        StreamDigest hasher = new StreamDigest(info.blockCount);
                        long partWritten = 0;
                        try {
                            FileOutputStream streamOutput = new FileOutputStream(part);
                            try {
                                while (true) {
                                    // Cancellation is checked before each read, so at most one
                                    // more buffer is written. Earlier packages stay installed, and
                                    // LaunchMode is not initialized again.
                                    if (((Boolean) cancel.isCancelled()).booleanValue()) {
                                        throw new IOException(context.getString(R.string.install_cancelled));
                                    }
                                    int count = stream2.read(buffer);
                                    if (count <= 0) {
                                        break;
                                    }
                                    streamOutput.write(buffer, 0, count);
                                    hasher.update(buffer, count);
                                    partWritten += count;
                                    downloadedBytes += count;
                                    progress.report(downloadedBytes, totalBytes);
                                }
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(streamOutput, th);
                                throw th;
                            }
                            CloseableKt.closeFinally(streamOutput, null);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(stream2, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(stream2, null);
                        if (hasher.corrupt || hasher.blocksRead != hasher.blocksExpected) {
                            // If fewer bytes arrived than the header promised, the package is
                            // INCOMPLETE, otherwise DAMAGED. It is not kept, and the loop goes on
                            // to the next package.
                            PackageStatus packageStatus = partWritten < info.expectedBytes ? PackageStatus.INCOMPLETE : PackageStatus.DAMAGED;
                            errors.add(describeStatus(context, fileName, new PackageInfo(packageStatus, info.name, 0, 124)));
                        } else {
                            // The reported name is the package's own header name when it has one,
                            // else the source file name.
                            if (part.renameTo(target2)) {
                                String packageName = info.name;
                                if (packageName.length() != 0) {
                                    fileName = packageName;
                                }
                                installedNames.add(fileName);
                            } else {
                                throw new IOException(fileName + " could not be kept");
                            }
                        }
                        // After a rename the part file no longer exists, so this only removes a
                        // rejected copy.
                        part.delete();
                    } catch (Throwable th) {
                        // On any failure the part file is removed and the exception ends the whole
                        // install, skipping LaunchMode.initialize.
                        part.delete();
                        throw th;
                    }
                }
                // Runs once after the loop, even when every copy was rejected or nothing needed
                // copying.
                LaunchMode.initialize(context);
                // Usable packages that were not copied because an equal-size file already existed.
                int skippedExisting = fresh.size() - newPairs.size();
                return new DlcInstallResult(installedNames, skippedExisting, errors);
            }
            // Both figures are in units of 10^9 bytes, e.g. 2500000000 bytes shows as 2.5.
            String message = context.getString(R.string.install_unpack_space_long, Double.valueOf(totalBytes / 1000000000.0d), Double.valueOf(dir.getUsableSpace() / 1000000000.0d));
            throw new IOException(message);
        }
        throw new IOException("the dlc folder could not be made: " + dir);
    }

    /**
     * An unreadable or missing folder gives an empty list. The ".part" suffix is matched
     * case-sensitively.
     */
    public static ArrayList listPackageFiles(Context context) {
        File[] files;
        File dir = getDlcDir(context);
        File[] listed = dir.listFiles();
        if (listed != null) {
            files = listed;
        } else {
            files = new File[0];
        }
        ArrayList arrayList = new ArrayList();
        for (File file : files) {
            if (file.isFile() && !ignoredFileNames.contains(file.getName())) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                if (!StringsKt.endsWith(name, ".part", false)) {
                    arrayList.add(file);
                }
            }
        }
        return arrayList;
    }

    /**
     * Only IOException is turned into NOT_A_PACKAGE, and the stream is closed on every path.
     */
    public static PackageInfo readPackageHeader(File file) {
        PackageInfo info;
        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                info = parseHeader(stream, file.length());
            } catch (Throwable th) {
                CloseableKt.closeFinally(stream, th);
                throw th;
            }
            CloseableKt.closeFinally(stream, null);
            return info;
        } catch (IOException e) {
            return new PackageInfo(PackageStatus.NOT_A_PACKAGE, null, 0, 126);
        }
    }

    /**
     * Checks run in a fixed order and the first failure decides the status. A null status means
     * the package is usable.
     */
    public static PackageInfo parseHeader(InputStream stream, long size) throws IOException {
        byte[] chunk = new byte[45056];
        int offset = 0;
        // read may return fewer bytes than asked for, so the loop repeats until the header is full
        // or the stream ends.
        while (offset < 45056) {
            int count = stream.read(chunk, offset, 45056 - offset);
            if (count <= 0) {
                break;
            }
            offset += count;
        }
        byte[] buf = Arrays.copyOf(chunk, offset);
        Intrinsics.checkNotNullExpressionValue(buf, "copyOf(...)");
        // Fewer than 4 bytes can't hold the magic at all.
        if (buf.length < 4) {
            return new PackageInfo(PackageStatus.NOT_A_PACKAGE, null, 0, 126);
        }
        String magic = new String(buf, 0, 4, Charsets.US_ASCII);
        if (!magic.equals("LIVE") && !magic.equals("PIRS")) {
            return new PackageInfo(PackageStatus.NOT_A_PACKAGE, null, 0, 126);
        }
        // Right magic but shorter than the header is reported as INCOMPLETE, not as a non-package.
        if (buf.length < 45056) {
            return new PackageInfo(PackageStatus.INCOMPLETE, null, 0, 126);
        }
        int sizeField = GameInstaller.readIntBe(buf, 832);
        // The value at 832, rounded up by 4095, must have 11 in bits 12 to 15. For example, 44000
        // + 4095 = 48095 = 0xBBDF, which masks to 0xB000 and shifts to 11, so it passes.
        if (((sizeField + 4095) & 61440) >> 12 != 11) {
            return new PackageInfo(PackageStatus.NOT_A_PACKAGE, null, 0, 126);
        }
        // The name is 256 single-byte characters from offset 1041 with trailing NUL padding
        // removed, and it may be empty.
        String name = StringsKt.trimEnd(new String(buf, 1041, 256, Charsets.ISO_8859_1), (char) 0);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // rethrow passes the checked exception on unchanged, so it is not caught as an
            // IOException by readPackageHeader.
            throw rethrow(e);
        }
        // The hash stored at 812 covers the header from offset 836 on
        digest.update(buf, 836, 44220);
        // 836 + 44220 = 45056, so the digest covers the rest of the header, and its 20 bytes are
        // matched against bytes 812 to 831.
        if (!Arrays.equals(digest.digest(), ArraysKt.copyOfRange(buf, 812, 832))) {
            return new PackageInfo(PackageStatus.DAMAGED, name, 0, 124);
        }
        int kind = GameInstaller.readIntBe(buf, 836);
        int foundGameId = GameInstaller.readIntBe(buf, 864);
        // The game id is checked before the kind, so a package for another title reports
        // OTHER_GAME whatever its kind.
        if (foundGameId != gameId) {
            return new PackageInfo(PackageStatus.OTHER_GAME, name, foundGameId, 60);
        }
        boolean isBaseKind = kind == 2;
        // Kind 2 is always accepted, 720896 only when acceptsAltKind is set, and any other kind
        // gives OTHER_KIND.
        if (isBaseKind || (acceptsAltKind && kind == 720896)) {
            int blockCount = GameInstaller.readIntBe(buf, 917);
            long expectedBytes = 45056;
            // The expected size equals offsetForIndex(blockCount - 1) + 4096, the end of the last
            // block. For blockCount 171, stride 170 adds 2 extra blocks, giving 49152 + 172 * 4096
            // + 4096 = 757760. A count of 0 or less leaves the bare header size.
            if (blockCount > 0) {
                int stride = blockCount - 1;
                int metaBlocks = 0;
                if (stride >= 170) {
                    metaBlocks = 0 + ((stride / 170) + 1);
                }
                if (stride >= 28900) {
                    metaBlocks += (stride / 28900) + 1;
                }
                // The long cast keeps the product from overflowing int for large block counts.
                expectedBytes = 49152 + ((long) (stride + metaBlocks) * 4096) + 4096;
            }
            // A size of 0 or less means the size is unknown and skips the length check.
            boolean truncated = size >= 1 && size < expectedBytes;
            PackageStatus packageStatus = PackageStatus.INCOMPLETE;
            boolean isAltKind = kind == 720896;
            if (!truncated) {
                packageStatus = null;
            }
            return new PackageInfo(packageStatus, name, isAltKind, GameInstaller.readIntBe(buf, 856), blockCount, expectedBytes, foundGameId);
        }
        return new PackageInfo(PackageStatus.OTHER_KIND, name, foundGameId, 60);
    }

    /**
     * When the prefs hold no game folder, the default is "game" under the app's external files
     * folder, or under its internal files folder when external storage is unavailable. The result
     * is the "dlc" folder sharing the game folder's parent.
     */
    public static File getDlcDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The prefs are read again on each call, so a changed game folder applies from the next
        // call.
        GamePrefs gamePrefs = new GamePrefs(context);
        String gameDirectory = gamePrefs.getGameDirectory();
        if (gameDirectory.length() == 0) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = context.getFilesDir();
            }
            gameDirectory = new File(externalFilesDir, "game").getAbsolutePath();
        }
        File gameDir = new File(gameDirectory).getAbsoluteFile();
        return new File(gameDir.getParentFile(), "dlc");
    }

    /**
     * Each call re-reads every listed header, keeps only usable packages with their enabled flag
     * and name, and sorts them by the two key functions in turn.
     */
    public static List<PendingFile> loadPackages(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ArrayList fileItemList = listPackageFiles(context);
        ArrayList arrayList = new ArrayList();
        for (Object obj : fileItemList) {
            File file = (File) obj;
            PackageInfo packageHeader = readPackageHeader(file);
            PendingFile file2 = null;
            NamedFlag noteItem = packageHeader.status == null ? new NamedFlag(packageHeader.enabled, packageHeader.name) : null;
            if (noteItem != null) {
                file2 = new PendingFile(file, noteItem);
            }
            if (file2 != null) {
                arrayList.add(file2);
            }
        }
        return CollectionsKt.sortedWith(arrayList, ComparisonsKt.compareBy(new Function1[]{new app.ops.FunctionDispatcher(19), new app.ops.FunctionDispatcher(20)}));
    }

    /**
     * Returns one entry per distinct mission id found across usable packages, or nothing when
     * missions are disabled.
     */
    public static List<NamedText> listMissions(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        boolean missionListEnabled = GameVariant.missionsEnabled;
        List emptyList = CollectionsKt.emptyList();
        if (!missionListEnabled) {
            return emptyList;
        }
        LinkedHashMap foundMissions = new LinkedHashMap();
        List<PendingFile> packageFiles = loadPackages(context);
        for (PendingFile item : packageFiles) {
            List<String> names;
            try {
                // A package whose file table can't be read adds no entries and does not stop the
                // scan.
                names = readPackageNames(item.file);
            } catch (IOException e) {
                names = emptyList;
            }
            for (String fileName : names) {
                // Matching ignores case. For example, "SO_SURVIVAL_MP_ITALY.FF" becomes
                // "so_survival_mp_italy" and is labelled "Survival: Piazza",
                // "so_infiltrate_intro.ff" becomes "Mission: Negotiator", and an unknown id is
                // shown as it is.
                String id = fileName.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(id, "toLowerCase(...)");
                String strRemoveSuffix = StringsKt.removeSuffix(id, ".ff");
                if (StringsKt.startsWith(strRemoveSuffix, "so_", false)) {
                    String lowerName = fileName.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                    // Only ".ff" files count
                    if (strRemoveSuffix.equals(lowerName)) {
                        continue;
                    }
                    String name = StringsKt.removePrefix(strRemoveSuffix, "so_survival_");
                    String title;
                    if (!name.equals(strRemoveSuffix)) {
                        String mapTitle = (String) ((Map) mapNames).get(name);
                        if (mapTitle != null) {
                            name = mapTitle;
                        }
                        title = "Survival: ";
                    } else {
                        name = (String) ((Map) missionNames).get(strRemoveSuffix);
                        if (name == null) {
                            name = strRemoveSuffix;
                        }
                        title = "Mission: ";
                    }
                    String label = title.concat(name);
                    // The first package that names an id supplies its entry, and later duplicates
                    // are ignored.
                    if (foundMissions.get(strRemoveSuffix) == null) {
                        foundMissions.put(strRemoveSuffix, new NamedText(strRemoveSuffix, label));
                    }
                }
            }
        }
        Collection values = foundMissions.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        return CollectionsKt.sortedWith(values, new KeyComparator(8));
    }

    /**
     * Returns the slot numbers 1 to packageSlotLimit for which no package with owner.enabled false
     * holds "dlccompat<n>.id". For example, with a limit of 2 and only dlccompat1.id present, the
     * result is [2].
     */
    public static List<Integer> missingCompatIds(List<PendingFile> packages) {
        Intrinsics.checkNotNullParameter(packages, "packages");
        if (!acceptsAltKind) {
            return CollectionsKt.emptyList();
        }
        ArrayList regular = new ArrayList();
        for (Object obj : packages) {
            if (!((PendingFile) obj).owner.enabled) {
                regular.add(obj);
            }
        }
        HashSet present = new HashSet();
        for (Object obj2 : regular) {
            PendingFile item = (PendingFile) obj2;
            // Ids from all such packages are merged into one set, so the same id in two packages
            // counts once.
            present.addAll(GameInstaller.readCompatIds(item.file));
        }
        IntProgression slots = new IntRange(1, packageSlotLimit);
        ArrayList missing = new ArrayList();
        for (Object obj3 : slots) {
            int i = ((Number) obj3).intValue();
            if (!present.contains("dlccompat" + i + ".id")) {
                missing.add(obj3);
            }
        }
        return missing;
    }

    /**
     * Header fields here are little-endian, while block links are big-endian.
     */
    public static ArrayList readPackageNames(File file) throws IOException {
        ArrayList<String> names = new ArrayList();
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        try {
            byte[] metaHeader = new byte[5];
            randomAccessFile.seek(892);
            randomAccessFile.readFully(metaHeader);
            // For example, bytes 03 00 0A 00 00 give 3 table blocks starting at block 10.
            int tableBlocks = (metaHeader[0] & 255) | ((metaHeader[1] & 255) << 8);
            int block = (metaHeader[2] & 255) | ((metaHeader[3] & 255) << 8) | ((metaHeader[4] & 255) << 16);
            byte[] onePage = new byte[4096];
            byte[] nextLink = new byte[3];
            // The label lets a nameless entry stop the whole scan, not just the current block. The
            // loop bound caps the number of blocks read at tableBlocks even if the links repeat.
            scan:
            for (int i = 0; i < tableBlocks; i++) {
                randomAccessFile.seek(offsetForIndex(block));
                randomAccessFile.readFully(onePage);
                // Each 4096-byte block holds 64 entries of 64 bytes, at offsets 0 to 4032.
                IntProgression rStep = RangesKt.step(new IntRange(0, 4095), 64);
                int first = rStep.getFirst();
                int last = rStep.getLast();
                int step = rStep.getStep();
                if (step > 0 && first <= last || step < 0 && last <= first) {
                    int off = first;
                    while (true) {
                        byte flags = onePage[off + 40];
                        // The low 6 bits give a name length of 0 to 63, and the name bytes start
                        // at the beginning of the entry.
                        int nameLen = flags & 63;
                        // An entry without a name ends the listing
                        if (nameLen == 0) {
                            break scan;
                        }
                        int b50 = onePage[off + 50] & 255;
                        int b51 = onePage[off + 51] & 255;
                        boolean hidden = (flags & 128) != 0;
                        // A name is listed only when bytes 50 and 51 are both 0xFF and bit 0x80 of
                        // the flags is clear.
                        if (b50 == 255 && b51 == 255 && !hidden) {
                            names.add(new String(onePage, off, nameLen, Charsets.US_ASCII));
                        }
                        if (off == last) {
                            break;
                        }
                        off += step;
                    }
                }
                // Read the link to the next block of the listing
                randomAccessFile.seek((offsetForIndex(block - (block % 170)) - 4096) + ((block % 170) * 24) + 21);
                randomAccessFile.readFully(nextLink);
                block = ((nextLink[0] & 255) << 16) | ((nextLink[1] & 255) << 8) | (nextLink[2] & 255);
            }
        } catch (Throwable th) {
            CloseableKt.closeFinally(randomAccessFile, th);
            throw th;
        }
        CloseableKt.closeFinally(randomAccessFile, null);
        return names;
    }

    // Skips the extra blocks placed after every 170 and every 28900 blocks
    public static final long offsetForIndex(int index) {
        int extraBlocks;
        int blocks = 0;
        // For index 169 the offset is 741376. At 170, 2 extra blocks are added and it becomes 172
        // * 4096 + 49152 = 753664, a jump of three blocks.
        if (index >= 170) {
            blocks = 0 + ((index / 170) + 1);
        }
        if (index >= 28900) {
            extraBlocks = blocks + (index / 28900) + 1;
        } else {
            extraBlocks = blocks;
        }
        // The long cast keeps large indexes from overflowing.
        return ((long) (index + extraBlocks) * 4096) + 49152;
    }

    /**
     * The package's own name is preferred over the source name, and a null status falls back to
     * the non-package message.
     */
    public static String describeStatus(Context context, String sourceName, PackageInfo info) {
        String string;
        Intrinsics.checkNotNullParameter(context, "context");
        String fileName = sourceName;
        String name = info.name;
        if (name.length() != 0) {
            fileName = name;
        }
        PackageStatus status = info.status;
        if (status != null) {
            switch (status) {
                case DAMAGED:
                    string = context.getString(R.string.install_corrupt, Arrays.copyOf(new Object[]{fileName}, 1));
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    return string;
                case INCOMPLETE:
                    string = context.getString(R.string.install_truncated, Arrays.copyOf(new Object[]{fileName}, 1));
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    return string;
                case OTHER_GAME:
                    Integer foundId = Integer.valueOf(info.foundGameId);
                    // %08X prints the int as at least 8 hex digits, and a negative id prints as
                    // its two's-complement value.
                    String idText = String.format("%08X", Arrays.copyOf(new Object[]{foundId}, 1));
                    String message = context.getString(R.string.install_wrong_game, fileName, idText);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    return message;
                case OTHER_KIND:
                    string = context.getString(R.string.install_wrong_kind, Arrays.copyOf(new Object[]{fileName}, 1));
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    return string;
                case NOT_A_PACKAGE:
                    string = context.getString(R.string.install_not_a_package, Arrays.copyOf(new Object[]{fileName}, 1));
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    return string;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
        string = context.getString(R.string.install_not_a_package, fileName);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * Returns the File of each usable package whose owner.enabled is true, in the order
     * loadPackages gives.
     */
    public static ArrayList getEnabledPackageNames(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Iterable packages = loadPackages(context);
        ArrayList mapped = new ArrayList();
        for (Object obj : packages) {
            if (((PendingFile) obj).owner.enabled) {
                mapped.add(obj);
            }
        }
        ArrayList mapped2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(mapped, 10));
        ArrayList dest = mapped;
        for (Object obj2 : dest) {
            PendingFile p = (PendingFile) obj2;
            mapped2.add(p.file);
        }
        return mapped2;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The cast to E is erased at run time, so the original exception is thrown as it is. The
        // RuntimeException return type only lets callers write "throw rethrow(e)".
        throw (E) thrown;
    }
}
