/*
 * A checked exception with no fields or message of its own.
 */
package R;

public final class RescueException
extends Exception {
}
