/*
 * A GameInstaller subtype that carries a message string.
 */
package R;

public final class MessageFault
extends GameInstaller {
    public final String message;

    public MessageFault(String message) {
        this.message = message;
    }
}
