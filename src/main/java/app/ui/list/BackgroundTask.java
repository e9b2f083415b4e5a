/*
 * Runs a Kotlin no-argument callback on an AsyncTask worker thread; the task takes no parameters,
 * reports no progress and always yields null.
 */
package app.ui.list;

import android.os.AsyncTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BackgroundTask extends AsyncTask<Void, Void, Void> {

  public final Function0<Unit> runnable;

  public BackgroundTask(Function0<Unit> runnable) {
    Intrinsics.checkNotNullParameter(runnable, "runnable");
    this.runnable = runnable;
  }

  @Override
  public Void doInBackground(Void[] params) {
    Intrinsics.checkNotNullParameter(params, "params");
    this.runnable.invoke();
    return null;
  }
}
