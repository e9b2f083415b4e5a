/*
 * Base upstream handler that hands each forwarded DNS query to a QuicSendTask on its own thread
 * pool, aimed at the first configured address. Loading the class launches KnownServersLoader in
 * the global coroutine scope; it fills the static servers map through the addServer reference and
 * then sets serversPopulated, which ServerRegistry.withServers waits on. Send tasks reach the
 * tunnel and error listener through the attached packet proxy, so callbacks are only registered
 * while one is attached; cleanup detaches it and stops the pool.
 */
package app.quic;

import app.dns.handle.Destination;
import app.dns.handle.DnsHandle;
import app.dns.handle.Envelope;
import app.dns.handle.PacketProxy;
import app.dns.handle.ServerEntry;
import app.proxy.net.WriteToken;
import app.proxy.upstream.Engine;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import org.minidns.dnsmessage.DnsMessage;

public abstract class QuicUpstream extends DnsHandle {
    public final Engine engine;
    public final int connectTimeout;
    public final ThreadPoolExecutor executor;
    public final List<QuicUpstreamAddress> serverConfigurations;
    /**
     * Shared by all instances and keyed by server id; written by the loader coroutine and read
     * through ServerRegistry.withServers.
     */
    public static final HashMap<Integer, ServerEntry<QuicUpstreamAddress>> servers = new HashMap<>();
    public static final ServerRegistry serverRegistry = new ServerRegistry(null);
    public PacketProxy packetProxy;
    /**
     * Read by every send task to build its request URL.
     */
    public QuicUpstreamAddress currentServer;
    public static AtomicBoolean serversPopulated = new AtomicBoolean(false);

    static {
        final class AddServerReference extends FunctionReferenceImpl implements Function2 {
            @Override
            public Object invoke(Object id, Object entry) {
                int intValue = ((Number) id).intValue();
                ServerEntry serverEntry = (ServerEntry) entry;
                // Only checks the bound registry; entries go into the static map, not into the
                // registry object.
                Objects.requireNonNull((ServerRegistry) receiver);
                Map servers = QuicUpstream.servers;
                // A reused id throws before the map is changed, leaving the existing entry in
                // place.
                if (servers.containsKey(intValue)) {
                    throw new IllegalStateException(Intrinsics.stringPlus("ID already in use: ", Integer.valueOf(intValue)));
                }
                servers.put(intValue, serverEntry);
                return Unit.INSTANCE;
            }

            AddServerReference(ServerRegistry registry) {
                super(2, registry, ServerRegistry.class, "addServer",
                        "addServer(ILcom/sampledev/dnstunnelproxy/DnsServerInformation;)V", 0);
            }
        }
        AddServerReference addServer = new AddServerReference(serverRegistry);
        AtomicBoolean serversPopulated = QuicUpstream.serversPopulated;
        Intrinsics.checkNotNullParameter(serverRegistry, "<this>");
        Intrinsics.checkNotNullParameter(addServer, "addServer");
        Intrinsics.checkNotNullParameter(serversPopulated, "knownServersPopulated");
        // Runs in the global scope, so the map fills independently of any instance; only
        // withServers offers a wait for it to finish.
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new KnownServersLoader(addServer, serversPopulated, null));
    }

    public QuicUpstream(List<? extends QuicUpstreamAddress> serverConfigurations, int connectTimeout, Engine engine) {
        super(false, false, 3);
        Intrinsics.checkNotNullParameter(serverConfigurations, "serverConfigurations");
        Intrinsics.checkNotNullParameter(engine, "engine");
        this.connectTimeout = connectTimeout;
        this.engine = engine;
        // Three core threads, up to fifteen, idle extras dropped after 5 s; with an unbounded
        // queue, further tasks wait in the queue instead of starting threads beyond the core
        // three.
        this.executor = new ThreadPoolExecutor(3, 15, 5000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        this.serverConfigurations = (List<QuicUpstreamAddress>) serverConfigurations;
        // An empty list fails here with IndexOutOfBoundsException.
        this.currentServer = serverConfigurations.get(0);
    }

    @Override
    public void cleanup() {
        // Clearing the proxy first makes tasks that reach registration or error reporting
        // afterwards skip those steps.
        this.packetProxy = null;
        // Interrupts running tasks and drops queued ones; a later forwardDnsQuestion gets
        // RejectedExecutionException from the shut-down pool.
        this.executor.shutdownNow();
    }

    @Override
    public void forwardDnsQuestion(WriteToken writeToken, DnsMessage dnsMessage, Envelope envelope, Destination destination) {
        Intrinsics.checkNotNullParameter(writeToken, "deviceWriteToken");
        Intrinsics.checkNotNullParameter(dnsMessage, "dnsMessage");
        Intrinsics.checkNotNullParameter(envelope, "originalEnvelope");
        Intrinsics.checkNotNullParameter(destination, "realDestination");
        // Returns at once; the envelope and destination are only null-checked, and the reply
        // travels back through the callback the task registers.
        this.executor.execute(new QuicSendTask(this, writeToken, dnsMessage));

    }

    @Override
    public void attachPacketProxy(PacketProxy packetProxy) {
        Intrinsics.checkNotNullParameter(packetProxy, "packetProxy");
        // Send tasks read this to find the tunnel for their callbacks and the error listener.
        this.packetProxy = packetProxy;
    }

    public static final class ServerRegistry {
        public ServerRegistry() {
        }

        public ServerRegistry(DefaultConstructorMarker marker) {
        }

        // Waits until the known servers are loaded (-1 waits without limit), then hands them to the block
        public final <T> T withServers(int waitUntilPopulatedMaxMillis, Function1<? super Map<Integer, ? extends ServerEntry<QuicUpstreamAddress>>, ? extends T> block) {
            try {
                Intrinsics.checkNotNullParameter(block, "block");
                long startTime = System.currentTimeMillis();
                // Polls every millisecond; with a limit of 0 it never waits, and when the limit
                // runs out first the block gets the map as it stands, possibly partial.
                while (!QuicUpstream.serversPopulated.get() && (waitUntilPopulatedMaxMillis == -1 || System.currentTimeMillis() - startTime < ((long) waitUntilPopulatedMaxMillis))) {
                    Thread.sleep(1);
                }
                return block.invoke(QuicUpstream.servers);
            } catch (InterruptedException e) {
                // An interrupt during the wait is rethrown unchecked.
                throw sneakyThrow(e);
            }
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
