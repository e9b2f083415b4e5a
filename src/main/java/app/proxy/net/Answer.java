/*
 * Base result of a forwarded packet, holding one integer result code that is readable through a
 * Lombok-generated getter.
 */
package app.proxy.net;

import lombok.Getter;

public class Answer {
    @Getter
    public final int resultCode;

    public Answer(int resultCode) {
        this.resultCode = resultCode;
    }
}
