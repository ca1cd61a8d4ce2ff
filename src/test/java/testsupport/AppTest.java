package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;

/** Waits for work that the app does on worker threads, and reads what the replacement server sends a phone. */
public final class AppTest {
    private AppTest() {
    }

    /** Waits while running the main looper's due work. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        waitFor(condition, millis, null);
    }

    /**
     * Waits while moving the main looper's clock by tick each turn (null: only its due work runs).
     * With the choreographer paused, a pending layout holds the main queue until the clock moves.
     */
    public static void waitFor(BooleanSupplier condition, long millis, Duration tick) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            if (tick == null) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(tick);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + millis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The code as the phone gets it: the server's last log line "SMS code for <phone>: <code>". */
    public static String smsCode(String phone) throws Exception {
        String prefix = "SMS code for " + phone + ": ";
        String code = null;
        for (String line : Files.readAllLines(Paths.get(ReplacementServer.LOG_FILE), StandardCharsets.UTF_8)) {
            int i = line.indexOf(prefix);
            if (i >= 0) {
                code = line.substring(i + prefix.length()).trim();
            }
        }
        if (code == null) {
            throw new AssertionError("no SMS code logged for " + phone);
        }
        return code;
    }
}
