package backendstub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import de.rendavia.mticket.backend.BackendLoader;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;

/**
 * Runs the backend stand-in for a test: one server per test JVM (started on first use), with its
 * data reloaded before each test, and the library's backend URL setting pointed at it.
 * Use as {@code @Rule public StandInBackendRule backend = new StandInBackendRule();}
 */
public class StandInBackendRule extends ExternalResource {

    private static StubBackend sServer;

    public StubBackend server() {
        return sServer;
    }

    @Override
    protected void before() throws IOException {
        if (sServer == null) {
            sServer = StubBackend.start();
        }
        sServer.reset();
        System.setProperty(BackendLoader.URL_PROPERTY, sServer.url());
        // Backends loaded earlier in this JVM keep their URL in memory: the setting applies to them too.
        for (Backend backend : BackendManager.getBackends()) {
            backend.setUrl(sServer.url());
        }
    }

    /** Runs the main looper until the condition holds (requests answer on the main thread). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the main looper");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
