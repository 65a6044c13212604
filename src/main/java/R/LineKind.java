/*
 * Lists four kinds of line, heading, bullet, text and gap, which TextLine carries.
 */
package R;

public enum LineKind {
    HEADING,
    BULLET,
    TEXT,
    GAP
}
