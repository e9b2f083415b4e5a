/*
 * Computes a LazyWithParam's value by applying the creator to that holder's param at the moment
 * the lazy value is first read.
 */
package app.ui.list;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class Initializer extends Lambda implements Function0 {
  public final Function1 creator;
  public final LazyWithParam lazy;

  public Initializer(Function1 creator, LazyWithParam lazyWithParam) {
    super(0);
    this.creator = creator;
    this.lazy = lazyWithParam;
  }

  @Override
  public final Object invoke() {
    Object p = this.lazy.param;
    // A null param means it was never assigned, so reading the lazy value too early throws.
    if (p != null) {
      return this.creator.invoke(p);
    }
    Intrinsics.throwUninitializedPropertyAccessException("param");
    throw null;
  }
}
