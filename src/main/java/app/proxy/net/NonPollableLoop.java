/*
 * Worker that services packets which cannot be polled. While the poller's running flag holds, each
 * pass moves deferred packets into the waiting queue and sets the tunnel's enabled flag from
 * hasPending. It then hands a non-empty waiting list to processHandles and sleeps 1 ms. The
 * poller's state read lock is held for the whole loop. Interruption stops the loop by clearing
 * running; other exceptions go to the poller's error callbacks, or are rethrown when none are
 * registered.
 */
package app.proxy.net;

import app.proxy.core.util.ChannelUtils;

import java.io.InterruptedIOException;
import java.util.Collection;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class NonPollableLoop implements Runnable {
    public final TunnelPoller proxy;

    public NonPollableLoop(TunnelPoller proxy) {
        this.proxy = proxy;
    }

    public final void run() {
        TunnelPoller poller = this.proxy;
        ProxyLogger logger = poller.logger;
        if (logger != null) {
            logger.info("Non-pollable proxy started on thread " + Thread.currentThread().getName());
        }
        // Because the read lock is held for the loop's whole lifetime, anyone taking the write
        // lock on stateLock waits until this loop exits.
        ReentrantReadWriteLock.ReadLock rl = poller.stateLock.readLock();
        rl.lock();
        try {
            // gives the InterruptedIOException handler below a throwing statement
            if (false) {
                throw (InterruptedIOException) null;
            }
            while (poller.running) {
                ForwardedPacketStore forwardedPacketStore = poller.pollSet;
                if (forwardedPacketStore != null) {
                    forwardedPacketStore.transferPending(false);
                }
                PacketBuffer vpnHandler = poller.tunnel;
                if (vpnHandler != null) {
                    ForwardedPacketStore forwardedPacketStore2 = poller.pollSet;
                    // With no store the tunnel stays enabled. Otherwise it follows hasPending,
                    // which transferPending(false) has just set to whether inFlight is non-empty.
                    vpnHandler.enabled = forwardedPacketStore2 == null ? true : forwardedPacketStore2.hasPending;
                }
                ForwardedPacketStore forwardedPacketStore3 = poller.pollSet;
                Collection<ForwardedPacket> handles = forwardedPacketStore3 == null ? null : forwardedPacketStore3.waitingView;
                if (handles != null) {
                    // An empty list is turned into null, so processHandles is called only when
                    // there is work.
                    if (!(!handles.isEmpty())) {
                        handles = null;
                    }
                    if (handles != null) {
                        poller.processHandles(handles, false);
                    }
                }
                // The 1 ms pause keeps the loop from spinning, and it is where an interrupt
                // normally surfaces as InterruptedException.
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            poller.running = false;
        } catch (InterruptedIOException io) {
            ErrorListener errorListener = poller.errorListener;
            if (errorListener != null) {
                ChannelUtils.reportError(errorListener, io, false, null, 4, null);
            }
            poller.running = false;
        } catch (Exception e2) {
            // With no error callbacks the exception leaves run. The finally block still releases
            // the lock, but the closing log line below is skipped.
            if (!poller.errorCallbacks.isEmpty()) {
                poller.onError(e2);
            } else {
                throw e2;
            }
        } finally {
            rl.unlock();
        }
        // Reached after a normal exit or a handled error. The log reports whether running was
        // still set.
        ProxyLogger endLogger = poller.logger;
        if (endLogger != null) {
            endLogger.info("Non-pollable proxy ended. Should run: " + poller.running);
        }
    }
}
