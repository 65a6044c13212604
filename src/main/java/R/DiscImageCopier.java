/*
 * Copies a byte range of a disc image file to an output stream, acting as a one-argument callback
 * that takes the stream. The range starts at offset and spans length bytes. It is read with
 * positional reads, so the channel's own position is left untouched.
 */
package R;

import core.GameVariant;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class DiscImageCopier implements Function1 {
    public final GameVariant image;
    public final long length;
    public final FileChannel channel;
    public final long offset;

    public DiscImageCopier(long length, FileChannel channel, long offset, GameVariant image) {
        this.length = length;
        this.channel = channel;
        this.offset = offset;
        this.image = image;
    }

    @Override
    public final Object invoke(Object output) {
        try {
            OutputStream outputStream = (OutputStream) output;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(outputStream, "output");
            ByteBuffer allocate = ByteBuffer.allocate(0x100000);
            long copied = 0;
            while (true) {
                long total = this.length;
                if (copied >= total) {
                    return Unit.INSTANCE;
                }
                ((Buffer) allocate).clear().limit((int) Math.min(allocate.capacity(), total - copied));
                int read = this.channel.read(allocate, this.offset + copied);
                // A read that returns -1 at end of file, or 0, means the image is shorter than the
                // requested range.
                if (read <= 0) {
                    throw new IOException("the disc image ends inside " + this.image.fileName);
                }
                outputStream.write(allocate.array(), 0, read);
                copied += read;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Passes checked I/O errors through the callback, which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged and
        // without a wrapper.
        throw (T) thrown;
    }
}
