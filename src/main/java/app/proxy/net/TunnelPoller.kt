/*
 * Runs a packet tunnel over a pair of device descriptors, moving packets between the device
 * streams and a store of forwarded packets. start wires the device streams, a stop pipe and a
 * PacketBuffer, then launches a PollLoop thread and, unless the poll mode is ONLY_POLLABLE, a
 * NonPollableLoop thread. collectPolls builds a poll array from the fixed descriptors and the
 * ready packets, pollWithRetry waits on such an array, and processHandles settles each packet as
 * answered, failed, cancelled or timed out, updating TrafficStats and notifying packetProxy. The
 * running flag, pollSet queues and tunnel are shared state. onError and stop2 clear running and
 * interrupt the threads, and reset closes descriptors and empties queues under the stateLock write
 * lock.
 */
package app.proxy.net

import android.os.Build
import android.os.ParcelFileDescriptor
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.system.StructPollfd
import app.proxy.core.util.onError
import java.io.Closeable
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.max
import kotlin.math.min

/**
 * Holds the state of one tunnel run; start begins it, and stop2 ends it once, because of the
 * closed flag.
 */
open class TunnelPoller(
    val packetProxy: PacketHandler,
    val trafficStats: TrafficStats,
    socketProtector: ProxyConfig.SocketProtector,
    logger: ProxyLogger?,
    errorListener: ErrorListener?
) : ProxyConfig(socketProtector, logger, errorListener) {

    /**
     * In this class only ONLY_POLLABLE changes behavior: start then creates no write thread.
     */
    enum class PollMode {
        MIXED,
        ONLY_POLLABLE,
        NO_POLLABLE
    }

    /**
     * When true, stop2 skips reset, so descriptors and queued packets survive the stop.
     */
    @JvmField var reconnecting = false
    /**
     * Set false by start and true once reset has emptied the queues.
     */
    var drained = false
    var errorCount = 0
    /**
     * Bounds the EINTR recursion in pollWithRetry below API 23.
     */
    val maxEintrRetries = 5

    @JvmField var pollSet: ForwardedPacketStore? = ForwardedPacketStore(logger)
    var readStream: FileInputStream? = null
    var writeStream: FileOutputStream? = null
    /**
     * Holds the stop pipe descriptors from start; reset closes and forgets them.
     */
    val fileDescriptors = mutableListOf<FileDescriptor>()
    /**
     * Set once by stop2 and passed to pollSet.clearAll, so only a reset from stop2 gets true.
     */
    var closed = false
    val buffer = ByteArray(32767)
    var readThread: Thread? = null
    @JvmField var writeThread: Thread? = null
    @JvmField var tunnel: PacketBuffer? = null
    @JvmField var running = true
    /**
     * Run by onError, then emptied by cleanup, so each callback fires at most once.
     */
    @JvmField var errorCallbacks = mutableListOf<(Throwable) -> Unit>()
    /**
     * Run once by reset and then discarded.
     */
    var cleanupCallbacks = mutableListOf<() -> Unit>()
    var pollMode = PollMode.MIXED
    @JvmField val stateLock = ReentrantReadWriteLock()

    /**
     * True when any bit of the given event mask was reported back by the last poll.
     */
    fun hasEvent(pollFd: StructPollfd, event: Int): Boolean {
        return (pollFd.revents.toInt() and event) != 0
    }

    /**
     * POLLERR or POLLNVAL count as errors; POLLHUP alone does not.
     */
    fun hasError(pollFd: StructPollfd): Boolean {
        return (pollFd.revents.toInt() != 0 && hasEvent(
            pollFd,
            OsConstants.POLLERR
        )) || hasEvent(pollFd, OsConstants.POLLNVAL)
    }

    /**
     * Interrupts both threads and detaches the tunnel from stats and the protector from
     * packetProxy; it does not close descriptors, which reset does.
     */
    fun cleanup() {
        logger?.infoLazy { "cleanup() called" }
        trafficStats.tunnel = null
        readThread?.interrupt()
        writeThread?.interrupt()
        errorCallbacks.clear()
        packetProxy.protector = null
    }

    fun collectPolls(
        stopPollFd: StructPollfd,
        deviceReadPollFd: StructPollfd,
        deviceWritePollFd: StructPollfd
    ): Pair<Array<StructPollfd>, List<ForwardedPacket>> {
        // With nothing ready the array is just the three fixed entries, always ordered stop,
        // device write, device read.
        if (pollSet?.readyView.isNullOrEmpty()) {
            return arrayOf(stopPollFd, deviceWritePollFd, deviceReadPollFd) to emptyList()
        }
        return pollSet?.readyView?.let { pack ->
            val packets = ArrayList<ForwardedPacket>(pack.size + 1)
            val polls = ArrayList<StructPollfd>(pack.size + 4 + 1)
            polls.add(stopPollFd)
            polls.add(deviceWritePollFd)
            polls.add(deviceReadPollFd)
            // Packet descriptors follow the three fixed entries; a stop request ends the scan
            // early, leaving the rest out of both lists.
            for (handle in pack) {
                if (!running) break
                // Every ready handle is treated as a PollableChannel; the cast throws for any
                // other type.
                val pollable = handle as PollableChannel
                // Events are reset to POLLIN each cycle; a handle with no pollfd is still returned
                // in the packet list but has no poll entry.
                pollable.pollfd?.events = OsConstants.POLLIN.toShort()
                pollable.pollfd?.let { polls.add(it) }
                packets.add(handle)
            }
            polls.toTypedArray() to packets
        } ?: (arrayOf<StructPollfd>() to emptyList())
    }

    /**
     * Returns true once a poll call returns, and false if interrupted or stopped during retries.
     */
    fun pollWithRetry(pollFds: Array<StructPollfd>, timeout: Int, retry: Int = 1): Boolean {
        return try {
            // From API 23 a single poll is made and any ErrnoException propagates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Os.poll(pollFds, timeout)
                true
            } else {
                try {
                    // Each EINTR retry shrinks the timeout: with 1000 ms the calls wait 1000, 500,
                    // 333, 250, 200 and 166 ms, six attempts in all before the error is rethrown.
                    Os.poll(pollFds, timeout / retry)
                    true
                } catch (e: ErrnoException) {
                    errorListener?.onError(e, forward = false)
                    if (e.errno == OsConstants.EINTR && retry <= maxEintrRetries) {
                        if (!running) false else pollWithRetry(pollFds, timeout, retry + 1)
                    } else {
                        throw e
                    }
                }
            }
        } catch (e: InterruptedException) {
            false
        }
    }


    /**
     * shouldWait selects which handles are being settled: polled ones from readyQueue or unpolled
     * ones from waitingQueue.
     */
    fun processHandles(
        handles: Collection<ForwardedPacket>,
        shouldWait: Boolean
    ) {
        val toRemove = mutableListOf<ForwardedPacket>()
        for (handle in handles) {
            if (!running) break
            // A packet older than 30 000 ms since its timestamp is failed whatever its poll state.
            val packetTimeout = System.currentTimeMillis() - handle.timestampMillis > 1000 * 30
            val errorOrTimeout = if (packetTimeout || handle.isCancelled) true else {
                // Poll errors are read only when shouldWait, since only those handles carried a
                // pollfd in the last poll.
                if (shouldWait) {
                    val pollFd = (handle as? PollableChannel)?.pollfd
                    (if (pollFd != null) hasError(pollFd) else null) == true
                } else false
            }
            val isComplete = if (!errorOrTimeout) {
                // A handle is complete if it reports so itself, or, when polled, if its descriptor
                // became readable.
                if (handle.isCompleted) true else if (shouldWait) {
                    val pollFd = (handle as? PollableChannel)?.pollfd
                    pollFd?.let { hasEvent(it, OsConstants.POLLIN) } == true
                } else false
            } else false
            if (isComplete && running) {
                val result = handle.answer
                if (running) {
                    // The result code is added for every completed handle, counting 0 when there
                    // is no answer.
                    trafficStats.bytesFromDevice=trafficStats.bytesFromDevice+(result?.resultCode ?: 0)
                    if (result is ReceivedAnswer) {
                        packetProxy.onResponse(handle.writeToken, result)
                        // Exponential smoothing; the new sample is clamped to 0.3x..1.75x of the previous value
                        trafficStats.smoothedRate =
                        run {
                            val currentRate = System.currentTimeMillis() - handle.timestampMillis
                            val prevSmoothedRate = trafficStats.smoothedRate
                            // Example: with a previous value of 100 and a sample of 500, the
                            // sample clamps to 175, giving 175*0.2+100*0.8 = 115; a sample of 10
                            // clamps up to 30, giving 86.
                            if (prevSmoothedRate == 0L) currentRate else (max(
                                min(
                                    currentRate,
                                    (prevSmoothedRate * 1.75).toLong()
                                ),
                                (prevSmoothedRate * 0.3).toLong()
                            ).toDouble() * 0.2 + prevSmoothedRate * 0.8).toLong()
                        }
                        // The raw elapsed time is also passed to TrafficStats, for answered and
                        // failed packets alike.
                        trafficStats.updateSmoothedRate(System.currentTimeMillis() - handle.timestampMillis)
                    } else {
                        if (result is FailedAnswer) {
                            trafficStats.txDropped += 1
                            errorListener?.onPacketError(handle, result.exception)
                            packetProxy.onPacketError(handle, result.exception)
                        } else {
                            // Neither a received nor a failed answer: the handle's own stored
                            // error is reported instead.
                            packetProxy.onPacketError(handle, handle.takeError())
                        }
                        trafficStats.updateSmoothedRate(System.currentTimeMillis() - handle.timestampMillis)
                    }
                    tunnel?.removeAnswer(handle)
                    toRemove.add(handle)
                }
            }else if(errorOrTimeout){
                // The drop is counted even after a stop, but reporting and removal then are
                // skipped.
                trafficStats.txDropped=trafficStats.txDropped+1
                if (running) {
                    val e = handle.takeError()
                    errorListener?.onPacketError(handle, e)
                    packetProxy.onPacketError(handle, e)
                    tunnel?.removeAnswer(handle)
                    toRemove.add(handle)
                }
            }
        }
        // Removal happens after the loop so the collection being iterated is not changed in place.
        if (running) {
            if (shouldWait) {
                pollSet?.readyQueue?.removeAll(toRemove)
            } else {
                pollSet?.waitingQueue?.removeAll(toRemove)
            }
        }
    }


    /**
     * Callbacks run before cleanup clears them; clearing running lets loops checking it exit.
     */
    fun onError(error: Throwable) {
        logger?.infoLazy { "Caught exception $error, will be passed to exception callbacks." }
        errorCallbacks.forEach { it(error) }
        running = false
        cleanup()
    }

    fun reset() {
        // A thread already holding the write lock can re-lock it, so its read holds are left
        // alone.
        val readHoldCount = if (stateLock.writeHoldCount == 0) stateLock.readHoldCount else 0
        val readLock = stateLock.readLock()
        val writeLock = stateLock.writeLock()
        fun unlockShared() {
            repeat(readHoldCount) { readLock.unlock() }
        }

        fun lockShared() {
            repeat(readHoldCount) { readLock.lock() }
        }
        // Read holds are released first so the write lock can be taken, then restored
        unlockShared()
        // A ReentrantReadWriteLock cannot upgrade a read hold, so taking this while still reading
        // would block forever.
        writeLock.lock()
        try {
            readThread = null
            writeThread = null
            fileDescriptors.forEach {
                try {
                    Os.close(it)
                } catch (e: Exception) {
                    // EBADF means the descriptor was already closed, so it is skipped silently.
                    if (e is ErrnoException && e.errno == OsConstants.EBADF) return@forEach
                    errorListener?.onError(e, forward = false)
                }
            }
            fileDescriptors.clear()
            pollSet?.clearAll(closed)
            tunnel?.clear(false)
            drained = true
            cleanupCallbacks.forEach { it() }
            cleanupCallbacks.clear()
        } finally {
            // Re-taking the read holds before releasing the write lock downgrades without letting
            // another writer in.
            lockShared()
            writeLock.unlock()
        }
    }

    /**
     * Both descriptors must stay open for the run; the streams wrap them without duplicating.
     */
    open fun start(readEnd: ParcelFileDescriptor, writeEnd: ParcelFileDescriptor) {
        running = true
        drained = false
        logger?.info("run() called.")
        // Both pipe ends are tracked so reset closes them; closing them lets poll report on the
        // read end.
        val pipes = Os.pipe().also { fileDescriptors.addAll(it) }
        var stopRequestPollFd = StructPollfd().also {
            it.fd = pipes[0]
            // Only error, hang-up and invalid events are watched, so the read end never signals
            // readable data.
            it.events = (OsConstants.POLLERR or OsConstants.POLLHUP or OsConstants.POLLNVAL).toShort()
        }

        logger?.info("Creating device polls")
        val deviceInput = FileInputStream(readEnd.fileDescriptor)
        val deviceOutput = FileOutputStream(writeEnd.fileDescriptor)
        readStream = deviceInput
        writeStream = deviceOutput
        val deviceReadStreamPollFd = StructPollfd().apply {
            fd = deviceInput.fd
        }

        // When both ends are equal one pollfd serves both roles, and its read events then include
        // POLLOUT.
        val deviceWriteStreamPollFd = if (readEnd == writeEnd) deviceReadStreamPollFd else {
            StructPollfd().apply {
                fd = deviceOutput.fd
            }
        }
        logger?.info("Device polls created")
        logger?.info("Creating proxy polls")
        logger?.info("Proxy polls created")
        logger?.info("Creating tunnel handle")
        // Without a pollSet start returns here, with streams and pipe created but no threads
        // started.
        tunnel = PacketBuffer(this, pollSet ?: return, trafficStats)
        trafficStats.tunnel = tunnel
        packetProxy.tunnel = tunnel!!
        logger?.info("Tunnel handle created")
        logger?.info("Launching threads...")
        val readEvents =
            OsConstants.POLLIN or if (readEnd == writeEnd) OsConstants.POLLOUT else 0
        val writeEvents = if (readEnd == writeEnd) 0 else OsConstants.POLLOUT
        val readLoop = PollLoop(
            this,
            deviceWriteStreamPollFd,
            writeEvents,
            deviceReadStreamPollFd,
            readEvents,
            stopRequestPollFd,
            deviceOutput,
            deviceInput
        )
        readThread = Thread(readLoop)
        // A NonPollableLoop thread is created only when packets without descriptors may exist.
        if (pollMode != PollMode.ONLY_POLLABLE) {
            writeThread = Thread(NonPollableLoop(this))
        }
        readThread?.start()
        writeThread?.start()
        logger?.info("Done with run().")
    }

    /**
     * Sets closed and running first, so later stops do nothing and reset passes true to clearAll.
     */
    fun stop2() {
        logger?.info("stop() called")
        if (!closed) {
            closed = true
            running = false
            packetProxy.onClosed()
            cleanup()
            if (!reconnecting) reset()
            tunnel?.clear(true)
            tunnel = null
            @Suppress("EmptyCatchBlock")
            fun Closeable?.safeClose() {
                try {
                    this?.close()
                } catch (r: RuntimeException) {
                    throw r
                } catch (e: Exception) {
                }
            }
            readStream.safeClose()
            writeStream.safeClose()
        }
    }

    /**
     * Runs the task once; non-interrupt IOExceptions are counted and swallowed until the count
     * reaches 100, and nothing in this class resets the count.
     */
    fun runWithRetry(task: () -> Unit) {
        try {
            task()
        } catch (e: IOException) {
            if (e is InterruptedIOException) throw e
            errorCount++
            if (errorCount >= 100) throw e
        }
    }
}
