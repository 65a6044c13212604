package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's disc, made by the run that needs it: a disc image in the Xbox 360 file
 * system layout R.XisoReader reads (the "MICROSOFT*XBOX*MEDIA" volume header 64 KiB in, a root
 * folder of entries, the files' data after it), holding stand-in executables. An executable is
 * "XEX2" and a text naming it, 12 KiB long; the bundled build kit lists their digests.
 */
public final class DiscStandIn {
    private static final int SECTOR = 2048;

    private DiscStandIn() {
    }

    /** The stand-in executable of that name: the same bytes every time. */
    public static byte[] executable(String name) {
        byte[] bytes = new byte[3 * 4096];
        byte[] text = ("XEX2 stand-in game executable " + name + "\n").getBytes(StandardCharsets.US_ASCII);
        for (int at = 0; at < bytes.length; at += text.length) {
            System.arraycopy(text, 0, bytes, at, Math.min(text.length, bytes.length - at));
        }
        return bytes;
    }

    /** The disc of the stand-in game: default_mp.xex and default.xex. */
    public static Map<String, byte[]> gameFiles() {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("default_mp.xex", executable("default_mp.xex"));
        files.put("default.xex", executable("default.xex"));
        return files;
    }

    /** Writes a disc image holding files (in their order) to image. */
    public static void write(File image, Map<String, byte[]> files) throws IOException {
        // The root folder: one entry a file, each linking the next as its left child.
        ByteBuffer root = ByteBuffer.allocate(SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        int rootSector = 33;
        long sector = rootSector + 1;
        int pos = 0;
        int index = 0;
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            byte[] name = file.getKey().getBytes(StandardCharsets.US_ASCII);
            int size = (14 + name.length + 3) & ~3;
            boolean last = ++index == files.size();
            // Entries are chained as left children in the map's order; on a real disc the folder
            // is a binary tree sorted by name.
            root.putShort(pos, (short) (last ? 0 : (pos + size) / 4));
            root.putShort(pos + 2, (short) 0);
            root.putInt(pos + 4, (int) sector);
            root.putInt(pos + 8, file.getValue().length);
            root.put(pos + 12, (byte) 0x80);
            root.put(pos + 13, (byte) name.length);
            for (int i = 0; i < name.length; i++) {
                root.put(pos + 14 + i, name[i]);
            }
            pos += size;
            sector += (file.getValue().length + SECTOR - 1) / SECTOR;
        }
        try (RandomAccessFile out = new RandomAccessFile(image, "rw")) {
            out.setLength(0);
            // The volume header holds only the signature and the root folder's sector and size; an
            // XDVDFS volume descriptor also carries a timestamp and repeats the signature at the
            // end of its sector.
            ByteBuffer header = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
            header.put("MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII));
            header.putInt(rootSector);
            header.putInt(pos);
            out.seek(32L * SECTOR);
            out.write(header.array());
            out.seek((long) rootSector * SECTOR);
            out.write(root.array(), 0, SECTOR);
            long at = rootSector + 1;
            for (byte[] data : files.values()) {
                out.seek(at * SECTOR);
                out.write(data);
                at += (data.length + SECTOR - 1) / SECTOR;
            }
            out.setLength(at * SECTOR);
        }
    }
}
