/*
 * Stages forwarded packets in two steps. First, addPacket files pollable packets into inFlight and
 * the rest into deferred, under the lock. Later, transferPending moves one staging list into a
 * queue that a worker loop reads: PollLoop passes true to move inFlight into readyQueue, and
 * NonPollableLoop passes false to move deferred into waitingQueue, which it reads through
 * waitingView. After each move, hasPending tells the loops whether the other staging list still
 * holds work. clearAll releases every packet in all four collections and empties them.
 */
package app.proxy.net;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class ForwardedPacketStore {
    public final ArrayList<ForwardedPacket> deferred;
    public final LinkedList<ForwardedPacket> waitingQueue;
    public final LinkedList<ForwardedPacket> readyQueue;
    public final ReentrantLock lock;
    /**
     * waitingView and readyView are the same list objects as waitingQueue and readyQueue, only
     * cast, so they see every later add and clear.
     */
    public final List<ForwardedPacket> waitingView;
    public final List<ForwardedPacket> readyView;
    public final ArrayList<ForwardedPacket> inFlight;
    /**
     * Starts true, so the loops treat work as pending until the first transfer recomputes it.
     */
    public boolean hasPending;
    public ProxyLogger owner;
    /**
     * Blocks reentry: a clearAll that starts while another one is running returns at once without
     * doing anything.
     */
    public boolean clearing;

    public ForwardedPacketStore(ProxyLogger owner) {
        LinkedList<ForwardedPacket> linkedList = new LinkedList<ForwardedPacket>();
        this.readyQueue = linkedList;
        this.waitingQueue = new LinkedList<ForwardedPacket>();
        this.inFlight = new ArrayList<ForwardedPacket>();
        this.deferred = new ArrayList<ForwardedPacket>();
        this.lock = new ReentrantLock();
        this.waitingView = (List<ForwardedPacket>) this.waitingQueue;
        this.readyView = (List<ForwardedPacket>) linkedList;
        this.hasPending = true;
        this.owner = owner;
    }

    /**
     * Pollable packets join inFlight, the others deferred; either way there is work pending.
     */
    public final void addPacket(ForwardedPacket packet) {
        this.lock.lock();
        try {
            if (packet.isPollable()) {
                this.inFlight.add(packet);
            } else {
                this.deferred.add(packet);
            }
            this.hasPending = true;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Only tells the packet to release itself and leaves it in its collection, so clearAll empties
     * the lists separately afterwards.
     */
    public final void releasePacket(ForwardedPacket of) {
        of.release();
    }

    /**
     * Passing z as true also detaches the owner logger after clearing, so later clears log
     * nothing.
     */
    public final void clearAll(boolean z) {
        if (!this.clearing) {
            this.clearing = true;
            ProxyLogger proxyLogger = this.owner;
            if (proxyLogger != null) {
                proxyLogger.debug("Clearing ForwardedPacketStore");
            }
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            // inFlight and deferred are filled by addPacket from other threads, so they are
            // released and emptied while the lock is held.
            try {
                for (ForwardedPacket releasePacket : this.inFlight) {
                    releasePacket(releasePacket);
                }
                for (ForwardedPacket releasePacket2 : this.deferred) {
                    releasePacket(releasePacket2);
                }
                this.inFlight.clear();
                this.deferred.clear();
            } finally {
                reentrantLock.unlock();
            }
            // This second pass over the two queues runs after the lock is released. readyView is
            // the same list as readyQueue, so every ready packet is released once before both
            // queues are cleared.
            for (ForwardedPacket release : this.readyView) {
                releasePacket(release);
            }
            for (ForwardedPacket release : this.waitingQueue) {
                releasePacket(release);
            }
            this.waitingQueue.clear();
            this.readyQueue.clear();
            // If a packet's release throws before this point, clearing stays true, and every later
            // clearAll call does nothing.
            this.clearing = false;
            if (z) {
                this.owner = null;
            }
        }
    }

    /**
     * The flag picks the direction: true moves inFlight into readyQueue, and false moves deferred
     * into waitingQueue. Each branch sets hasPending to whether the other staging list is
     * non-empty. Example: with 2 packets in inFlight and 1 in deferred, transferPending(true)
     * appends the 2 to readyQueue, empties inFlight and leaves hasPending true.
     */
    public final void transferPending(boolean z) {
        // Both emptiness checks run before the lock is taken. In the true branch the hasPending
        // update also runs before the lock, while the false branch updates it inside the lock.
        if (z && !this.inFlight.isEmpty()) {
            this.hasPending = !this.deferred.isEmpty();
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                for (ForwardedPacket next : this.inFlight) {
                    this.readyQueue.size();
                    if (next.isPollable()) {
                        this.readyQueue.add(next);
                    } else {
                        this.readyQueue.add(next);
                    }
                }
                this.inFlight.clear();
            } finally {
                reentrantLock.unlock();
            }
        } else if (!z && !this.deferred.isEmpty()) {
            ReentrantLock reentrantLock2 = this.lock;
            reentrantLock2.lock();
            try {
                this.hasPending = !this.inFlight.isEmpty();
                for (ForwardedPacket next2 : this.deferred) {
                    this.waitingQueue.size();
                    if (next2.isPollable()) {
                        this.waitingQueue.add(next2);
                    } else {
                        this.waitingQueue.add(next2);
                    }
                }
                this.deferred.clear();
            } finally {
                reentrantLock2.unlock();
            }
        }
    }
}
