/*
 * Mutable outcome of one send, written by QuicSendTask and read by QuicResponseCallback.
 */
package app.quic;

import java.io.IOException;

public final class ResponseData {
    public boolean success;
    public byte[] body;
    public IOException ioError;
    public Exception exception;

    public ResponseData(boolean success, byte[] body, IOException ioError, Exception exception, int defaults) {
        // Bit 1 of defaults forces success false; the other fields start null whatever is passed.
        this.success = (defaults & 1) != 0 ? false : success;
        this.body = null;
        this.ioError = null;
        this.exception = null;
    }
}
