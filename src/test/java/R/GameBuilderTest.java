/*
 * Tests GameBuilder's rules without the build service around it. They cover which game libraries
 * count as pending and how jobLimit picks a compile job count from free memory, battery heat and
 * thermal status. They also check that prepareBuild verifies the toolchain data's digest and entry
 * paths before unpacking, and in which order build halts with a HaltReason. GameBuilder.status is
 * shared static state, so the @After method resets it for the next test.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

import com.mw2.recomp.Screens;

import core.HaltReason;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import standin.ToolchainStandIn;

/** The rules the game build rests on: what is pending, how many compilers run, the toolchain's data, the app's own builds. */
public class GameBuilderTest extends Screens {
    /** prepareBuild, called here without the service around it, leaves its progress behind. */
    @After
    public void idleAgain() {
        GameBuilder.status = new StatusInfo();
    }

    private static List<String> libraries(List<LibraryDescriptor> units) {
        // Only library names are compared, so the tests do not depend on the rest of each
        // descriptor.
        return units.stream().map(unit -> unit.library).collect(Collectors.toList());
    }

    @Test
    public void onlyLibrariesWithoutTheKitsStatementArePending() throws Exception {
        assertEquals(List.of("mp", "sp"), libraries(GameBuilder.pendingPackages(app)));
        for (LibraryDescriptor unit : GameBuilder.loadKit(app).libraries) {
            File library = BuildState.libraryFile(app, unit.catalogEntry);
            library.getParentFile().mkdirs();
            Files.write(library.toPath(), new byte[]{1});
            // mp gets exactly the statement the kit expects and sp an outdated one, so only sp
            // stays pending: a library counts as built only when its .abi file matches.
            Files.write(GameBuilder.INSTANCE.abiFile(library).toPath(),
                    (unit.library.equals("mp") ? unit.expectedAbi : "title sp\nan older statement\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(List.of("sp"), libraries(GameBuilder.pendingPackages(app)));
        // A statement without its library is no build.
        BuildState.libraryFile(app, core.GameVariant.MULTIPLAYER).delete();
        assertEquals(List.of("mp", "sp"), libraries(GameBuilder.pendingPackages(app)));
    }

    private void phone(long freeMb, int batteryTenths, int thermal) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The shift turns MiB into bytes: 2200 MiB is 2,306,867,200 bytes.
        memory.availMem = freeMb << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // The temperature extra is in tenths of a degree Celsius, so 300 is 30.0 °C and 465 is
        // 46.5 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, batteryTenths));
        shadowOf(app.getSystemService(PowerManager.class)).setCurrentThermalStatus(thermal);
    }

    private Pair<Integer, String> limit(int running, int cores) {
        // jobLimit returns the job count and the name of what capped it, which is empty when
        // nothing did.
        return GameBuilder.INSTANCE.jobLimit(app, running, cores, new ProgressCounters());
    }

    @Test
    public void compileJobsFollowFreeMemoryAndHeat() {
        phone(2200, 300, PowerManager.THERMAL_STATUS_NONE);
        // With 2200 MiB free and one job already running, 8 cores are cut to 4 jobs by memory.
        assertEquals(new Pair<>(4, "memory"), limit(1, 8));
        phone(8000, 300, PowerManager.THERMAL_STATUS_NONE);
        assertEquals(new Pair<>(8, ""), limit(0, 8));
        phone(8000, 465, PowerManager.THERMAL_STATUS_NONE);
        // At 46.5 °C the 8 jobs are halved to 4 for heat, and a critical thermal status below
        // leaves a single job.
        assertEquals(new Pair<>(4, "heat"), limit(0, 8));
        phone(8000, 300, PowerManager.THERMAL_STATUS_CRITICAL);
        assertEquals(new Pair<>(1, "heat"), limit(0, 8));
        // Below 1000 MiB no job is added, yet one always may run.
        phone(600, 300, PowerManager.THERMAL_STATUS_NONE);
        assertEquals(new Pair<>(1, "memory"), limit(0, 8));
    }

    /** Installs a toolchain package holding data (its manifest naming dataSha256). */
    private void installToolchain(byte[] data, String dataSha256) throws Exception {
        File apk = new File(app.getCacheDir(), "toolchain.apk");
        // The package holds the manifest and the data archive under assets.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/toolchain.json"));
            zip.write(ToolchainStandIn.manifest(dataSha256).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/toolchain-data.zip"));
            zip.write(data);
        }
        installToolchain(apk);
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(bytes)) {
            // Two lowercase hex digits per byte give the 64-character form the manifest names.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String prepareFails() {
        try {
            // An IOException is the only accepted way out, and its message is returned so the
            // caller can match it.
            GameBuilder.INSTANCE.prepareBuild(app, new ProgressCounters(), new LapTracker(new LinkedHashMap(), new Ref.LongRef()));
            fail("the build went on");
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    @Test
    public void toolchainDataIsCheckedBeforeItIsUnpacked() throws Exception {
        byte[] data = ToolchainStandIn.dataArchive();
        // The manifest names the digest of other bytes, so the data is refused as damaged and
        // nothing is unpacked.
        installToolchain(data, sha256("another archive".getBytes(StandardCharsets.UTF_8)));
        assertTrue(prepareFails().contains("damaged"));
        File unpacked = new File(app.getFilesDir(), "toolchain");
        assertFalse(new File(unpacked, "include/ppc_context.h").exists());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("include/ppc_context.h"));
            // This entry's name climbs out of the target folder with "..". The archive's digest is
            // correct this time, so only the path check can refuse it.
            zip.putNextEntry(new ZipEntry("../toolchain-escaped/evil.h"));
        }
        byte[] escaping = bytes.toByteArray();
        installToolchain(escaping, sha256(escaping));
        // Besides the message, the escaped file must not exist and the .unpacked marker must not
        // be set.
        assertTrue(prepareFails().contains("not safe"));
        assertFalse(new File(app.getFilesDir(), "toolchain-escaped/evil.h").exists());
        assertFalse(new File(unpacked, ".unpacked").exists());
    }

    private HaltReason appBuildWaits(boolean allowed) throws Exception {
        try {
            // The third argument answers whether building is allowed; each waiting case throws
            // BuildWaitException, whose reason is returned.
            GameBuilder.INSTANCE.build(app, true, () -> allowed, new ProgressCounters(),
                    new LapTracker(new LinkedHashMap(), new Ref.LongRef()));
            fail("the build went on");
            return null;
        } catch (BuildWaitException e) {
            return e.reason;
        }
    }

    @Test
    public void buildTheAppStartsWaitsForPermissionToolchainAndDisc() throws Exception {
        // The halts come in a fixed order: permission first, then the toolchain, then the disc's
        // executables, each reached only once the one before is satisfied.
        assertEquals(HaltReason.NOT_ALLOWED, appBuildWaits(false));
        assertEquals(HaltReason.NO_TOOLCHAIN, appBuildWaits(true));
        byte[] data = ToolchainStandIn.dataArchive();
        installToolchain(data, sha256(data));
        assertEquals(HaltReason.NO_EXECUTABLES, appBuildWaits(true));
        // Nothing was built or laid out while waiting.
        assertFalse(new File(GameBuilder.INSTANCE.buildDir(app), "config").exists());
    }
}
