package app.prefs.delegate;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * A lambda that can put the specified [value] for store delegate [delegate] on a shared preferences editor
 * It also notifies the listener of the change.
 */
public final class StringPutEdit extends Lambda implements Function2 {
    /**
     * Null means the key is cleared, not stored as a value.
     */
    public final String value;
    public final StringPrefDelegate delegate;

    @Override
    public Object invoke(Object editorArg, Object listenerArg) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) editorArg;
        Function2 listener = (Function2) listenerArg;
        Intrinsics.checkNotNullParameter(editor, "$this$edit");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // A null value removes the key rather than storing text, so the delegate reads it back as
        // null.
        if (this.value == null) {
            editor.remove(this.delegate.key);
        } else {
            editor.putString(this.delegate.key, this.value);
        }
        // The listener runs after the editor is updated and gets the same value, including null
        // for a removal.
        listener.invoke(this.delegate.key, this.value);
        return Unit.INSTANCE;
    }

    public StringPutEdit(String str, StringPrefDelegate stringPrefDelegate) {
        super(2);
        this.value = str;
        this.delegate = stringPrefDelegate;
    }
}
