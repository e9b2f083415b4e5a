/*
 * Answer subtype that carries the exception behind a failed forward. Its result code is always 0,
 * and equality and hashing depend only on the exception.
 */
package app.proxy.net;

import app.text.util.StringHelper;

import java.util.Objects;

public final class FailedAnswer extends Answer {
    public final Exception exception;

    public FailedAnswer(Exception exception) {
        super(0);
        this.exception = exception;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailedAnswer)) {
            return false;
        }
        if (!Objects.equals(this.exception, ((FailedAnswer) obj).exception)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Unlike equals, which goes through Objects.equals, this dereferences the exception
        // directly, so it needs a non-null one.
        return this.exception.hashCode();
    }

    public String toString() {
        return StringHelper.newBuilder("FailedAnswer(exception=").append(this.exception).append(')').toString();
    }
}
