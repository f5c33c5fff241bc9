package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Memory keeps the last 500 entries; the file keeps the last 50 lines, without stack traces. */
@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {
    /**
     * The log file is static and shared. It is kept here so that restore can put it back for other
     * tests.
     */
    private final File saved = LogStore.logFile;

    @After
    public void restore() {
        LogStore.logFile = saved;
        LogStore.recentEntries.clear();
    }

    @Test
    public void memoryAndFileKeepOnlyTheNewest() throws Exception {
        LogStore.recentEntries.clear();
        LogStore.logFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "limits.txt");
        for (int i = 0; i < 510; i++) {
            // Every other entry carries an exception. Exactly 50 lines for 50 entries shows that
            // traces never reach the file.
            LogStore.logError("Test", "error " + i, i % 2 == 0 ? new IllegalStateException("trace " + i) : null);
        }
        assertEquals(500, LogStore.recentEntries.size());
        // 510 entries with a cap of 500 drop entries 0 to 9, so the oldest one kept is "error 10".
        assertEquals("error 10", ((LogEntry) LogStore.recentEntries.peekFirst()).message);

        List<String> lines = FilesKt.readLines(LogStore.logFile, Charsets.UTF_8);
        assertEquals(50, lines.size());
        // The file keeps the last 50 of 510 entries, which are 460 to 509.
        assertTrue(lines.get(0).endsWith("] Test: error 460"));
        assertTrue(lines.get(49).endsWith("] Test: error 509"));
    }
}
