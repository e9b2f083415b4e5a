/*
 * Edit action for StringPreference. Given an editor and a listener, it puts the string under the
 * owner's key and then reports the key and string to the listener.
 */
package app.prefs.property.typed;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StringPutAction extends Lambda implements Function2 {
    /**
     * Only the key is read from the owner.
     */
    public final StringPreference owner;
    public final String value;

    @Override
    public Object invoke(Object editorArg, Object listenerArg) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) editorArg;
        Function2 listener = (Function2) listenerArg;
        Intrinsics.checkNotNullParameter(editor, "$this$edit");
        Intrinsics.checkNotNullParameter(listener, "listener");
        editor.putString(this.owner.key, this.value);
        listener.invoke(this.owner.key, this.value);
        return Unit.INSTANCE;
    }

    public StringPutAction(StringPreference owner, String value) {
        super(2);
        this.owner = owner;
        this.value = value;
    }
}
