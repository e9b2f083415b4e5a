package stubs;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

/**
 * Host stand-in support (not app code): the C library calls that Robolectric leaves as no-ops,
 * reached through JNA, and FileDescriptor number access.
 */
public interface Libc extends Library {
    Libc C = Native.load("c", Libc.class);
    int AF_UNIX = 1;
    int SOCK_DGRAM = 2;

    int pipe2(int[] fds, int flags);

    int poll(short[] pollfds, int nfds, int timeout);

    int close(int fd);

    int dup(int fd);

    int socketpair(int domain, int type, int protocol, int[] fds);

    static int fdOf(FileDescriptor fd) {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return field.getInt(fd);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static FileDescriptor wrap(int number) {
        try {
            FileDescriptor fd = new FileDescriptor();
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            field.setInt(fd, number);
            return fd;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the descriptor and marks the FileDescriptor invalid. */
    static void closeFd(FileDescriptor fd) {
        int number = fdOf(fd);
        if (number >= 0) {
            C.close(number);
            try {
                Field field = FileDescriptor.class.getDeclaredField("fd");
                field.setAccessible(true);
                field.setInt(fd, -1);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A connected AF_UNIX datagram pair: each write on one end is one packet read on the other. */
    static FileDescriptor[] datagramPair() {
        int[] fds = new int[2];
        if (C.socketpair(AF_UNIX, SOCK_DGRAM, 0, fds) != 0) {
            throw new IllegalStateException("socketpair failed: " + Native.getLastError());
        }
        return new FileDescriptor[] {wrap(fds[0]), wrap(fds[1])};
    }
}
