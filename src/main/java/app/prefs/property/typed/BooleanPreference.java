/*
 * Delegate for a boolean stored under one key in a store's SharedPreferences. A read returns the
 * stored boolean when the key is present and otherwise asks the default provider, so an absent key
 * reads as the default rather than as false. A write hands the store's edit helper an action that,
 * given an editor and a listener, puts the boolean and then reports the key and value to the
 * listener.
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

public final class BooleanPreference<PrefType extends SharedPreferences> extends DefaultedProperty {
    public BooleanPreference(String key, boolean defaultValue) {
        super(key, new BooleanDefaultFunction(defaultValue));
    }

    /**
     * The class extends the raw base type, so these overrides take Object and cast. A null value
     * fails when it is unboxed into writeValue's boolean parameter.
     */
    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        writeValue((BasePreferenceStore) thisRef, property, (Boolean) value);
    }

    @Override
    public Object getValue(Object thisRef, KProperty property) {
        return readValue((BasePreferenceStore) thisRef, property);
    }

    public Boolean readValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // The contains check chooses the path, so the false passed to getBoolean is not used when
        // the key is present.
        if (thisRef.getPreferences().contains(this.key)) {
            return Boolean.valueOf(thisRef.getPreferences().getBoolean(this.key, false));
        }
        return (Boolean) this.defaultProvider.invoke(this.key);
    }

    public void writeValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property, boolean value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        final class BooleanPutAction extends Lambda implements Function2 {
            @Override
            public Object invoke(Object editorArg, Object listenerArg) {
                SharedPreferences.Editor editor = (SharedPreferences.Editor) editorArg;
                Function2 listener = (Function2) listenerArg;
                Intrinsics.checkNotNullParameter(editor, "$this$edit");
                Intrinsics.checkNotNullParameter(listener, "listener");
                editor.putBoolean(BooleanPreference.this.key, value);
                listener.invoke(BooleanPreference.this.key, value);
                return Unit.INSTANCE;
            }

            public BooleanPutAction() {
                super(2);
            }
        }
        BasePreferenceStore.edit(thisRef, null, new BooleanPutAction(), 1, null);
    }
}
