/*
 * Declares one method, label, which implementers use to supply a String.
 */
package R;

public interface LabelProvider {
    String label();
}
