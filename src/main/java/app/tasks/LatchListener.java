/*
 * Success and failure listener whose latch starts at one and is released by whichever outcome
 * arrives first; later calls change nothing.
 */
package app.tasks;

import java.util.concurrent.CountDownLatch;

public final class LatchListener implements OnSuccessListener, OnFailureListener {
    public final CountDownLatch latch = new CountDownLatch(1);

    public LatchListener(byte[] unused) {
    }

    @Override
    public final void onFailure(Exception exception) {
        latch.countDown();
    }

    @Override
    public final void onSuccess(Object obj) {
        latch.countDown();
    }
}
