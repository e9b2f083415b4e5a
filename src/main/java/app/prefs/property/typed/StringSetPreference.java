/*
 * Typed delegate for a set of strings stored under one key. A read lets getStringSet choose
 * between the stored set and the default provider's set. A write hands the store's edit helper an
 * action that, given an editor and a listener, puts the set and then reports the key and set to
 * the listener.
 */
package app.prefs.property.typed;

import android.content.SharedPreferences;

import app.prefs.store.BasePreferenceStore;
import app.prefs.property.CollectionProperty;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KProperty;

import java.util.Set;

public final class StringSetPreference<PrefType extends SharedPreferences> extends CollectionProperty<PrefType, Set<String>, String> {
    public StringSetPreference(String key, Set<String> defaultValue) {
        super(key, new StringSetDefaultFunction(defaultValue));
    }

    @Override
    public Set<String> getValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // The default provider runs on every read, even when a set is stored. If the key is absent
        // and the default is null, checkNotNull then throws.
        Set<String> stringSet = thisRef.getPreferences().getStringSet(this.key, this.defaultProvider.invoke(this.key));
        Intrinsics.checkNotNull(stringSet);
        return stringSet;
    }

    @Override
    public void setValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property, Set<String> value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // A null set is rejected before the edit starts.
        Intrinsics.checkNotNullParameter(value, "value");
        final class StringSetPreferencePutAction extends Lambda implements Function2 {
            @Override
            public Object invoke(Object editorArg, Object listenerArg) {
                SharedPreferences.Editor editor = (SharedPreferences.Editor) editorArg;
                Function2 listener = (Function2) listenerArg;
                Intrinsics.checkNotNullParameter(editor, "$this$edit");
                Intrinsics.checkNotNullParameter(listener, "listener");
                // The set given to setValue is passed to the editor and to the listener as the
                // same reference.
                editor.putStringSet(StringSetPreference.this.key, value);
                listener.invoke(StringSetPreference.this.key, value);
                return Unit.INSTANCE;
            }

            public StringSetPreferencePutAction() {
                super(2);
            }
        }
        BasePreferenceStore.edit(thisRef, null, new StringSetPreferencePutAction(), 1, null);
    }
}
