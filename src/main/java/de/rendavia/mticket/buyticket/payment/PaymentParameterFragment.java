/*
 * Screen for one payment method: onCreateView builds its input fields from the payment's layout
 * blocks. It shows Save for an unstored payment, Remove for a stored one, and Set default only
 * when the stored payment allows it and is not yet the default. Each button shows the progress bar
 * and starts a request from BasePaymentFragment, and cleanupRequest hides the bar again. The
 * overridden handlePayment...Info methods react to the answer and call finishWith, which delivers
 * the result and leaves the screen.
 */
package de.rendavia.mticket.buyticket.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentListContainer;
import de.rendavia.mticket.model.payment.PaymentMethodAddRequestBody;
import de.rendavia.mticket.model.payment.PaymentMethodAddResponse;
import de.rendavia.mticket.model.payment.PaymentMethodRemoveResponse;
import de.rendavia.mticket.model.payment.PaymentMethodSetDefaultResponse;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.GeneralFieldHandler;
import de.rendavia.mticket.view.LayoutBlockManager;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiButton;

/**
 * Asks for the parameters of a payment method (its layout blocks) and stores it for the customer;
 * a stored payment can be removed or made the default here. The outcome goes back to the target
 * fragment as RESULT_OK with the action ACTION_ADDED, ACTION_REMOVED or ACTION_SET_DEFAULT and the
 * customer's payments under EXTRA_PAYMENT_LIST, together with the EXTRA_EXTRAS bundle it was given
 * (a purchase's buy data).
 */
public class PaymentParameterFragment extends BasePaymentFragment {

    public static final String ACTION_ADDED = "de.tickeos.mobile.android.payment.added";
    public static final String ACTION_REMOVED = "de.tickeos.mobile.android.payment.removed";
    public static final String ACTION_SET_DEFAULT = "de.tickeos.mobile.android.payment.setdefault";
    public static final String EXTRA_PAYMENT_LIST = "payment.list";

    private static final String ARG_PAYMENT = PaymentParameterFragment.class.getName() + ".PAYMENT";
    private static final String ARG_BUY_BODY = PaymentParameterFragment.class.getName() + ".BUY_BODY";

    private Payment mPayment;
    private FieldHandler mFieldHandler;

    public PaymentParameterFragment() {
    }

    public PaymentParameterFragment(Payment payment, boolean standalone) {
        super(standalone);
        initArguments().putParcelable(ARG_PAYMENT, payment);
    }

    public PaymentParameterFragment(Payment payment, boolean standalone, BuyRequestBody requestBody) {
        this(payment, standalone);
        initArguments().putParcelable(ARG_BUY_BODY, requestBody);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPayment is read here, before onCreateView and setupNavigation use it; without the
        // argument, both would fail on a null payment.
        mPayment = getArguments().getParcelable(ARG_PAYMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eos_ms_fragment_payment_parameter, container, false);
        ViewGroup inflationArea = view.findViewById(R.id.tickeos_payment_inflation_area);
        // The blocks are inflated into the inflation area, and the field handler then works on
        // those blocks to validate them and collect their values.
        LayoutBlockManager blockManager = new LayoutBlockManager(this, inflationArea, false);
        blockManager.addBlocks(mPayment.getLayoutBlocks());
        mFieldHandler = new GeneralFieldHandler(getActivity(), blockManager.getBlocks(), null, null);

        EosUiButton save = view.findViewById(R.id.tickeos_payment_save_button);
        EosUiButton remove = view.findViewById(R.id.tickeos_payment_remove_button);
        EosUiButton setDefault = view.findViewById(R.id.tickeos_payment_default_button);
        save.setVisibility(mPayment.isStored() ? View.GONE : View.VISIBLE);
        remove.setVisibility(mPayment.isStored() ? View.VISIBLE : View.GONE);
        // Example: a stored payment that allows a default and is not the customer's default shows
        // Remove and Set default; an unstored payment shows only Save.
        setDefault.setVisibility(mPayment.isStored() && mPayment.isDefaultSettable()
                && !mPayment.isCustomerDefault() ? View.VISIBLE : View.GONE);
        save.setOnClickListener(v -> savePayment());
        remove.setOnClickListener(v -> {
            updateProgressBar(true, "");
            executePaymentRemoveRequest(mPayment);
        });
        setDefault.setOnClickListener(v -> {
            updateProgressBar(true, "");
            executePaymentSetAsDefaultRequest(mPayment, null);
        });
        return view;
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setHeadline(mPayment.getName());
        getNavigationController().hide();
    }

