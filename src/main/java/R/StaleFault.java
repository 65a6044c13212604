/*
 * A stateless GameInstaller subtype whose shared value is INSTANCE.
 */
package R;

public final class StaleFault
extends GameInstaller {
    public static final StaleFault INSTANCE = new StaleFault();
}
