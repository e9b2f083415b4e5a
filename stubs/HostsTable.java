package stubs;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.record.A;
import org.minidns.record.AAAA;
import org.minidns.record.Record;

/**
 * Stand-in DNS data (not app code): a hosts-style table ("address name [name...]" per line, '#'
 * comments) that answers A and AAAA questions for the stand-in servers; other names get NXDOMAIN.
 */
public final class HostsTable {
    private final Map<String, List<InetAddress>> addresses = new LinkedHashMap<>();

    public static HostsTable read(Path file) throws IOException {
        return parse(Files.readString(file));
    }

    public static HostsTable parse(String text) throws IOException {
        HostsTable table = new HostsTable();
        for (String line : text.split("\n")) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            if (fields.length < 2) {
                continue;
            }
            // Only address literals are accepted, so nothing is looked up.
            InetAddress address = InetAddress.getByAddress(fields[0], literal(fields[0]));
            for (int i = 1; i < fields.length; i++) {
                table.addresses.computeIfAbsent(key(fields[i]), k -> new ArrayList<>()).add(address);
            }
        }
        return table;
    }

    private static byte[] literal(String text) throws IOException {
        if (!text.matches("[0-9a-fA-F:.]+")) {
            throw new IOException("Not an address literal: " + text);
        }
        return InetAddress.getByName(text).getAddress();
    }

    private static String key(CharSequence name) {
        String text = name.toString().toLowerCase(Locale.ROOT);
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    /** The answer to a DNS query in wire format. */
    public byte[] answer(byte[] query) throws IOException {
        DnsMessage message = new DnsMessage(query);
        Question question = message.getQuestion();
        List<InetAddress> known = addresses.get(key(question.name));
        if (known == null) {
            return message.getResponseBuilder(DnsMessage.RESPONSE_CODE.NX_DOMAIN).build().toArray();
        }
        // Answers carry a fixed 300-second TTL. A known name asked for a type other than A or AAAA
        // gets NO_ERROR with no records. Like NX_DOMAIN here, that answer has no SOA in the
        // authority section, which an authoritative DNS server must add to such negative answers.
        DnsMessage.Builder response = message.getResponseBuilder(DnsMessage.RESPONSE_CODE.NO_ERROR);
        for (InetAddress address : known) {
            if (question.type == Record.TYPE.A && address instanceof Inet4Address) {
                response.addAnswer(new Record<>(question.name, Record.TYPE.A, Record.CLASS.IN, 300, new A((Inet4Address) address), false));
            } else if (question.type == Record.TYPE.AAAA && address instanceof Inet6Address) {
                response.addAnswer(new Record<>(question.name, Record.TYPE.AAAA, Record.CLASS.IN, 300, new AAAA((Inet6Address) address), false));
            }
        }
        return response.build().toArray();
    }
}
