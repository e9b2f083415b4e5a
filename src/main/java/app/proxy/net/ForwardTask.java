/*
 * A no-argument callback that, when invoked, hands the packet list held as the pair's second
 * element to the owning poller's processHandles with the flag true, then returns Unit.
 */
package app.proxy.net;

import android.system.StructPollfd;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Hands the packet list of the pair back to the poller
public final class ForwardTask extends Lambda implements Function0 {
   public final TunnelPoller owner;
   public final Pair<StructPollfd[], List<ForwardedPacket>> pair;

   public ForwardTask(TunnelPoller owner, Pair<StructPollfd[], ? extends List<? extends ForwardedPacket>> pair) {
      super(0);
      this.owner = owner;
      // The cast widens the wildcard list type so getSecond can go straight to processHandles; the
      // poll array half of the pair is not read here.
      this.pair = (Pair<StructPollfd[], List<ForwardedPacket>>) (Pair) pair;
   }

   @Override
   public Object invoke() {
      this.owner.processHandles(this.pair.getSecond(), true);
      return Unit.INSTANCE;
   }
}
