package R;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashSet;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;

/**
 * Reads a disc image through a file channel. It finds where the volume starts in the image, then
 * keeps the root folder's raw bytes for name lookups.
 */
public final class XisoReader
{
    public final FileChannel channel;
    /**
     * Offset of the disc's volume within the image file. Sector numbers in
     * the file system count from here.
     */
    public final long rootOffset;
    /** The raw bytes of the root folder. */
    public final ByteBuffer rootDir;

    public XisoReader(FileChannel channel) throws IOException
    {
        this.channel = channel;
        // The "MICROSOFT*XBOX*MEDIA" header sits 64 KiB into the volume, and
        // the volume may start at any of these offsets in the image.
        long[] skews = {0L, 265879552L, 34078720L, 405798912L, 405864448L};
        Long found = null;
        for (long s : skews)
        {
            boolean hit = false;
            try
            {
                // A read that fails at an offset, such as one past the end of the file, counts as
                // no match. The first matching offset wins.
                ByteBuffer head = readAt((int)MAGIC.length, s + OFFSET);
                hit = Arrays.equals(head.array(), MAGIC);
            }
            catch (IOException ignored) {}
            if (hit)
            {
                found = s;
                break;
            }
        }
        if (found == null) throw new IOException("this is not an Xbox 360 disc image");
        this.rootOffset = found.longValue();
        // Root folder sector and size follow the header.
        ByteBuffer volume = readAt(8, rootOffset + OFFSET + MAGIC.length);
        // The sector number is unsigned 32-bit. readAt returns little-endian buffers.
        long rootSector = volume.getInt() & 0xFFFFFFFFL;
        int rootSize = volume.getInt();
        // The 16 MiB cap bounds the buffer that a damaged header could ask for.
        if (rootSize <= 0 || rootSize > 16 * 1024 * 1024)
            throw new IOException("the disc image's root folder is damaged");
        // For example, sector 100 lies at 100 * 2048 = 204800 bytes past rootOffset.
        rootDir = readAt(rootSize, rootSector * SECTOR + rootOffset);
    }

    /**
     * The file with that name in the root folder, as offset and length in the
     * image, or null. The names are matched case-insensitively.
     */
    public final kotlin.Pair<Long, Long> findEntry(String name)
    {
        // A set of visited offsets guards against loops in a damaged tree.
        HashSet visited = new HashSet();
        // Walks the entry tree from the entry at offset 0.
        ArrayDeque stack = new ArrayDeque(CollectionsKt.listOf(Integer.valueOf(0)));
        ByteBuffer dir = this.rootDir;

        while (!stack.isEmpty())
        {
            // Child links count in 4-byte units, so a link of 3 means byte 12.
            final int pos = ((Number)stack.removeLast()).intValue() * 4;
            // The fixed part of an entry is 14 bytes. Entries that do not fit in the buffer are
            // skipped.
            if (!visited.add(Integer.valueOf(pos)) || pos + 14 > dir.limit()) continue;
            int left = dir.getShort(pos) & 0xFFFF;      // 0xFFFF marks an empty entry
            int right = dir.getShort(pos + 2) & 0xFFFF; // 0 means no child
            if (left == 0xFFFF)
                continue;
            // Name length is at byte 13, and the name starts at byte 14.
            int nameLength = dir.get(pos + 13) & 0xFF;
            if (pos + 14 + nameLength > dir.limit())
                continue;

            // Both children are queued before the name test, so every entry of the folder gets
            // visited.
            if (left != 0) stack.addLast(Integer.valueOf(left));
            if (right != 0) stack.addLast(Integer.valueOf(right));

            // Entries with this attribute bit are folders. They are never returned, and their
            // contents are not searched.
            boolean isDir = (dir.get(pos + 12) & 0x10) != 0;
            String nameOnDisc = new String(dir.array(), pos + 14, nameLength, Charsets.UTF_8);
            if (!isDir && nameOnDisc.equalsIgnoreCase(name))
            {
                long sector = dir.getInt(pos + 4) & 0xFFFFFFFFL;
                long length = dir.getInt(pos + 8) & 0xFFFFFFFFL;
                // Offset from the start of the image file, not from the volume.
                return new kotlin.Pair(Long.valueOf(sector * SECTOR + rootOffset), Long.valueOf(length));
            }
        }
        return null;
    }

    /**
     * Every file on the disc, folders walked too, by its path ("folder/name") in the order of the
     * tree: each as {offset in the image, length}.
     */
    public final java.util.LinkedHashMap<String, long[]> files() throws IOException
    {
        java.util.LinkedHashMap<String, long[]> out = new java.util.LinkedHashMap<>();
        listFolder(rootDir, "", out, 0);
        return out;
    }

    private void listFolder(ByteBuffer dir, String prefix, java.util.LinkedHashMap<String, long[]> out, int depth) throws IOException
    {
        // The same guards as findEntry, and a depth cap against folders that contain themselves.
        if (depth > 32) throw new IOException("the disc image's folders are damaged");
        HashSet visited = new HashSet();
        ArrayDeque stack = new ArrayDeque(CollectionsKt.listOf(Integer.valueOf(0)));
        while (!stack.isEmpty())
        {
            final int pos = ((Number)stack.removeLast()).intValue() * 4;
            if (!visited.add(Integer.valueOf(pos)) || pos + 14 > dir.limit()) continue;
            int left = dir.getShort(pos) & 0xFFFF;
            int right = dir.getShort(pos + 2) & 0xFFFF;
            int nameLength = dir.get(pos + 13) & 0xFF;
            if (left == 0xFFFF || pos + 14 + nameLength > dir.limit()) continue;
            if (left != 0) stack.addLast(Integer.valueOf(left));
            if (right != 0) stack.addLast(Integer.valueOf(right));
            String path = prefix + new String(dir.array(), pos + 14, nameLength, Charsets.UTF_8);
            long sector = dir.getInt(pos + 4) & 0xFFFFFFFFL;
            long length = dir.getInt(pos + 8) & 0xFFFFFFFFL;
            if ((dir.get(pos + 12) & 0x10) == 0)
                out.put(path, new long[]{sector * SECTOR + rootOffset, length});
            else if (length > 0 && length <= 16 * 1024 * 1024)
                listFolder(readAt((int) length, sector * SECTOR + rootOffset), path + "/", out, depth + 1);
        }
    }

    public final ByteBuffer readAt(int count, long at) throws IOException
    {
        ByteBuffer buf = ByteBuffer.allocate(count).order(ByteOrder.LITTLE_ENDIAN);
        while (buf.hasRemaining())
        {
            // A positional read does not move the channel's position. Short reads loop until the
            // buffer is full, and 0 or -1 ends with an error.
            int read = channel.read(buf, at + buf.position());
            if (read <= 0) throw new IOException("the disc image is cut short");
        }
        ((Buffer)buf).flip();
        return buf;
    }

    private static final int SECTOR = 0x800;
    /**
     * 32 sectors of 2048 bytes = 65536, the 64 KiB header offset.
     */
    private static final long OFFSET = 32 * SECTOR;
    public static final byte[] MAGIC = "MICROSOFT*XBOX*MEDIA".getBytes(Charsets.US_ASCII);
}
