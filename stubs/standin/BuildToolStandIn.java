/*
 * The compiler and linker only check their inputs and write short text files, where a real
 * compiler writes machine-code objects and a real linker an ELF shared library.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the four build tools of the toolchain package (com.recomp.toolchain): the analyser,
 * the recompiler, the compiler and the linker that R.GameBuilder runs as processes. Each reads the
 * arguments and files the app gives it and writes what the app then reads and checks; none
 * translates or compiles anything. ToolchainStandIn writes the launchers that start it:
 * {@code BuildToolStandIn <tool> <launcher's folder> <the app's arguments...>}.
 * A file "<tool>.fail" in the launcher's folder makes that tool fail with the file's text.
 */
public final class BuildToolStandIn {
    /** Where the stand-in recompiler puts the translated functions, one per 4 KiB of the executable. */
    static final long CODE_BASE = 0x82000000L;

    private BuildToolStandIn() {
    }

    public static void main(String[] args) {
        try {
            String tool = args[0];
            File fail = new File(args[1], tool + ".fail");
            if (fail.isFile()) {
                throw new IOException(new String(Files.readAllBytes(fail.toPath()), StandardCharsets.UTF_8).trim());
            }
            String[] rest = new String[args.length - 2];
            System.arraycopy(args, 2, rest, 0, rest.length);
            switch (tool) {
                case "analyse":
                    analyse(rest);
                    break;
                case "recomp":
                    recomp(rest);
                    break;
                case "compile":
                    compile(rest);
                    break;
                case "link":
                    link(rest);
                    break;
                default:
                    throw new IOException("no stand-in tool " + tool);
            }
            System.exit(0);
        } catch (IOException | RuntimeException e) {
            System.out.println("error: " + e.getMessage());
            System.exit(1);
        }
    }

    /** A path as the tool sees it: relative ones from the folder it was started in. */
    private static File file(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(System.getProperty("user.dir"), path);
    }

