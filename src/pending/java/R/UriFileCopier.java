/*
 * Copies the content behind a Uri into a target File for DriverActivity, as a callback that
 * receives the file and returns Unit. Both variants run the same steps: open an input stream
 * through the activity's ContentResolver, open a FileOutputStream on the file, and pass both
 * streams and 65536 to A.b_2.m. Any throwable leaves c unchanged through sneakyThrow, so callers
 * must expect IOException even though c declares none.
 */
package R;

import android.net.Uri;

import com.mw2.recomp.DriverActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import d0.Function1;
import e0.Intrinsics;
import S.Unit;

public final class UriFileCopier implements Function1 {
    public final int variant;
    public final DriverActivity activity;
    public final Uri uri;

    public UriFileCopier(DriverActivity driverActivity, Uri uri, int i) {
        this.variant = i;
        this.activity = driverActivity;
        this.uri = uri;
    }

    @Override
    public final Object c(Object obj) {
        try {
            DriverActivity driverActivity = this.activity;
            Uri uri = this.uri;
            File file = (File) obj;
            switch (this.variant) {
                case 0:
                    int i = DriverActivity.DEFAULT_INDEX;
                    Intrinsics.e(file, "target");
                    InputStream openInputStream = driverActivity.getContentResolver().openInputStream(uri);
                    // A null stream from the resolver becomes an IOException with a message read
                    // from the activity's string resources.
                    if (openInputStream != null) {
                        try {
                            // Opening the output stream creates or truncates the target file; if
                            // that open fails, the outer catch still hands the input stream to
                            // A.b_2.j before rethrowing.
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            try {
                                A.b_2.m(openInputStream, fileOutputStream, 65536);
                            } catch (Throwable th) {
                                A.b_2.j(fileOutputStream, th);
                                throw th;
                            }
                            // On success each stream goes to A.b_2.j with null, output first and
                            // then input, mirroring the failure path, which passes the throwable.
                            A.b_2.j(fileOutputStream, null);
                        } catch (Throwable th2) {
                            A.b_2.j(openInputStream, th2);
                            throw th2;
                        }
                        A.b_2.j(openInputStream, null);
                        return Unit.c;
                    } else {
                        throw new IOException(driverActivity.getString(2131689703));
                    }
                default:
                    int i2 = DriverActivity.DEFAULT_INDEX;
                    Intrinsics.e(file, "target");
                    InputStream openInputStream2 = driverActivity.getContentResolver().openInputStream(uri);
                    if (openInputStream2 != null) {
                        try {
                            FileOutputStream fileOutputStream2 = new FileOutputStream(file);
                            try {
                                A.b_2.m(openInputStream2, fileOutputStream2, 65536);
                            } catch (Throwable th3) {
                                A.b_2.j(fileOutputStream2, th3);
                                throw th3;
                            }
                            A.b_2.j(fileOutputStream2, null);
                        } catch (Throwable th4) {
                            A.b_2.j(openInputStream2, th4);
                            throw th4;
                        }
                        A.b_2.j(openInputStream2, null);
                        return Unit.c;
                    } else {
                        throw new IOException(driverActivity.getString(2131689703));
                    }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword is there only so the compiler accepts
            // that this branch ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so this cast checks nothing at run time and the original
        // exception object is thrown as it is.
        throw (T) thrown;
    }
}
