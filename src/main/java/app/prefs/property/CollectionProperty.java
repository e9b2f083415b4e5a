/*
 * Base for preferences whose value is a collection. It adds no behavior and only ties the value
 * type to a collection of elements of type InnerType.
 */
package app.prefs.property;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;

import java.util.Collection;

public abstract class CollectionProperty<PrefType extends SharedPreferences, Type extends Collection<? extends InnerType>, InnerType> extends DefaultedProperty<PrefType, Type> {
    public CollectionProperty(String key, Function1<? super String, ? extends Type> defaultValue) {
        super(key, defaultValue);
    }
}