    private static byte[] read(File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException(file + " not found");
        }
        return Files.readAllBytes(file.toPath());
    }

    private static void write(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The executable, checked to be one ("XEX2" first). */
    private static byte[] executable(File file) throws IOException {
        byte[] bytes = read(file);
        if (bytes.length < 4 || !new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("XEX2")) {
            throw new IOException(file.getName() + " is not an executable");
        }
        return bytes;
    }

    /** analyse EXECUTABLE TABLES: writes the jump table file for the executable. */
    static void analyse(String[] args) throws IOException {
        File exe = file(args[0]);
        byte[] bytes = executable(exe);
        // No jump table is listed here, only the image's digest in comment lines.
        write(file(args[1]), "# Jump tables of " + exe.getName() + ", found by the stand-in analyser\n"
                + "# image sha256 " + sha256(bytes) + "\n");
    }

    /** The settings of a recompiler configuration: key = "value" lines. */
    private static Map<String, String> settings(File toml) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        for (String line : new String(read(toml), StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.indexOf('"') > eq) {
                out.put(line.substring(0, eq).trim(), line.substring(line.indexOf('"', eq) + 1, line.lastIndexOf('"')));
            }
        }
        return out;
    }

    private static String function(int index) {
        return String.format(Locale.ROOT, "sub_%08X", CODE_BASE + index * 0x1000L);
    }

    /**
     * recomp CONFIG CONTEXT_HEADER: reads the configuration's executable and jump tables, and
     * writes the translated tree: two functions a source file, each calling the next and the last
     * a system call, with the mapping, the configuration header and the register context.
     */
    static void recomp(String[] args) throws IOException {
        File toml = file(args[0]);
        File base = toml.getParentFile();
        Map<String, String> settings = settings(toml);
        File exe = new File(base, settings.get("file_path"));
        byte[] bytes = executable(exe);
        read(new File(base, settings.get("switch_table_file_path")));
        byte[] context = read(file(args[1]));
        File out = new File(base, settings.get("out_directory_path"));
        out.mkdirs();
        // Functions are made up, one per 4096 bytes of the image and each calling the next,
        // whatever the bytes hold, where a recompiler finds them in the executable's code.
        int count = Math.max(1, bytes.length / 4096);
        StringBuilder mapping = new StringBuilder("#include \"ppc_recomp_shared.h\"\n\nPPCFuncMapping PPCFuncMappings[] = {\n");
        for (int first = 0; first < count; first += 2) {
            StringBuilder source = new StringBuilder("#include \"ppc_recomp_shared.h\"\n");
            for (int i = first; i < Math.min(count, first + 2); i++) {
                String call = i + 1 < count ? function(i + 1) : "__imp__KeQueryPerformanceFrequency";
                source.append("\nPPC_FUNC_IMPL(__imp__").append(function(i)).append(") {\n\tPPC_FUNC_PROLOGUE();\n\t")
                        .append(call).append("(ctx, base);\n}\n");
                mapping.append(String.format(Locale.ROOT, "\t{ 0x%08X, %s },\n", CODE_BASE + i * 0x1000L, function(i)));
            }
            write(new File(out, "ppc_recomp." + first / 2 + ".cpp"), source.toString());
        }
        write(new File(out, "ppc_func_mapping.cpp"), mapping.append("\t{ 0, nullptr }\n};\n").toString());
        write(new File(out, "ppc_config.h"), String.format(Locale.ROOT,
                "#pragma once\n#define PPC_IMAGE_BASE 0x%08Xull\n#define PPC_IMAGE_SIZE 0x%Xull\n"
                        + "#define PPC_CODE_BASE 0x%08Xull\n#define PPC_CODE_SIZE 0x%Xull\n",
                CODE_BASE, bytes.length, CODE_BASE, count * 0x1000));
        Files.write(new File(out, "ppc_context.h").toPath(), context);
    }

    /** The value after flag in args, or null. */
    private static String after(String[] args, String flag) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(flag)) {
                return args[i + 1];
            }
        }
        return null;
    }

    /**
     * compile [flags] -c SOURCE -o OBJECT: checks the include folders and the forced include, and
     * writes an object naming the source and its digest. A source with "#error" fails.
     */
    static void compile(String[] args) throws IOException {
        for (int i = 0; i + 1 < args.length; i++) {
            // A missing include folder fails here, where gcc and clang pass over an -I folder that
            // does not exist.
            if (args[i].equals("-I") && !file(args[i + 1]).isDirectory()) {
                throw new IOException("include folder " + args[i + 1] + " not found");
            }
            if (args[i].equals("-include")) {
                // A forced include is only read to prove it is there; its text is never put in
                // front of the source.
                read(file(args[i + 1]));
            }
        }
        String source = after(args, "-c");
        String object = after(args, "-o");
        if (source == null || object == null) {
            throw new IOException("no -c SOURCE -o OBJECT");
        }
        byte[] text = read(file(source));
        // "#error" fails even inside a comment or a skipped #if branch, which a preprocessor would
        // pass over.
        if (new String(text, StandardCharsets.UTF_8).contains("#error")) {
            throw new IOException(source + ": #error");
        }
        write(file(object), "STAND-IN OBJECT\nsource " + new File(source).getName() + "\nsha256 " + sha256(text) + "\n");
    }

    /**
     * link [flags] -soname NAME --dynamic-list=LIST -o OUT @OBJECTS [flags]: checks every object
     * named in the response file, and writes the library naming them.
     */
    static void link(String[] args) throws IOException {
        String soname = after(args, "-soname");
        String out = after(args, "-o");
        List<String> objects = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("--dynamic-list=")) {
                read(file(arg.substring("--dynamic-list=".length())));
            } else if (arg.startsWith("@")) {
                // Each non-empty line is taken as one object path, where a linker reads a response
                // file as arguments split on whitespace.
                for (String line : new String(read(file(arg.substring(1))), StandardCharsets.UTF_8).split("\n")) {
                    if (!line.isEmpty()) {
                        objects.add(line);
                    }
                }
            }
        }
        if (soname == null || out == null || objects.isEmpty()) {
            throw new IOException("no -soname, -o or objects");
        }
        StringBuilder library = new StringBuilder("STAND-IN SHARED OBJECT\nsoname " + soname + "\n");
        for (String object : objects) {
            byte[] bytes = read(file(object));
            if (!new String(bytes, StandardCharsets.UTF_8).startsWith("STAND-IN OBJECT")) {
                throw new IOException(object + " is not an object");
            }
            library.append("object ").append(new File(object).getName()).append(' ').append(sha256(bytes)).append('\n');
        }
        write(file(out), library.toString());
    }
}
