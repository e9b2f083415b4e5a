/*
 * Edit action for StringSetProperty. Given an editor and a listener, it puts the set under the
 * owner's key and then passes the key and set to the listener.
 */
package app.prefs.property.typed;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Set;

public final class StringSetPutAction extends Lambda implements Function2 {
    public final StringSetProperty owner;
    public final Set<String> values;

    @Override
    public Object invoke(Object editorArg, Object listenerArg) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) editorArg;
        Function2 listener = (Function2) listenerArg;
        Intrinsics.checkNotNullParameter(editor, "$this$edit");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // The put comes before the listener call, so the listener runs with the change already
        // staged on the editor.
        editor.putStringSet(this.owner.key, this.values);
        listener.invoke(this.owner.key, this.values);
        return Unit.INSTANCE;
    }

    public StringSetPutAction(StringSetProperty owner, Set values) {
        super(2);
        this.owner = owner;
        this.values = values;
    }
}
