package backendstub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import de.rendavia.mticket.MessagesChecker;
import de.rendavia.mticket.backend.BackendLoader;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.di.core.ComponentLocator;
import de.rendavia.mticket.di.product.DaggerMainComponent;
import de.rendavia.mticket.di.product.MainComponent;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.ticketkauf.service.RequestTask;

/**
 * Runs the backend stand-in for a test: one server per test JVM (started on first use), with its
 * data reloaded before each test, the library's backend URL setting pointed at it, and the
 * library's backends loaded afresh.
 * Use as {@code @Rule public StandInBackendRule backend = new StandInBackendRule();}
 */
public class StandInBackendRule extends ExternalResource {

    private static StubBackend sServer;

    public StubBackend server() {
        return sServer;
    }

    /** Logs the customer in on the device with a token the stand-in issued (no login screen). */
    public void logIn(Context context, String email) {
        MobileShopSession.setSession(context, MobileShopAuthType.USER_PASSWORD, email,
                sServer.issueToken(sServer.findCustomer(email)));
    }

    @Override
    protected void before() throws IOException, ReflectiveOperationException {
        if (sServer == null) {
            sServer = StubBackend.start();
        }
        sServer.reset();
        System.setProperty(BackendLoader.URL_PROPERTY, sServer.url());
        forgetLoadedBackends();
        BackendManager.initBackends(RuntimeEnvironment.getApplication());
        // The library's DI component lives as long as its application; each test has a new one.
        MainComponent component = DaggerMainComponent.factory().create(RuntimeEnvironment.getApplication());
        ComponentLocator.INSTANCE.setComponentProvider(MainComponent.class, context -> component);
        // The messages held are the last test's: the new application reads its own stored ones.
        MessagesChecker.getInstance().setMessages(null);
    }

    /**
     * Lets the requests this test started answer within it: a late answer would otherwise run in
     * the next test, on this test's screens.
     */
    @Override
    protected void after() {
        waitForRequests();
    }

    /** Waits until every request the library started has answered. */
    public static void waitForRequests() {
        try {
            Field executor = RequestTask.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
            waitFor(() -> pool.getActiveCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The backend registry is static and outlives a test (and other tests change backends in
     * memory): empty it, so that initBackends loads the configuration afresh, with the URL setting.
     */
    private static void forgetLoadedBackends() throws ReflectiveOperationException {
        ((Map<?, ?>) staticField("sBackends").get(null)).clear();
        staticField("sBackendsLoaded").set(null, false);
        staticField("activeBackend").set(null, null);
        staticField("sDefaultBackendKey").set(null, null);
    }

    /** Takes a backend that a test added out of the static registry again. */
    public static void forgetBackend(String key) throws ReflectiveOperationException {
        ((Map<?, ?>) staticField("sBackends").get(null)).remove(key);
    }

    private static Field staticField(String name) throws NoSuchFieldException {
        Field field = BackendManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the main looper until the condition holds (requests answer on the main thread); slow
     * machines get 30 s. A condition that throws (its screen is not there yet) is asked again.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException failure = null;
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                failure = e;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the main looper", failure);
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
