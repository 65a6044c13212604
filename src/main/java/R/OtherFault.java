/*
 * A GameInstaller subtype with no data, shared through INSTANCE.
 */
package R;

public final class OtherFault
extends GameInstaller {
    public static final OtherFault INSTANCE = new OtherFault();
}
