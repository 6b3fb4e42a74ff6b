/*
 * Gives each Robolectric test a fresh stub API server and fresh app state. Before each test the
 * stub data tree is copied into a temporary folder, so a test can rewrite files such as
 * museums.json without touching the originals. The server listens on the port named in the app's
 * api_url string, so the app's own requests reach it. Static state in Singleton and Metrics is
 * reset. The server is stopped after each test, and idleUntil lets tests wait for background
 * requests while the main looper keeps running.
 */
package mx.eldanix.artguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStubServer;
import mx.eldanix.artguide.objects.Metrics;
import mx.eldanix.artguide.singleton.Singleton;

/**
 * Runs each test against a fresh stub API server on the port of the app's api_url setting, serving a copy of
 * stubs/server/data that a test may change, and resets the app's static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * As a rule, the folder holding the copied data and the posts log is deleted after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ApiStubServer server;
    protected File dataDir;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dataDir = folder.newFolder("data");
        Path source = new File("stubs/server/data").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            // Files.walk yields each directory before its contents, so every target directory
            // exists before a file is copied into it; relativize keeps the same layout under
            // dataDir.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path copy = dataDir.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The greedy pattern keeps the digits after the last colon followed by digits, so a value
        // ending in ':8080/api/' gives 8080; a value with no port is left whole and parseInt
        // throws.
        int port = Integer.parseInt(app.getString(R.string.api_url).replaceAll(".*:(\\d+).*", "$1"));
        server = ApiStubServer.start(port, dataDir, folder.newFile("posts.log"));
        // Clearing the private static field makes the next getInstance build a new Singleton, so
        // values such as CURRENT_MUSEUM_ID cannot carry over between tests.
        Field instance = Singleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Metrics.CURRENT_ARTWORK = -1;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, waiting for background work, until the condition holds or 20 s pass. */
    protected static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle, with 50 ms sleeps so background threads can
        // progress; on timeout it returns false, so the caller's assertTrue fails instead of
        // hanging.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
