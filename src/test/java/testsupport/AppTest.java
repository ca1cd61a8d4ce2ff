package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/**
 * Waits for work that the app does on worker threads, reads what the replacement server sends a phone,
 * and reads the app's city table.
 */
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

    /**
     * Whether the app's city table holds the city, read from the file without a helper of our own:
     * a second helper opening it while the app's creates the table would race that creation.
     */
    public static boolean cityLoaded(String cityId) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("citys.db");
        if (!file.exists()) {
            return false;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.rawQuery("SELECT city_id FROM table_city WHERE city_id = ?", new String[] { cityId })) {
            return cursor.moveToFirst();
        } catch (SQLiteException notYetCreated) {
            return false;
        }
    }
}
