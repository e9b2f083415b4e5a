/*
 * Main poll-driven worker for the device tunnel. Each pass picks event masks for the device pipes,
 * collects poll descriptors through collectPolls, moves in-flight packets to the ready queue, and
 * polls with retries. It then stops on a pipe error, a non-zero error descriptor or an invalid
 * descriptor; otherwise it runs forwarding, the device output action and the device input action
 * for whichever events fired. While running it holds the poller's state read lock and sets
 * reconnecting. On exit it joins the writer thread, clears reconnecting, releases the lock and
 * calls reset on the poller.
 */
package app.proxy.net;

import android.system.OsConstants;
import android.system.StructPollfd;

import app.proxy.core.util.ChannelUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.util.Collection;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.Pair;
import unnamed.DeviceStreamAction;

public final class PollLoop implements Runnable {
    public final StructPollfd deviceInputPipe;
    public final int inputEvents;
    public final StructPollfd deviceOutputPipe;
    public final int outputEvents;
    public final FileInputStream deviceInput;
    public final FileOutputStream deviceOutput;
    public final StructPollfd errorStruct;
    public final TunnelPoller proxy;

    /**
     * The parameters come output pipe first, then input pipe, and output stream before input
     * stream. Both pollfd pairs and both streams share types, so swapping arguments at a call site
     * would still compile.
     */
    public PollLoop(TunnelPoller proxy, StructPollfd deviceOutputPipe, int outputEvents, StructPollfd deviceInputPipe, int inputEvents, StructPollfd errorStruct, FileOutputStream deviceOutput, FileInputStream deviceInput) {
        this.proxy = proxy;
        this.deviceOutputPipe = deviceOutputPipe;
        this.outputEvents = outputEvents;
        this.deviceInputPipe = deviceInputPipe;
        this.inputEvents = inputEvents;
        this.errorStruct = errorStruct;
        this.deviceOutput = deviceOutput;
        this.deviceInput = deviceInput;
    }

