package stubs;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not app code): runs the app's VPN service under Robolectric with the
 * stand-ins serving -Dhosts=FILE, asks for each of -Dnames=NAME,NAME,... through the device stand-in
 * and prints each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartService {
    @Test
    public void run() throws Exception {
        String hosts = System.getProperty("hosts");
        String names = System.getProperty("names");
        if (hosts == null || names == null) {
            throw new IllegalArgumentException("Give -Dhosts=FILE and -Dnames=NAME,NAME,...");
        }
        HostRun run = new HostRun(HostsTable.read(Path.of(hosts)));
        try {
            for (String name : names.split(",")) {
                System.out.println(HostRun.describe(name, run.ask(name)));
            }
        } finally {
            run.stop();
        }
    }
}
