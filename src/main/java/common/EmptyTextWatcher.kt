/*
 * Implements every TextWatcher callback as a no-op, so attaching it never changes the text or any
 * stored value.
 */
package common

import android.text.Editable
import android.text.TextWatcher

/** A TextWatcher that does nothing; the settings screen adds it to its value labels. */
class EmptyTextWatcher : TextWatcher {
    override fun afterTextChanged(text: Editable) {}

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
}
