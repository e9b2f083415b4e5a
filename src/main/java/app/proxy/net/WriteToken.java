/*
 * Immutable tag for one device write, identified by its sequence number. Packets carry it, and
 * PacketHandler receives it with each write and each response.
 */
package app.proxy.net;

public final class WriteToken {
    public final int sequence;

    public WriteToken(int sequence) {
        this.sequence = sequence;
    }
}
