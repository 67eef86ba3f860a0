/*
 * Builds a PurchaseErrorHandler on a bare AppCompatActivity and feeds it HTTP statuses, recording
 * each listener callback as a string in events, then presses the retry dialog's buttons. On a
 * first failure, codes 1, 3 and 500 show the retry dialog, while 404 goes straight to
 * onUnhandledError. A retry runs after the backend's retry delay when the buy request was started,
 * and at the next idle otherwise. After a retry, any error offers the retry again, and cancel ends
 * with onPurchaseCanceled.
 */
package de.rendavia.mticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * The buy error rules: which failures offer a retry, how long a retry waits, and cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseErrorHandlerTest {

    private final List<String> events = new ArrayList<>();
    private PurchaseErrorHandler handler;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Backends are initialized before the handler is created; one test also reads the retry
        // delay from the active backend.
        BackendManager.initBackends(activity);
        handler = new PurchaseErrorHandler(activity, null, new PurchaseErrorHandlerEventListener() {
            @Override
            public void onStartingErrorHandling() {
                events.add("start");
            }

            @Override
            public void onPrePurchaseRetry() {
                events.add("preRetry");
            }

            @Override
            public void onExecutePurchaseRetry(CartContextProvider provider, BuyRequestBody body) {
                events.add("retry");
            }

            @Override
            public void onPurchaseCanceled() {
                events.add("canceled");
            }

            @Override
            public void onUnhandledError(HttpResponseStatus status) {
                events.add("unhandled " + status.getStatusCode());
            }
        });
    }

    /**
     * Idles first so that a dialog posted to the main looper has been shown, then returns the most
     * recent dialog.
     */
    private AlertDialog retryDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlyTimeoutAndServerErrorsOfferRetryOnFirstFailure() {
        handler.onErrorOccured(new HttpResponseStatus(404), new BuyRequestBody());
        // A 404 on a first failure shows no dialog; the listener sees "start" and then "unhandled
        // 404".
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("start", "unhandled 404"), events);

        // Each of 1, 3 and 500 must leave the retry dialog showing. Dismissing it before the next
        // code keeps one dialog from counting for the next.
        for (int code : new int[]{1, 3, 500}) {
            handler.onErrorOccured(new HttpResponseStatus(code), new BuyRequestBody());
            assertTrue("retry offered for " + code, handler.isShowing());
            retryDialog().dismiss();
        }
    }

    @Test
    public void retryWaitsForTheBackendDelayAfterTheBuyStartedThenAnyErrorOffersRetry() {
        BuyRequestBody body = new BuyRequestBody();
        // Marking the request as started makes the retry wait; right after the positive click,
        // only "preRetry" has happened.
        body.setBuyRequestStarted();
        handler.onErrorOccured(new HttpResponseStatus(500), body);
        retryDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start", "preRetry"), events);

        long delay = BackendManager.getActiveBackend().getDelayForPurchaseRetry();
        // Advances the looper clock by 100 ms beyond the delay so the scheduled retry runs; with a
        // delay of 2000 ms, the clock moves 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay + 100));
        assertEquals(List.of("start", "preRetry", "retry"), events);

        // After a retry, even an error that is not retried at first offers the retry again.
        handler.onErrorOccured(new HttpResponseStatus(404), body);
        assertTrue(handler.isShowing());
    }

    @Test
    public void retryOfALongStartedBuyIsImmediateAndCancelEndsThePurchase() {
        BuyRequestBody body = new BuyRequestBody();
        // This body is never marked as started, so after the positive click the retry runs at the
        // next idle, with no delay.
        handler.onErrorOccured(new HttpResponseStatus(3), body);
        retryDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start", "preRetry", "retry"), events);

        handler.onErrorOccured(new HttpResponseStatus(3), body);
        // The negative button closes the dialog, and the last recorded event is "canceled".
        retryDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(handler.isShowing());
        assertEquals("canceled", events.get(events.size() - 1));
    }
}
