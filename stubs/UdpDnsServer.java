package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Stand-in for a network's own DNS server (not app code): answers UDP DNS queries on 127.0.0.1
 * from a hosts table until closed.
 */
public final class UdpDnsServer implements AutoCloseable {
    public final DatagramSocket socket;
    private final HostsTable table;

    public UdpDnsServer(HostsTable table) throws IOException {
        this.table = table;
        this.socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "UdpDnsServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                socket.receive(query);
                byte[] answer = table.answer(Arrays.copyOf(buffer, query.getLength()));
                socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
            } catch (IOException e) {
                // A closed socket ends the loop; a malformed query is not answered.
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
