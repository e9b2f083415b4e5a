package stubs;

import android.system.ErrnoException;
import android.system.StructPollfd;

import com.sun.jna.Native;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in (not app code): Robolectric's android.system.Os natives do nothing, so pipe, poll
 * and close here call the host's C library.
 */
@Implements(android.system.Os.class)
public class ShadowNativeOs {
    @Implementation
    protected static FileDescriptor[] pipe() throws ErrnoException {
        int[] fds = new int[2];
        if (Libc.C.pipe2(fds, 0) != 0) {
            throw new ErrnoException("pipe2", Native.getLastError());
        }
        return new FileDescriptor[] {Libc.wrap(fds[0]), Libc.wrap(fds[1])};
    }

    @Implementation
    protected static int poll(StructPollfd[] pollfds, int timeout) throws ErrnoException {
        // struct pollfd { int fd; short events; short revents; }: four shorts each
        short[] raw = new short[pollfds.length * 4];
        for (int i = 0; i < pollfds.length; i++) {
            int fd = pollfds[i].fd == null ? -1 : Libc.fdOf(pollfds[i].fd);
            raw[i * 4] = (short) fd;
            raw[i * 4 + 1] = (short) (fd >>> 16);
            raw[i * 4 + 2] = pollfds[i].events;
        }
        int ready = Libc.C.poll(raw, pollfds.length, timeout);
        if (ready < 0) {
            throw new ErrnoException("poll", Native.getLastError());
        }
        for (int i = 0; i < pollfds.length; i++) {
            pollfds[i].revents = raw[i * 4 + 3];
        }
        return ready;
    }

    /**
     * Close errors are ignored here, unlike Android's Os.close, which throws ErrnoException.
     */
    @Implementation
    protected static void close(FileDescriptor fd) throws ErrnoException {
        Libc.closeFd(fd);
    }
}
