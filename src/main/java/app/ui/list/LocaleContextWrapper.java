/*
 * Builds a context whose resources use the language stored in the app settings. wrap reads the
 * setting through one context and applies it to the configuration of the second, returning a new
 * LocaleContextWrapper around the result, or the second context unchanged when the setting is
 * "auto".
 */
package app.ui.list;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import app.settings.AppSettings;

import kotlin.text.StringsKt;

import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LocaleContextWrapper extends ContextWrapper {

  public LocaleContextWrapper(Context context) {
    super(context);
    Intrinsics.checkNotNullParameter(context, "context");
  }

  // Applies the language chosen in the settings; "auto" keeps the given context
  public static final Context wrap(Context context, Context newBase) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(newBase, "newBase");
    String language = AppSettings.get(context).getLanguage();
    if (!Intrinsics.areEqual(language, "auto")) {
      // A value like xx_YY splits into a language and a country; without an underscore, getOrNull
      // yields null and the whole value becomes the language.
      String country = CollectionsKt.getOrNull(StringsKt.split(language, new String[]{"_"}, false, 0), 1);
      Locale locale = country != null ? new Locale(StringsKt.split(language, new String[]{"_"}, false, 0).get(0), country) : new Locale(language);
      Intrinsics.checkNotNullParameter(newBase, "context");
      Intrinsics.checkNotNullParameter(locale, "newLocale");
      Configuration configuration = newBase.getResources().getConfiguration();
      configuration.setLocale(locale);
      // From API 24 the single-locale list is also set, both on the configuration and as the
      // process-wide default.
      if (Build.VERSION.SDK_INT >= 24) {
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
      }
      Context createConfigurationContext = newBase.createConfigurationContext(configuration);
      Intrinsics.checkNotNullExpressionValue(createConfigurationContext, "context.createConfigurationContext(it)");
      newBase = new LocaleContextWrapper(createConfigurationContext);
    }
    return newBase;
  }
}
