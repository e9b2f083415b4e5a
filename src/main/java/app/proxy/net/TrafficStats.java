/*
 * Holds mutable long counters for traffic between the device and the proxy's sockets, plus a
 * smoothed rate and a reference to a PacketBuffer. Other classes update the public fields
 * directly, as PacketBuffer does for queued packets and socket counts. The constructor takes each
 * counter with a bit mask choosing which start at zero, updateSmoothedRate folds samples into a
 * weighted average, and toString prints twelve counters, leaving out smoothedRate, the two dropped
 * counts and tunnel.
 */
package app.proxy.net;

import app.text.util.StringHelper;

public class TrafficStats {
   public long smoothedRate;
   public long bytesFromDevice;
   public long bytesQueuedToDevice;
   public long bytesSentToDevice;

   public long openSockets;

   public long packetsQueuedToDevice;

   public long packetsReceivedFromDevice;

   public long packetsSentToDevice;
   /**
    * Neither dropped counter is a constructor parameter, so both start at zero.
    */
   public long rxDropped;
   public long txDropped;
   public long totalBytesTx;
   public long dataBytesRx;
   public long dataBytesTx;
   public long totalBytesRx;
   public long totalSockets;
   /**
    * Not set by the constructor; it stays null until assigned.
    */
   public PacketBuffer tunnel;

   // Moving average; a new sample is first clamped to 0.3x..1.75x of the current value
   public final void updateSmoothedRate(long sample) {
      long current = this.smoothedRate;
      // A zero current value takes the sample as is. Otherwise, with current 1000, a sample of
      // 5000 is clamped to 1750 and gives 1750*0.2 + 1000*0.8 = 1150, while a sample of 100 is
      // raised to 300 and gives 60 + 800 = 860; the sum is truncated to long.
      this.smoothedRate = current != 0L
            ? (long) (Math.max(Math.min(sample, (long) (current * 1.75D)), (long) (this.smoothedRate * 0.3D)) * 0.2D + this.smoothedRate * 0.8D)
            : sample;
   }

   @Override
   public java.lang.String toString() {
      StringBuilder builder = StringHelper.newBuilder("TrafficStats(totalBytesTx=");
      builder.append(this.totalBytesTx);
      builder.append(", dataBytesRx=");
      builder.append(this.dataBytesRx);
      builder.append(", dataBytesTx=");
      builder.append(this.dataBytesTx);
      builder.append(", totalBytesRx=");
      builder.append(this.totalBytesRx);
      builder.append(", openSockets=");
      builder.append(this.openSockets);
      builder.append(", totalSockets=");
      builder.append(this.totalSockets);
      builder.append(", packetsSentToDevice=");
      builder.append(this.packetsSentToDevice);
      builder.append(", packetsQueuedToDevice=");
      builder.append(this.packetsQueuedToDevice);
      builder.append(", packetsReceivedFromDevice=");
      builder.append(this.packetsReceivedFromDevice);
      builder.append(", bytesFromDevice=");
      builder.append(this.bytesFromDevice);
      builder.append(", bytesQueuedToDevice=");
      builder.append(this.bytesQueuedToDevice);
      builder.append(", bytesSentToDevice=");
      builder.append(this.bytesSentToDevice);
      builder.append(')');
      return builder.toString();
   }

   // Each bit set in defaultsMask resets the matching argument to zero
   public TrafficStats(long totalBytesRx, long totalBytesTx, long dataBytesRx, long dataBytesTx, long packetsReceivedFromDevice, long packetsSentToDevice, long packetsQueuedToDevice, long bytesFromDevice, long bytesSentToDevice, long bytesQueuedToDevice, long openSockets, long totalSockets, int defaultsMask) {
      // Bits follow parameter order: 1 totalBytesRx, 2 totalBytesTx, 4 dataBytesRx, 8 dataBytesTx,
      // 16 packetsReceivedFromDevice, 32 packetsSentToDevice, 64 packetsQueuedToDevice, 128
      // bytesFromDevice, 256 bytesSentToDevice, 512 bytesQueuedToDevice, 1024 openSockets, 2048
      // totalSockets; e.g. mask 3 zeroes only the two totals and 4095 zeroes all twelve.
      if ((defaultsMask & 1) != 0) {
         totalBytesRx = 0L;
      }
      if ((defaultsMask & 2) != 0) {
         totalBytesTx = 0L;
      }
      if ((defaultsMask & 4) != 0) {
         dataBytesRx = 0L;
      }
      if ((defaultsMask & 8) != 0) {
         dataBytesTx = 0L;
      }
      if ((defaultsMask & 32) != 0) {
         packetsSentToDevice = 0L;
      }
      if ((defaultsMask & 16) != 0) {
         packetsReceivedFromDevice = 0L;
      }
      if ((defaultsMask & 128) != 0) {
         bytesFromDevice = 0L;
      }
      if ((defaultsMask & 256) != 0) {
         bytesSentToDevice = 0L;
      }
      if ((defaultsMask & 512) != 0) {
         bytesQueuedToDevice = 0L;
      }
      if ((defaultsMask & 64) != 0) {
         packetsQueuedToDevice = 0L;
      }
      if ((defaultsMask & 1024) != 0) {
         openSockets = 0L;
      }
      if ((defaultsMask & 2048) != 0) {
         totalSockets = 0L;
      }
      // smoothedRate, rxDropped, txDropped and tunnel are not parameters and keep their defaults
      // of zero and null.
      this.totalBytesTx = totalBytesTx;
      this.dataBytesRx = dataBytesRx;
      this.dataBytesTx = dataBytesTx;
      this.totalBytesRx = totalBytesRx;
      this.openSockets = openSockets;
      this.totalSockets = totalSockets;
      this.packetsSentToDevice = packetsSentToDevice;
      this.packetsQueuedToDevice = packetsQueuedToDevice;
      this.packetsReceivedFromDevice = packetsReceivedFromDevice;
      this.bytesFromDevice = bytesFromDevice;
      this.bytesQueuedToDevice = bytesQueuedToDevice;
      this.bytesSentToDevice = bytesSentToDevice;
   }
}
