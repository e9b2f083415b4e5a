/*
 * Delegate for an int stored under one key in a store's SharedPreferences. A read returns the
 * stored int when the key exists and otherwise the default provider's number. A write hands the
 * store's edit helper an action that, given an editor and a listener, puts the int and then
 * reports the key and value to the listener.
 */
package app.prefs.property.typed;

import android.content.SharedPreferences;

import app.prefs.store.BasePreferenceStore;
import app.prefs.property.DefaultedProperty;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.reflect.KProperty;

public final class IntPreference<PrefType extends SharedPreferences> extends DefaultedProperty {
    public IntPreference(String key, int defaultValue) {
        super(key, new IntDefaultFunction(defaultValue));
    }

    /**
     * The raw base type means these overrides take Object parameters. Any Number is accepted and
     * narrowed with intValue, so a Long of 4294967297 is written as 1. A null value fails at the
     * intValue call.
     */
    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        writeValue((BasePreferenceStore) thisRef, property, ((Number) value).intValue());
    }

    @Override
    public Object getValue(Object thisRef, KProperty property) {
        return readValue((BasePreferenceStore) thisRef, property);
    }

    public Integer readValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        if (thisRef.getPreferences().contains(this.key)) {
            // The 0 fallback is not used here, because the key is known to exist.
            return Integer.valueOf(thisRef.getPreferences().getInt(this.key, 0));
        }
        // The provider's result goes through Number.intValue, so any numeric default is narrowed
        // to int.
        return Integer.valueOf(((Number) this.defaultProvider.invoke(this.key)).intValue());
    }

    public void writeValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property, int value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        final class IntPutAction extends Lambda implements Function2 {
            @Override
            public Object invoke(Object editorArg, Object listenerArg) {
                SharedPreferences.Editor editor = (SharedPreferences.Editor) editorArg;
                Function2 listener = (Function2) listenerArg;
                Intrinsics.checkNotNullParameter(editor, "$this$edit");
                Intrinsics.checkNotNullParameter(listener, "listener");
                editor.putInt(IntPreference.this.key, value);
                listener.invoke(IntPreference.this.key, value);
                return Unit.INSTANCE;
            }

            public IntPutAction() {
                super(2);
            }
        }
        BasePreferenceStore.edit(thisRef, null, new IntPutAction(), 1, null);
    }
}