    public final void run() {
        TunnelPoller poller = this.proxy;
        StructPollfd outputPipe = this.deviceOutputPipe;
        int outputMask = this.outputEvents;
        StructPollfd inputPipe = this.deviceInputPipe;
        int inputMask = this.inputEvents;
        StructPollfd errorPollfd = this.errorStruct;
        FileOutputStream output = this.deviceOutput;
        FileInputStream input = this.deviceInput;
        // Cleared only in the finally block, so it stays true from here until the loop has fully
        // ended, including any rethrown exception.
        poller.reconnecting = true;
        ProxyLogger logger = poller.logger;
        if (logger != null) {
            logger.info("Proxy started on thread " + Thread.currentThread().getName());
        }
        ReentrantReadWriteLock.ReadLock rl = poller.stateLock.readLock();
        rl.lock();
        try {
            try {
                while (poller.running) {
                    try {
                        // gives the InterruptedIOException handler below a throwing statement
                        if (false) {
                            throw (InterruptedIOException) null;
                        }
                        PacketBuffer vpnHandler = poller.tunnel;
                        // When the tunnel's read and write indexes differ, both pipes are polled
                        // with their configured masks. When they are equal, or there is no tunnel,
                        // the output pipe is not polled and the input pipe waits only for POLLIN.
                        // Example: readIndex 3 and writeIndex 7 select outputMask and inputMask.
                        Boolean bool = vpnHandler == null ? null : Boolean.valueOf(vpnHandler.readIndex != vpnHandler.writeIndex);
                        if (Boolean.TRUE.equals(bool)) {
                            outputPipe.events = (short) outputMask;
                            inputPipe.events = (short) inputMask;
                        } else {
                            outputPipe.events = 0;
                            inputPipe.events = (short) OsConstants.POLLIN;
                        }
                        // The first element is the pollfd array handed to pollWithRetry. The
                        // second is a collection whose non-emptiness decides whether a ForwardTask
                        // runs this pass.
                        Pair collectedEvents = poller.collectPolls(errorPollfd, outputPipe, inputPipe);
                        ForwardedPacketStore forwardedPacketStore = poller.pollSet;
                        if (forwardedPacketStore != null) {
                            forwardedPacketStore.transferPending(true);
                        }
                        PacketBuffer vpnHandler2 = poller.tunnel;
                        if (vpnHandler2 != null) {
                            ForwardedPacketStore forwardedPacketStore2 = poller.pollSet;
                            // Same enabled rule as the non-pollable loop, except that hasPending
                            // here reflects whether deferred is non-empty.
                            vpnHandler2.enabled = forwardedPacketStore2 == null ? true : forwardedPacketStore2.hasPending;
                        }
                        // If polling fails or running has been cleared, all event handling for
                        // this pass is skipped.
                        boolean polled = poller.pollWithRetry((StructPollfd[]) collectedEvents.getFirst(), 5, 1);
                        boolean running = poller.running;
                        // A failed poll with running still set pauses 1 ms and tries again. A
                        // cleared flag simply lets the while condition end the loop.
                        if (!running || !polled) {
                            if (running) {
                                Thread.sleep(1);
                            }
                        } else if (poller.hasError(inputPipe) || poller.hasError(outputPipe)) {
                            ProxyLogger pipeLogger = poller.logger;
                            if (pipeLogger != null) {
                                pipeLogger.info("Device pipe has read event " + inputPipe.revents + " instead of 0.");
                            }
                            poller.running = false;
                        } else if (errorPollfd.revents != 0) {
                            ProxyLogger errorLogger = poller.logger;
                            if (errorLogger != null) {
                                errorLogger.info("Error struct read returned " + errorPollfd.revents + " instead of 0.");
                            }
                            poller.running = false;
                        } else if (!inputPipe.fd.valid() || !outputPipe.fd.valid()) {
                            ProxyLogger fdLogger = poller.logger;
                            if (fdLogger != null) {
                                fdLogger.info("Device filed descriptors became invalid");
                            }
                            poller.running = false;
                        } else {
                            // Forwarding, the output-stream action and the input-stream action
                            // each go through runWithRetry, in that order, and each runs only when
                            // its own condition is met in this pass.
                            if (!((Collection) collectedEvents.getSecond()).isEmpty()) {
                                poller.runWithRetry(new ForwardTask(poller, collectedEvents));
                            }
                            if (poller.hasEvent(outputPipe, OsConstants.POLLOUT)) {
                                poller.runWithRetry(new DeviceStreamAction(0, poller, output));
                            }
                            if (poller.hasEvent(inputPipe, OsConstants.POLLIN)) {
                                poller.runWithRetry(new DeviceStreamAction(1, poller, input));
                            }
                            Thread.sleep(1);
                        }
                    } catch (InterruptedException unused) {
                        // The break leaves the loop immediately instead of waiting for the running
                        // check.
                        poller.running = false;
                        break;
                    } catch (InterruptedIOException io) {
                        ErrorListener errorListener = poller.errorListener;
                        if (errorListener != null) {
                            ChannelUtils.reportError(errorListener, io, false, null, 4, null);
                        }
                        poller.running = false;
                        break;
                    } catch (Exception e) {
                        // With no callbacks the exception propagates out of run, still passing
                        // through the finally block. With callbacks it is reported and the loop
                        // breaks.
                        if (poller.errorCallbacks.isEmpty()) {
                            throw e;
                        }
                        poller.onError(e);
                        break;
                    }
                }
                // Joins the writer thread before the finally block calls reset. An interrupt
                // during the join abandons the wait.
                Thread thread = poller.writeThread;
                if (thread != null) {
                    thread.join();
                }
            } catch (InterruptedException ignored) {
                // interrupted while waiting for the writer thread; shut down normally
            }
        } finally {
            ProxyLogger endLogger = poller.logger;
            if (endLogger != null) {
                endLogger.info("Proxy thread ended.");
            }
            poller.reconnecting = false;
            rl.unlock();
            // Runs on every exit path and only after the read lock is released, including when an
            // exception is rethrown.
            poller.reset();
        }
    }
}
