/*
 * Wraps one TCP Socket or UDP DatagramSocket as a forwarded packet that a poller can wait on: the
 * constructor turns the socket into a ParcelFileDescriptor and puts its file descriptor in a
 * StructPollfd returned by getPollfd. When the descriptor is ready, getAnswer reads one message, a
 * length-prefixed frame for TCP or one datagram of at most bufferSize bytes for UDP, and returns a
 * ReceivedAnswer, or a FailedAnswer holding the IOException. The three status checks always return
 * false, and release closes the socket and descriptor once.
 */
package app.proxy.net;

import android.os.ParcelFileDescriptor;
import android.system.StructPollfd;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

public class SocketReader<T extends Closeable> extends ForwardedPacket implements PollableChannel {
   public final T socket;
   public final int bufferSize;
   public final ParcelFileDescriptor descriptor;
   public final StructPollfd pollfd;
   public boolean closed;

   public SocketReader(WriteToken token, T socket, int bufferSize) {
      super(token);
      this.socket = socket;
      this.bufferSize = bufferSize;
      boolean isSocket = socket instanceof Socket;
      // Any other Closeable is rejected here, before a descriptor is made from it.
      if (!isSocket && !(socket instanceof DatagramSocket)) {
         throw new IllegalArgumentException("Expected DatagramSocket or Socket, but got " + socket.getClass().getSimpleName());
      }
      ParcelFileDescriptor fileDescriptor;
      if (isSocket) {
         fileDescriptor = ParcelFileDescriptor.fromSocket((Socket) socket);
      } else {
         if (!(socket instanceof DatagramSocket)) {
            throw new IllegalStateException();
         }

         fileDescriptor = ParcelFileDescriptor.fromDatagramSocket((DatagramSocket) socket);
      }
      this.descriptor = fileDescriptor;
      // Only fd is filled in; the events field keeps its default.
      StructPollfd structPollfd = new StructPollfd();
      structPollfd.fd = this.descriptor.getFileDescriptor();
      this.pollfd = structPollfd;
   }

   @Override
   public boolean isCancelled() {
      return false;
   }

   @Override
   public boolean isCompleted() {
      return false;
   }

   @Override
   public boolean isSent() {
      return false;
   }

   @Override
   public void release() {
      try {
         // The flag is set before closing, so later calls do nothing even if a close below threw.
         if (!this.closed) {
            this.closed = true;

            // A SocketException from the socket is swallowed so the descriptor still gets closed;
            // any other failure skips the descriptor close and is rethrown unchecked through
            // sneakyThrow.
            try {
               this.socket.close();
            } catch (SocketException ignored) {
            }

            this.descriptor.close();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public StructPollfd getPollfd() {
      return this.pollfd;
   }

   @Override
   public Answer getAnswer() {
      Answer answer;
      try {
         T channel = this.socket;
         ReceivedAnswer received;
         if (channel instanceof Socket) {
            // TCP: each message is prefixed with its 16-bit length
            DataInputStream stream = new DataInputStream(((Socket) channel).getInputStream());
            // The prefix is read as an unsigned short, so a frame holds 0 to 65535 bytes; e.g. a
            // prefix of 256 allocates a 256-byte buffer.
            byte[] buffer = new byte[stream.readUnsignedShort()];
            // readFully waits for every byte the prefix announced; a stream that ends first throws
            // EOFException, which gives a failed answer.
            stream.readFully(buffer);
            int read = buffer.length;
            byte[] data = Arrays.copyOf(buffer, read);
            received = new ReceivedAnswer(data, read);
         } else {
            if (!(channel instanceof DatagramSocket)) {
               throw new IllegalStateException();
            }

            // A datagram longer than bufferSize is cut to bufferSize bytes; the copy keeps only
            // the received length, e.g. a 512-byte datagram in a 4096-byte buffer yields a
            // 512-byte array.
            byte[] buffer = new byte[this.bufferSize];
            DatagramPacket packet = new DatagramPacket(buffer, this.bufferSize);
            ((DatagramSocket) channel).receive(packet);
            byte[] data = Arrays.copyOf(buffer, packet.getLength());
            received = new ReceivedAnswer(data, 0, 2);
         }

         answer = received;
      } catch (IOException e) {
         answer = new FailedAnswer(e);
      }

      return answer;
   }

   @Override
   public Throwable takeError() {
      return null;
   }

   // Rethrows a checked exception without declaring it
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      // The cast to E is erased at run time, so the original throwable propagates unchanged; the
      // RuntimeException return type only lets callers write throw.
      throw (E) thrown;
   }
}
