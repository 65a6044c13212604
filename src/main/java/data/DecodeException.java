/*
 * A checked exception, so callers must catch or declare it; the message and code reach the handler
 * together.
 */
package data;

/** Bytes that are no picture the platform can decode; code tells the cause (0: not a picture). */
public final class DecodeException extends Exception {
    public final int code;

    public DecodeException(String message, int code) {
        super(message);
        this.code = code;
    }
}
