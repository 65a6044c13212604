package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the build tools' package (com.recomp.toolchain), made by the run that needs it: the
 * package file (a zip holding its manifest, assets/toolchain.json, and its data archive,
 * assets/toolchain-data.zip, with the headers the translated code is compiled against), and the
 * tools in the package's native library folder, launchers of BuildToolStandIn. The manifest names
 * the version, recompiler and patch that the app's bundled build kit (assets/buildkit/kit.json)
 * was made for.
 */
public final class ToolchainStandIn {
    public static final String PACKAGE = "com.recomp.toolchain";
    public static final String VERSION = "stand-in-1";
    public static final String COMMIT = "stand-in";
    public static final String PATCH = "stand-in";
    /** The register context header of the data archive (paths.context). */
    public static final String CONTEXT_HEADER = "#pragma once\n"
            + "// The register context of the translated code (stand-in toolchain).\n"
            + "struct PPCContext { unsigned long long r[32]; double f[32]; };\n";

    private ToolchainStandIn() {
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    /** The data archive: include/ppc_context.h and include/simde/simde.h. */
    public static byte[] dataArchive() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "include/ppc_context.h", CONTEXT_HEADER.getBytes(StandardCharsets.UTF_8));
            // Unlike the real SIMDe header, which defines the vector intrinsics, this simde.h
            // holds only an include guard and a comment, so code that calls any intrinsic will not
            // find it declared.
            put(zip, "include/simde/simde.h", "#pragma once\n// Vector intrinsics (stand-in toolchain).\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The manifest for a data archive with that digest. */
    public static String manifest(String dataSha256) {
        return "{\n"
                + "  \"version\": \"" + VERSION + "\",\n"
                + "  \"recompiler\": {\"commit\": \"" + COMMIT + "\", \"patchSha256\": \"" + PATCH + "\"},\n"
                + "  \"tools\": {\"recomp\": \"librecomp.so\", \"analyse\": \"libanalyse.so\", \"llvm\": \".\"},\n"
                + "  \"paths\": {\"simde\": \"include/simde\", \"context\": \"include/ppc_context.h\"},\n"
                + "  \"compile\": [\"{llvm}/libclang.so\", \"-O2\", \"-fPIC\"],\n"
                + "  \"linkPrefix\": [\"{llvm}/liblld.so\", \"-shared\"],\n"
                + "  \"linkSuffix\": [\"-lc\"],\n"
                + "  \"data\": {\"sha256\": \"" + dataSha256 + "\", \"asset\": \"toolchain-data.zip\"}\n"
                + "}\n";
    }

    /** Writes the package file to packageFile. */
    public static void writePackage(File packageFile) throws IOException {
        byte[] data = dataArchive();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packageFile))) {
            put(zip, "assets/toolchain.json", manifest(BuildToolStandIn.sha256(data)).getBytes(StandardCharsets.UTF_8));
            put(zip, "assets/toolchain-data.zip", data);
        }
    }

    /**
     * Writes the tools into nativeDir: each a launcher that runs BuildToolStandIn with this JVM and
     * class path.
     */
    public static void writeTools(File nativeDir) throws IOException {
        nativeDir.mkdirs();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        String classPath = System.getProperty("java.class.path");
        String[][] tools = {{"libanalyse.so", "analyse"}, {"librecomp.so", "recomp"},
                {"libclang.so", "compile"}, {"liblld.so", "link"}};
        for (String[] tool : tools) {
            File launcher = new File(nativeDir, tool[0]);
            // Unlike real native tools, each .so file written here is a shell script that runs
            // BuildToolStandIn on this JVM, so it works only where /bin/sh and this class path
            // exist.
            Files.write(launcher.toPath(), ("#!/bin/sh\nexec '" + java + "' -cp '" + classPath + "' "
                    + BuildToolStandIn.class.getName() + " " + tool[1] + " \"$(dirname \"$0\")\" \"$@\"\n")
                    .getBytes(StandardCharsets.UTF_8));
            if (!launcher.setExecutable(true)) {
                throw new IOException(launcher + " could not be made executable");
            }
        }
    }
}