    @Override
    protected void cleanupRequest() {
        // Runs whenever a request ends, on success or error, so the progress bar shown by each
        // button is hidden again.
        updateProgressBar(false, "");
    }

    private void savePayment() {
        // A field that fails its local check stops the save before any request is sent.
        if (mFieldHandler.hasLocalErrors(true)) {
            return;
        }
        JsonObject values = new JsonObject();
        // Values arrive grouped per block; the loop below flattens them into one field map and
        // ignores top-level entries that are not objects.
        mFieldHandler.putFieldValues(values, true, false);
        HashMap<String, String> fields = new HashMap<>();
        for (Map.Entry<String, JsonElement> block : values.entrySet()) {
            if (block.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> field : block.getValue().getAsJsonObject().entrySet()) {
                    // Primitives are stored as their string value and other JSON as its JSON text;
                    // a key present in two blocks keeps the value of the later block.
                    fields.put(field.getKey(), field.getValue().isJsonPrimitive()
                            ? field.getValue().getAsString() : field.getValue().toString());
                }
            }
        }
        PaymentUtil.fillHiddenFields(mActivity, mPayment, fields);
        updateProgressBar(true, "");
        executePaymentAddRequest(new PaymentMethodAddRequestBody(mPayment.getId(), fields));
    }

    @Override
    public boolean handlePaymentAddInfo(PaymentMethodAddRequestBody body, PaymentMethodAddResponse response) {
        // Field errors from the backend are shown on the form and the screen stays open; false
        // reports that nothing was started.
        if (response.hasErrors()) {
            mFieldHandler.setErrors(response.getErrors());
            return false;
        }
        // When the base class has opened a web step, this screen does not finish here.
        if (super.handlePaymentAddInfo(body, response)) {
            return true;
        }
        // The new stored payment becomes the cart's payment, so a purchase goes on with it.
        for (Payment payment : response.getPaymentList()) {
            // Only the stored payment whose id matches the one sent is taken; if none matches, the
            // cart keeps its earlier payment.
            if (payment.isStored() && payment.getId().equals(body.getPaymentId())) {
                getCartContextProvider().getCartContext().setPayment(payment);
            }
        }
        finishWith(ACTION_ADDED, response.getPaymentList());
        return true;
    }

    @Override
    public void handlePaymentRemoveInfo(PaymentMethodRemoveResponse response) {
        // The base method runs first, so the cart drops a removed payment before the list is
        // returned.
        super.handlePaymentRemoveInfo(response);
        finishWith(ACTION_REMOVED, response.getPaymentList());
    }

    @Override
    public void handlePaymentSetDefaultInfo(PaymentMethodSetDefaultResponse response, DefaultPaymentCallback callback) {
        // This screen's button passes a null callback, so the base method notifies nobody and the
        // result intent carries the new list.
        super.handlePaymentSetDefaultInfo(response, callback);
        finishWith(ACTION_SET_DEFAULT, response.getPaymentList());
    }

    private void finishWith(String action, List<Payment> payments) {
        Intent result = new Intent(action);
        // The list is wrapped in PaymentListContainer so it travels as one extra.
        result.putExtra(EXTRA_PAYMENT_LIST, new PaymentListContainer(payments));
        // EXTRA_EXTRAS is passed through only when the caller put it in the arguments.
        if (getArguments().containsKey(EXTRA_EXTRAS)) {
            result.putExtra(EXTRA_EXTRAS, (Bundle) getArguments().getParcelable(EXTRA_EXTRAS));
        }
        // The result is delivered first, then the screen pops, so the target has the result when
        // this screen leaves.
        deliverResult(Activity.RESULT_OK, result);
        popBackStackOrFinishActivity();
    }
}
