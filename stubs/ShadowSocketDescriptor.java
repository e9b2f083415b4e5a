package stubs;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramSocket;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in (not app code): ParcelFileDescriptors over real descriptors. fromSocket and
 * fromDatagramSocket duplicate the socket's descriptor as Android does; adopt wraps one the host
 * made. Other descriptors keep Robolectric's behaviour.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowSocketDescriptor extends ShadowParcelFileDescriptor {
    @RealObject
    private ParcelFileDescriptor real;

    public static ParcelFileDescriptor adopt(FileDescriptor fd) {
        return new ParcelFileDescriptor(fd);
    }

    @Implementation
    protected static ParcelFileDescriptor fromDatagramSocket(DatagramSocket socket) {
        // Android's fromDatagramSocket returns null for a socket without a descriptor and throws
        // when the dup fails. This stub instead finds the descriptor by walking fields, throws
        // IllegalStateException when none is valid, and wraps whatever dup returns, -1 included.
        return adopt(Libc.wrap(Libc.C.dup(Libc.fdOf(descriptorOf(socket, 0)))));
    }

    @Implementation
    protected static ParcelFileDescriptor fromSocket(Socket socket) {
        return adopt(Libc.wrap(Libc.C.dup(Libc.fdOf(descriptorOf(socket, 0)))));
    }

    /** The first valid FileDescriptor reachable from the socket's own fields. */
    private static FileDescriptor descriptorOf(Object object, int depth) {
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value instanceof FileDescriptor && ((FileDescriptor) value).valid()) {
                        return (FileDescriptor) value;
                    }
                    String name = value == null ? "" : value.getClass().getName();
                    if (depth < 3 && (name.startsWith("java.net.") || name.startsWith("sun.nio.ch."))) {
                        FileDescriptor found = descriptorOf(value, depth + 1);
                        if (found != null) {
                            return found;
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        if (depth == 0) {
            throw new IllegalStateException("no descriptor in " + object);
        }
        return null;
    }

    private FileDescriptor own() {
        FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
        return fd != null && fd.valid() ? fd : null;
    }

    @Override
    @Implementation
    protected FileDescriptor getFileDescriptor() {
        FileDescriptor fd = own();
        return fd != null ? fd : super.getFileDescriptor();
    }

    @Override
    @Implementation
    protected int getFd() {
        FileDescriptor fd = own();
        return fd != null ? Libc.fdOf(fd) : super.getFd();
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        FileDescriptor fd = own();
        if (fd != null) {
            Libc.closeFd(fd);
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(real, "mGuard"), "close");
        } else {
            super.close();
        }
    }
}
