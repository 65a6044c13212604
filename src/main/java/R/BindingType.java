/*
 * Names the four kinds of on-screen control that a binding can be.
 */
package R;

/**
 * Kind of an on-screen control: a button sends its pad bit, a trigger its full trigger value,
 * the stick moves (left stick) and the look area turns the view.
 */
public enum BindingType {
    BUTTON,
    TRIGGER,
    STICK,
    LOOK
}
