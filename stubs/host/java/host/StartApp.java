/*
 * The app's start outside a phone: the stub museum API server, then the launcher activity in its host, Robolectric.
 * Run by `mvn -B test-compile exec:exec` (see README).
 */
package host;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import apistub.ApiStubServer;

public class StartApp {

    public static void main(String[] args) throws Exception {
        ApiStubServer server = ApiStubServer.start(8089, new File("stubs/server/data"));
        System.out.println("Stub API server on http://localhost:" + server.getPort());
        Result result = new JUnitCore().run(LaunchScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
