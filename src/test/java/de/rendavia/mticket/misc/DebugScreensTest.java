package de.rendavia.mticket.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.MissingLicenseException;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.invocation.InvocationEvent;
import de.rendavia.mticket.peer.invocation.InvocationPeer;

/** Job 33: the debug pages, and the invocation records the public calls write. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
    }

    @Test
    public void publicCallsAreRecordedNewestFirst() {
        TickeosLibrary.syncManifest(context, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.showProductListScreen(activity, false));
        TickeosLibrary.updateOverviewList(context);

        List<InvocationEvent> events = new InvocationPeer(DatabaseProvider.getInstance(context)).queryAllByTimeDesc();
        List<String> methods = new ArrayList<>();
        for (InvocationEvent event : events) {
            methods.add(event.getMethod());
        }
        assertEquals(List.of("updateOverviewList", "showProductListScreen", "syncProducts"), methods);
        assertEquals(InvocationEvent.RESULT_ERROR, events.get(1).getResultType());
    }
}
