/*
 * Answer carrying the raw response bytes and a transferred-byte count, and that count doubles as
 * the result code. Equality compares the array contents and the count.
 */
package app.proxy.net;

import app.text.util.StringHelper;

import java.util.Arrays;

public final class ReceivedAnswer extends Answer {
    public final byte[] rawResponse;
    public final int bytesTransferred;

    /**
     * Returns bytesTransferred. Both constructors pass the same value to super, so this override
     * and the inherited field always agree.
     */
    @Override
    public int getResultCode() {
        return this.bytesTransferred;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReceivedAnswer)) {
            return false;
        }
        if (!Arrays.equals(this.rawResponse, ((ReceivedAnswer) obj).rawResponse)) {
            return false;
        }
        return this.bytesTransferred == ((ReceivedAnswer) obj).bytesTransferred;
    }

    public int hashCode() {
        // Array content hash times 21, plus the count. An empty array hashes to 1, so with 5 bytes
        // the result is 26.
        return (Arrays.hashCode(this.rawResponse) * 21) + this.bytesTransferred;
    }

    public String toString() {
        return StringHelper.newBuilder("ReceivedAnswer(rawResponse=").append(Arrays.toString(this.rawResponse)).append(", bytesTransferred=").append(this.bytesTransferred).append(')').toString();
    }

    public ReceivedAnswer(byte[] rawResponse, int bytesTransferred) {
        super(bytesTransferred);
        this.rawResponse = rawResponse;
        this.bytesTransferred = bytesTransferred;
    }

    // bit 2 of the mask means bytesTransferred defaults to the whole response
    public ReceivedAnswer(byte[] rawResponse, int bytesTransferred, int mask) {
        super((mask & 2) != 0 ? rawResponse.length : bytesTransferred);
        this.rawResponse = rawResponse;
        this.bytesTransferred = (mask & 2) != 0 ? rawResponse.length : bytesTransferred;
    }
}
