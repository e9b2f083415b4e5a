/*
 * Delegate that stores an enum constant under one key as its name string. A read looks the stored
 * name up among the enum class's constants and falls back to the default provider when the key is
 * absent or the name matches no constant. A write hands the store's edit helper an action that,
 * given an editor and a listener, puts the name and then reports the key and constant to the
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

public final class EnumPreference<PrefType extends SharedPreferences, EnumType extends Enum<EnumType>> extends DefaultedProperty<PrefType, EnumType> {
    /**
     * Needed to list the constants when a stored name is read back.
     */
    public final Class<EnumType> enumClass;

    public EnumPreference(Class<EnumType> enumClass, String key, EnumType defaultValue) {
        super(key, new EnumDefaultFunction(defaultValue));
        this.enumClass = enumClass;
    }

    @Override
    public EnumType getValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        if (thisRef.getPreferences().contains(this.key)) {
            SharedPreferences preferences = thisRef.getPreferences();
            String key = this.key;
            // With the key present, a stored value that is not a string makes getString throw
            // ClassCastException.
            String string = preferences.getString(key, null);
            Intrinsics.checkNotNull(string);
            EnumType[] enumConstants = this.enumClass.getEnumConstants();
            // getEnumConstants returns null when the class is not an enum type, and then the
            // default is returned.
            if (enumConstants != null) {
                EnumType found = null;
                // The match is exact and case-sensitive. With constants LIGHT and DARK, a stored
                // "DARK" gives DARK, but "dark" falls through to the default.
                for (EnumType constant : enumConstants) {
                    if (Intrinsics.areEqual(constant.name(), string)) {
                        found = constant;
                        break;
                    }
                }
                if (found != null) {
                    return found;
                }
            }
            // Stored name matches no constant: fall back to the default.
            return this.defaultProvider.invoke(this.key);
        }
        return this.defaultProvider.invoke(this.key);
    }

    @Override
    public void setValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property, EnumType value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        Intrinsics.checkNotNullParameter(value, "value");
        final class EnumPutAction extends Lambda implements Function2 {
            @Override
            public Object invoke(Object editorArg, Object listenerArg) {
                SharedPreferences.Editor editor = (SharedPreferences.Editor) editorArg;
                Function2 listener = (Function2) listenerArg;
                Intrinsics.checkNotNullParameter(editor, "$this$edit");
                Intrinsics.checkNotNullParameter(listener, "listener");
                // Only the name is stored, so renaming a constant makes values stored under the
                // old name read back as the default.
                editor.putString(EnumPreference.this.key, value.name());
                listener.invoke(EnumPreference.this.key, value);
                return Unit.INSTANCE;
            }

            public EnumPutAction() {
                super(2);
            }
        }
        BasePreferenceStore.edit(thisRef, null, new EnumPutAction(), 1, null);
    }
}
