/*
 * Immutable pairing of a name string with an enabled boolean flag.
 */
package R;

public final class NamedFlag {
  public NamedFlag(boolean enabled, String name) {
    this.name = name;
    this.enabled = enabled;
  }
  public final String name;
  public final boolean enabled;
}
