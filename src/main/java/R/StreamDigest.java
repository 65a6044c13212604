/*
 * Keeps its state across update calls, so the file can be fed in chunks of any size. That state is
 * a header countdown, a partly filled block and a slot counter. Each full block is either the next
 * expected data block, hashed against the latest table, or a hash table that is stored. Callers
 * read blocksRead and corrupt after the last chunk.
 */
package R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Checks a package's data blocks while it is copied: fed the whole file in order, it hashes each
 * 4096-byte data block with SHA-1 and compares it with its entry in the hash table block stored
 * before the block's group of 170 (24 bytes an entry, the hash first). Block i lies where
 * PackageLister.offsetForIndex puts it; the blocks between data blocks are hash tables.
 */
public final class StreamDigest {
    private static final int HEADER = 45056;
    private static final int BLOCK = 4096;

    /** The data blocks the header announces. */
    public final int blocksExpected;
    /** The data blocks seen complete so far. */
    public int blocksRead;
    /** Set once a data block does not match its hash. */
    public boolean corrupt;

    private final MessageDigest sha1;
    private final byte[] block = new byte[BLOCK];
    /**
     * Bytes gathered in block so far, from 0 to 4095 between calls.
     */
    private int fill;
    /** Bytes of the header still to pass. */
    private long headerLeft = HEADER;
    /** The block slot (counted from the end of the header) that the next full block fills. */
    private long slot;
    /** The last hash table seen: the one for the data blocks that follow it. */
    private byte[] table;

    public StreamDigest(int blockCount) {
        this.blocksExpected = blockCount;
        try {
            this.sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the next count bytes of the file. */
    public void update(byte[] buffer, int count) {
        int at = 0;
        if (headerLeft > 0) {
            // A chunk that straddles the header's end is split: with 4 header bytes left and 10
            // given, 4 are skipped and 6 start the first block.
            int skip = (int) Math.min(headerLeft, count);
            headerLeft -= skip;
            at = skip;
        }
        while (at < count) {
            // Copies only up to the end of the current block, so one chunk can complete several
            // blocks.
            int take = Math.min(BLOCK - fill, count - at);
            System.arraycopy(buffer, at, block, fill, take);
            fill += take;
            at += take;
            if (fill == BLOCK) {
                takeBlock();
                fill = 0;
            }
        }
    }

    /** The slot of data block i, as PackageLister.offsetForIndex places it. */
    private static long slotOf(int i) {
        // Turns block i's file offset into a count of 4096-byte slots past the header: an offset
        // of 45056 + 2 × 4096 is slot 2.
        return (PackageLister.offsetForIndex(i) - HEADER) / BLOCK;
    }

    private void takeBlock() {
        // A block is data only while data blocks remain and it sits in the next one's slot. Every
        // other block, including any after the last data block, is taken as a table.
        if (blocksRead < blocksExpected && slot == slotOf(blocksRead)) {
            // Entries restart with each table: data block 171 uses entry 1, at bytes 24 to 43, of
            // which the first 20 are compared.
            int entry = (blocksRead % 170) * 24;
            byte[] hash = sha1.digest(block);
            // A data block arriving before any table counts as corrupt.
            if (table == null || !Arrays.equals(hash, Arrays.copyOfRange(table, entry, entry + 20))) {
                corrupt = true;
            }
            blocksRead++;
        } else {
            // Copied, because block is refilled by the next bytes.
            table = block.clone();
        }
        slot++;
    }
}
