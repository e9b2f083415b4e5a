package app.prefs.delegate;

import android.content.SharedPreferences;

import e.q_2;
import e.x.b.p_2;
import e.x.c.j;
import e.x.c.k;

/**
 * A lambda that can put the specified [value] for store delegate [delegate] on a shared preferences editor
 * It also notifies the listener of the change.
 */
public final class StringPutEdit extends k implements p_2 {
    /**
     * Null means the key is cleared, not stored as a value.
     */
    public final String value;
    public final StringPrefDelegate delegate;

    @Override
    public Object h(Object editorArg, Object listenerArg) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) editorArg;
        p_2 listener = (p_2) listenerArg;
        j.e(editor, "$this$edit");
        j.e(listener, "listener");
        // A null value removes the key rather than storing text, so the delegate reads it back as
        // null.
        if (this.value == null) {
            editor.remove(this.delegate.key);
        } else {
            editor.putString(this.delegate.key, this.value);
        }
        // The listener runs after the editor is updated and gets the same value, including null
        // for a removal.
        listener.h(this.delegate.key, this.value);
        return q_2.a;
    }

    public StringPutEdit(String str, StringPrefDelegate stringPrefDelegate) {
        super(2);
        this.value = str;
        this.delegate = stringPrefDelegate;
    }
}
