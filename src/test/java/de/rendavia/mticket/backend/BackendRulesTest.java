/*
 * Checks how BackendManager chooses the active backend and that the bundled configuration grants
 * nothing. Each test starts from freshly initialised backends, and the @After method forgets
 * "second", clears the saved key and reloads, so the active backend goes back to the default.
 */
package de.rendavia.mticket.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
    }

    @After
    public void restoreBundledBackends() throws Exception {
        StandInBackendRule.forgetBackend("second");
        SharedPrefs.removeValue(context, MobileShopPrefKey.ACTIVE_BACKEND);
        BackendManager.loadActiveBackend(context);
    }

    @Test
    public void activeBackendIsTheSavedKeyElseTheDefault() {
        BackendManager.addBackend(GsonUtils.getGson().fromJson(
                "{\"key\":\"second\",\"name\":\"Second shop\",\"url\":\"https://second.invalid/\"}", Backend.class), context);
        // Only the key is set, so this backend has no URL, and addBackend is expected to drop it.
        BackendManager.addBackend(GsonUtils.getGson().fromJson("{\"key\":\"no-url\"}", Backend.class), context);
        assertNull("a backend without URL is dropped", BackendManager.getBackend(context, "no-url"));

        BackendManager.saveActiveBackend(context, BackendManager.getBackend(context, "second"));
        BackendManager.loadActiveBackend(context);
        assertEquals("second", BackendManager.getActiveBackend().getKey());

        // A saved key that names no known backend makes loadActiveBackend fall back to the
        // default, which is "demo" here.
        SharedPrefs.saveString(context, MobileShopPrefKey.ACTIVE_BACKEND, "removed-meanwhile");
        BackendManager.loadActiveBackend(context);
        assertEquals("demo", BackendManager.getActiveBackend().getKey());
    }

    @Test
    public void bundledConfigurationGrantsNoLicence() throws Exception {
        Backend backend = BackendManager.getActiveBackend();
        assertEquals(0, backend.getLicensesArray().length);
        // Every public method whose name starts with hasFeature is invoked by reflection and must
        // return false. Invoking with no arguments and casting to Boolean fails if such a method
        // takes parameters or returns something else.
        for (Method method : Backend.class.getMethods()) {
            if (method.getName().startsWith("hasFeature")) {
                assertFalse(method.getName(), (Boolean) method.invoke(backend));
            }
        }
    }
}
