/*
 * Abstract packet in transit, tied to the WriteToken of its device write and stamped with its
 * creation time in milliseconds. Subclasses report whether it was sent, completed or cancelled,
 * and supply its answer and error.
 */
package app.proxy.net;

public abstract class ForwardedPacket {
    public final WriteToken writeToken;
    public long timestampMillis;

    public ForwardedPacket(WriteToken deviceWriteToken) {
        this.writeToken = deviceWriteToken;
        this.timestampMillis = System.currentTimeMillis();
    }

    public abstract Answer getAnswer();

    public abstract boolean isCancelled();

    public abstract boolean isCompleted();

    /**
     * Pollability comes only from whether the concrete class also implements PollableChannel.
     * ForwardedPacketStore uses it to decide between inFlight and deferred.
     */
    public boolean isPollable() {
        return this instanceof PollableChannel;
    }

    public abstract boolean isSent();

    public abstract void release();

    public abstract Throwable takeError();
}
