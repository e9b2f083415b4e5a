/*
 * Holds two fixed 100-entry arrays for a proxy tunnel: slots, indexed by a write sequence number
 * and holding either a reserved WriteToken or the ForwardedPacket using it, and buffers, a ring of
 * byte arrays queued for the device. takeToken reserves the lowest free slot, addAnswer stores the
 * packet under its token's sequence and counts a socket, and removeAnswer frees that slot and
 * lowers the open count. write adds to the ring and bumps the queued counters in the shared
 * TrafficStats. clear empties both arrays and can also drop the proxy and store references, after
 * which the protect methods do nothing.
 */
package app.proxy.net;

import java.net.DatagramSocket;
import java.net.Socket;

public final class PacketBuffer {
   public final int capacity;

   /**
    * When true, write takes the lock on buffers; when false, the same store runs without it.
    */
   public volatile boolean enabled = true;
   public final Object[] slots;

   public final TrafficStats trafficStats;

   public volatile int pending;

   public volatile int readIndex;

   public final byte[][] buffers;

   public volatile int writeIndex;

   public ProxyConfig proxy;

   public ForwardedPacketStore forwardedPacketStore;
   public PacketBuffer(ProxyConfig proxy, ForwardedPacketStore forwardedPacketStore, TrafficStats trafficStats) {
      super();
      this.trafficStats = trafficStats;
      this.capacity = 100;
      this.forwardedPacketStore = forwardedPacketStore;
      this.proxy = proxy;
      this.slots = new Object[this.capacity];
      this.buffers = new byte[this.capacity][];
   }

   public final void addAnswer(ForwardedPacket futureAnswer) {
      ForwardedPacketStore store = this.forwardedPacketStore;
      if(store != null) store.addPacket(futureAnswer);
      // Replaces the WriteToken that takeToken put in this slot with the packet itself, so the
      // slot stays non-null and cannot be handed out again until removeAnswer.
      this.slots[futureAnswer.writeToken.sequence] = futureAnswer;
      ++trafficStats.openSockets;
      ++trafficStats.totalSockets;
   }

   public final void clear(boolean releaseReferences) {
      kotlin.collections.ArraysKt.fill(this.slots, null, 0, this.slots.length);
      kotlin.collections.ArraysKt.fill(this.buffers, null, 0, this.buffers.length);
      if (releaseReferences) {
         this.proxy = null;
         this.forwardedPacketStore = null;
      }

   }

   public final void protectDatagramSocket(DatagramSocket socket) {
      ProxyConfig config = this.proxy;
      if (config != null) {
         config.protector.protectDatagram(socket);
      }

   }

   public final void protectSocket(Socket socket) {
      ProxyConfig config = this.proxy;
      if (config != null) {
         config.protector.protectSocket(socket);
      }

   }

   public final void releaseToken(WriteToken token) {
      this.slots[token.sequence] = null;
   }

   /**
    * Takes the lowest free slot for a new device write; null when all slots are in use.
    */
   public final WriteToken takeToken() {
      // Locking slots stops two callers from claiming the same index; e.g. with slots 0 and 1
      // taken, the next call gets sequence 2, and after slot 0 is released the one after gets 0
      // again.
      synchronized (this.slots) {
         for (int i = 0; i < this.capacity; i++) {
            if (this.slots[i] == null) {
               WriteToken token = new WriteToken(i);
               this.slots[i] = token;
               return token;
            }
         }
      }
      return null;
   }

   public final void removeAnswer(ForwardedPacket futureAnswer) {
      ForwardedPacketStore store = this.forwardedPacketStore;
      if(store != null) store.releasePacket(futureAnswer);
      this.releaseToken(futureAnswer.writeToken);
      --trafficStats.openSockets;
   }

   // Ring buffer: once full, the oldest entry is overwritten
   public final void write(byte[] bytes) {
      // An empty array is neither stored nor counted.
      if (!(bytes.length == 0)){
         if (this.enabled) {
            synchronized(this.buffers){
               // The slot is writeIndex modulo 100, so the 101st write replaces the first. The int
               // index wraps after overflow; floorMod keeps the slot in range.
               this.buffers[Math.floorMod(this.writeIndex++, this.capacity)] = bytes;
            }
         } else {
            // Same slot arithmetic as the locked branch, without holding the lock.
            this.buffers[Math.floorMod(this.writeIndex++, this.capacity)] = bytes;
         }

         TrafficStats stats = this.trafficStats;
         ++stats.packetsQueuedToDevice;
         stats = this.trafficStats;
         stats.bytesQueuedToDevice += bytes.length;
      }
   }
}
