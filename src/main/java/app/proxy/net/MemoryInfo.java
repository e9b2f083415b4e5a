/*
 * Immutable value holding four size figures, with field-by-field equality and a hash code and text
 * form that match it.
 */
package app.proxy.net;

import app.text.util.StringHelper;

public final class MemoryInfo {
    public final int metaSize;
    public final int outputSize;
    /**
     * This is the only long field. It is hashed with Long.hashCode, which folds its high and low
     * 32 bits together.
     */
    public final long outputSizeBytes;
    public final int waitingPacketSize;

    public MemoryInfo(int metaSize, int outputSize, long outputSizeBytes, int waitingPacketSize) {
        this.metaSize = metaSize;
        this.outputSize = outputSize;
        this.outputSizeBytes = outputSizeBytes;
        this.waitingPacketSize = waitingPacketSize;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MemoryInfo)) {
            return false;
        }
        MemoryInfo memoryInfo = (MemoryInfo) obj;
        if (this.metaSize != memoryInfo.metaSize) {
            return false;
        }
        if (this.outputSize != memoryInfo.outputSize) {
            return false;
        }
        if (this.outputSizeBytes != memoryInfo.outputSizeBytes) {
            return false;
        }
        if (this.waitingPacketSize != memoryInfo.waitingPacketSize) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Uses the usual multiply-by-31 chain: ((metaSize*31 + outputSize)*31 +
        // hash(outputSizeBytes))*31 + waitingPacketSize. With every field equal to 1 this gives
        // ((31+1)*31+1)*31+1 = 30784.
        return Integer.hashCode(this.waitingPacketSize) + ((Long.hashCode(this.outputSizeBytes) + (((this.metaSize * 31) + this.outputSize) * 31)) * 31);
    }

    public String toString() {
        return StringHelper.newBuilder("MemoryInfo(metaSize=").append(this.metaSize).append(", outputSize=").append(this.outputSize)
                .append(", outputSizeBytes=").append(this.outputSizeBytes).append(", waitingPacketSize=").append(this.waitingPacketSize).append(')').toString();
    }
}
