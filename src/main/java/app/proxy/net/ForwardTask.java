package app.proxy.net;

import android.system.StructPollfd;

import java.util.List;

// Hands the packet list of the pair back to the poller
public final class ForwardTask extends e.x.c.k implements e.x.b.a {
   public final TunnelPoller owner;
   public final e.i<StructPollfd[], List<ForwardedPacket>> pair;

   public ForwardTask(TunnelPoller owner, e.i<StructPollfd[], ? extends List<? extends ForwardedPacket>> pair) {
      super(0);
      this.owner = owner;
      this.pair = (e.i<StructPollfd[], List<ForwardedPacket>>) (e.i) pair;
   }

   @Override
   public Object c() {
      this.owner.processHandles(this.pair.g, true);
      return e.q_2.a;
   }
}
