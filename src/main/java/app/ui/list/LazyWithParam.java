/*
 * Holds a lazily created value whose creator needs a parameter: param must be assigned before
 * lazyValue is first read, after which the result is cached.
 */
package app.ui.list;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LazyWithParam<ReturnType, ParamType> {

  public final Lazy lazyValue;
  public ParamType param;

  public LazyWithParam(Function1<? super ParamType, ? extends ReturnType> creator) {
    Intrinsics.checkNotNullParameter(creator, "creator");
    this.lazyValue = LazyKt.lazy(new Initializer(creator, this));
  }
}
