/*
 * Pending answer that QuicSendTask puts in the tunnel's packet buffer before sending, sharing one
 * ResponseData with the task; the status methods read that object, and getAnswer hands out the
 * body with the query id restored.
 */
package app.quic;

import app.proxy.net.Answer;
import app.proxy.net.ForwardedPacket;
import app.proxy.net.ReceivedAnswer;
import app.proxy.net.WriteToken;

import kotlin.jvm.internal.Intrinsics;

public class QuicResponseCallback extends ForwardedPacket {

    /**
     * Id of the client's query; null leaves the reply's id bytes untouched.
     */
    public final Integer queryId;
    public boolean cancelled;
    public Throwable error;
    public final ResponseData dataHolder;

    public QuicResponseCallback(WriteToken writeToken, ResponseData data, Integer queryId) {
        super(writeToken);
        Intrinsics.checkNotNullParameter(writeToken, "deviceWriteToken");
        Intrinsics.checkNotNullParameter(data, "dataHolder");
        this.dataHolder = data;
        this.queryId = queryId;
    }

    @Override
    public boolean isPollable() {
        return false;
    }

    @Override
    public void release() {
        // After release getAnswer finds no body and returns null; if the task stores a body later,
        // the cancelled flag still withholds it.
        this.cancelled = true;
        this.dataHolder.body = null;
    }

    @Override
    public boolean isCancelled() {
        // True once the task has finished and ended with an I/O error or without a body.
        return this.dataHolder.success && (this.dataHolder.ioError != null || this.dataHolder.body == null);
    }

    @Override
    public Throwable takeError() {
        // Errors recorded by getAnswer win over the task's I/O error, which wins over its other
        // exception.
        Throwable th = this.error;
        if (th == null) {
            if (this.dataHolder.ioError == null) {
                th = this.dataHolder.exception;
            } else {
                th = this.dataHolder.ioError;
            }
        }
        return th;
    }

    @Override
    public boolean isCompleted() {
        return this.dataHolder.body != null;
    }

    @Override
    public boolean isSent() {
        // True only for a finished task with no body and no I/O error.
        return isCancelled() && this.dataHolder.ioError == null;
    }

    @Override
    public Answer getAnswer() {
        byte[] body = this.dataHolder.body;
        if (body == null) {
            this.error = new IllegalStateException("Callback has no data");
            return null;
        } else if (this.cancelled) {
            return null;
        } else {
            if (body.length < 17) {
                this.error = new IllegalStateException("Body is too short (< 17 bytes)");
                return null;
            }

            // Put the id of the original query back into the first two bytes
            if (this.queryId != null) {
                // Big-endian: id 0x1234 gives 0x12 then 0x34; the byte cast keeps only the low
                // eight bits.
                body[0] = (byte) (this.queryId >> 8);
                body[1] = (byte) (this.queryId << 8 >> 8);
            }
            return new ReceivedAnswer(body, 0, 2);
        }
    }
}
