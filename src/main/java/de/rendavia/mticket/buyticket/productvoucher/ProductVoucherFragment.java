/*
 * Lets the user type or scan a voucher code, prices the cart with that voucher on the server, and
 * then opens the product page or the cart summary depending on what the voucher covers. The
 * continue button calls executeCartPriceRequest. It builds a request body from the global cart
 * body through ParcelUtils.copy and adds the voucher. handleCartPriceResponse stores that body and
 * the response in the global cart context only when the response has no summary errors, then
 * checkAndRedeemVoucher picks the next screen. A scanned code takes a longer path:
 * onActivityResult saves the link in shared preferences, onStart reads it into the input through
 * handleVoucherUri, and onStop removes it.
 */
package de.rendavia.mticket.buyticket.productvoucher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.barcodescanner.BarcodeScannerFragment;
import de.rendavia.mticket.buyticket.product.ProductDialogClickListener;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ViewClickDispatcher;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ParcelUtils;
import de.rendavia.mticket.common.UriHelper;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.helper.WindowFlagManagerUtil;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.cartprice.Voucher;
import de.rendavia.mticket.model.cartprice.VoucherProduct;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.peer.product.ProductPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.ticketkauf.helper.ErrorOccurredListener;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiSearchField;
import eos.uptrade.ui_components.EosUiText;

import java.util.ArrayList;
import java.util.List;

public class ProductVoucherFragment extends BaseCartFragment implements View.OnClickListener, ErrorOccurredListener {

    public static final String TAG = "ProductVoucherFragment";

    private static final int CAMERA_PERMISSION_REQ_CODE = 250;
    /**
     * Request code the scanner is registered with as target fragment. onActivityResult treats only
     * results carrying this code as scan results.
     */
    private static int REQUEST_BARCODE_SCANNER = 30;

    private View mRootView;
    /**
     * Handler of the latest cart price request. doCleanup compares against it, so only the latest
     * request resets the loading state.
     */
    private RequestHandler<CartPriceResponse> mCartRequest;
    /**
     * Code last submitted or taken from a scanned link. handleCartPriceResponse searches the
     * response's vouchers for exactly this string.
     */
    private String mVoucherCode;
    private EosUiSearchField voucherInput;
    private EosUiButton continueButton;
    /**
     * Body sent with the voucher added. It becomes the global cart body only after an error-free
     * response.
     */
    private CartPriceRequestBody mTempRequestBody;

    /**
     * A link whose host matches the active backend only fills the input field, and the user still
     * has to press continue to price it. Any other link shows an error dialog and tracks the same
     * message.
     */
    private void handleVoucherUri(final Uri voucherUri) {
        if (UriHelper.isBackendMatchingUriHost(voucherUri, BackendManager.getActiveBackend().getHost())) {
            mVoucherCode = UriHelper.getVoucherCodeID(voucherUri);
            voucherInput.setText(mVoucherCode);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.eos_ms_error));
            String message = getString(R.string.eos_ms_tickeos_barcode_contains_no_voucher);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.eos_ms_dialog_set, null);
            builder.setCancelable(true);
            builder.create().show();
            Tracking.getTracker().trackErrorEvent("global", message);
        }
    }

    /**
     * Locks the screen, sends the cart with the entered voucher, and leaves the result to the
     * callback. onError shows the server message at the input, and onSuccess goes on to
     * handleCartPriceResponse.
     */
    private void executeCartPriceRequest(String enteredVoucherCode, @NonNull Context context) {
        mVoucherCode = enteredVoucherCode;
        CartPriceRequestBody body = getGlobalCartContext().getCartPriceRequestBody();
        mTempRequestBody = ParcelUtils.copy(Parcel.obtain(), body, CartPriceRequestBody.class.getClassLoader());
        // A null body is thrown as an error before any UI state is changed, so nothing is left
        // locked.
        if (mTempRequestBody == null) {
            throw new IllegalStateException("body == null");
        }

        // The window stays untouchable and the button stays loading until doCleanup,
        // handleCartPriceResponse or onErrorOccurred resets both.
        WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());
        continueButton.setLoading(true);
        mTempRequestBody.getCart().addVoucher(new Voucher(enteredVoucherCode));
        // Flags become 1 for a registered and authenticated session, 2 for an anonymous auth type,
        // and 0 otherwise. The two bits are never set together here.
        int flags = 0;
        if (MobileShopSession.isRegisteredAndAuthenticated(context)) {
            flags |= 1;
        } else if (MobileShopSession.getAuthType(context) == MobileShopAuthType.ANONYMOUS) {
            flags |= 2;
        }

        CartPriceRequest request = CartPriceRequest.getInstance(getActivity(), mTempRequestBody, flags);
        mCartRequest = new RequestHandler<CartPriceResponse>(new RequestResultCallback<CartPriceResponse>() {
            @Override
            public void onError(HttpResponseStatus status) {
                // Shows the server message when there is one. Otherwise null is passed, which
                // clears nothing but still reaches the tracker.
                showErrorAtInput(status.getServerMessage() != null ? status.getServerMessage().toString() : null);
            }

            @Override
            public void onSuccess(CartPriceResponse object) {
                handleCartPriceResponse(object);
            }
        }) {
            @Override
            protected void doCleanup() {
                // If a newer request has already replaced mCartRequest, an older handler finishing
                // late leaves the field and the loading state alone, because they now belong to
                // the newer request.
                if (mCartRequest == this) {
                    mCartRequest = null;
                    continueButton.setLoading(false);
                    WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
                }

                super.doCleanup();
            }
        }.executeWithName(request, TAG);
    }

    /**
     * Handles a successful HTTP response, which can still carry voucher errors in the cart
     * summary.
     */
    private void handleCartPriceResponse(CartPriceResponse cartResponse) {
        continueButton.setLoading(false);
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
        // The voucher counts as rejected when the error list is non-null and non-empty. With
        // exactly one error its own message is shown; with two or more the generic voucher error
        // text is shown instead.
        if (cartResponse.getCart().getSummary().getErrors() != null && !cartResponse.getCart().getSummary().getErrors().isEmpty()) {
            //voucher redemption failed
            LogCat.e(TAG, "handleCartPriceResponse cartResponse.getCart().getSummary().getErrors() != null");
            List<ValidationError> validationError = cartResponse.getCart().getSummary().getErrors();
            String errorText = getString(R.string.eos_ms_text_product_voucher_dialog_error_message);
            if(validationError.size() == 1) {
                errorText = validationError.get(0).getErrorMessage();
            }
            showErrorAtInput(errorText);
        } else {
            // The body and response are committed only on this branch, so a rejected voucher
            // leaves the global cart as it was.
            getGlobalCartContext().setCartPriceRequestBody(mTempRequestBody);
            getGlobalCartContext().setCartPriceResponse(cartResponse, getContext());
            getGlobalCartContext().setAuthType(MobileShopSession.getAuthType(getContext()));

            // With exactly one payment method it is preselected. With none or several, the payment
            // is not touched.
            if (cartResponse.getPaymentMethods().size() == 1) {
                Payment payment = (Payment) cartResponse.getPaymentMethods().get(0);
                getGlobalCartContext().setPayment(payment);
            }

            // The voucher must come back in the priced cart under the code that was sent.
            // Otherwise the generic error is shown and no screen change follows.
            Voucher voucher = findVoucherByCode(cartResponse.getCart().getVouchers(), mVoucherCode);
            if (voucher != null) {
                checkAndRedeemVoucher(voucher);
            } else {
                showErrorAtInput(getResources().getString(R.string.eos_ms_text_product_voucher_dialog_error_message));
            }
        }
    }

    /**
     * A voucher without products gets a dialog. Otherwise its products are narrowed to those found
     * in the local product database, and the count decides the next step: zero shows an error, one
     * opens that product or the summary, and more offers a chooser.
     */
    private void checkAndRedeemVoucher(Voucher voucher) {
        List<VoucherProduct> voucherProductsList = voucher.getProducts();
        if (voucherProductsList.isEmpty()) {
            // Show Error dialog if there is no product included in voucher
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.eos_ms_text_no_product_voucher_dialog_title));
            builder.setCancelable(true);
            builder.setMessage(getString(R.string.eos_ms_text_no_product_voucher_dialog_message));
            builder.setPositiveButton("OK",
                    new ProductDialogClickListener(ProductVoucherFragment.this, 1));
            builder.create().show();

        } else {
            ArrayList<VoucherProduct> availableVoucherProducts = new ArrayList<>(voucherProductsList.size());
            for (VoucherProduct voucherProduct : voucherProductsList) {
                if (checkProductIsAvailable(voucherProduct)) {
                    availableVoucherProducts.add(voucherProduct);
                }
            }

            // After this error the size checks below match neither branch, so the user stays on
            // this screen.
            if (availableVoucherProducts.isEmpty()) {
                String message = getString(R.string.eos_ms_text_product_voucher_product_not_found_error_message);
                showErrorAtInput(message);
            }

            // One usable product: if the cart already holds it, go to the summary; otherwise open
            // its product page.
            if (availableVoucherProducts.size() == 1) {
                VoucherProduct voucherProduct = availableVoucherProducts.get(0);
                if (isProductAlreadyInCart(voucherProduct)) {
                    jumpToSummaryFragment();
                } else {
                    ProductIdentifier productIdentifier = voucherProduct.getProductIdentifier();
                    jumpToProductFragment(productIdentifier);
                }


            } else if (availableVoucherProducts.size() > 1) {

                // check if any of the voucher products is already in the cart
                for (VoucherProduct voucherProduct : voucherProductsList) {
                    // This scan covers all voucher products, including those missing locally. The
                    // first one found in the cart sends the user to the summary and skips the
                    // chooser.
                    if (isProductAlreadyInCart(voucherProduct)) {
                        jumpToSummaryFragment();

                        // return as soon as first of the products is found
                        return;
                    }
                }

                // Names are built in the order of availableVoucherProducts, so the index the
                // dialog reports maps straight back into that list in selectVoucherProduct.
                List<String> productNames = getNamesOfVoucherProducts(availableVoucherProducts);

                // Create the ArrayAdapter as the view source where voucher products come from
                ArrayAdapter adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, productNames);

                // Destroy and confirm the dialog when a voucher product is selected from the views
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.eos_ms_text_product_voucher_dialog_choose_product_title));
                builder.setCancelable(true);
                // Row 0 starts checked. A tap on any row reaches selectVoucherProduct through
                // ProductVoucherClickListener case 0 with the tapped index.
                builder.setSingleChoiceItems(adapter, 0,
                        new ProductVoucherClickListener(ProductVoucherFragment.this, availableVoucherProducts, 0));
                builder.create().show();
            }
        }
    }

    /**
     * When called from checkAndRedeemVoucher, every product has passed checkProductIsAvailable, so
     * each lookup here finds a product.
     */
    private List<String> getNamesOfVoucherProducts(List<VoucherProduct> voucherProductsList) {

        List<String> productsName = new ArrayList<>();
        ProductPeer productPeer = new ProductPeer(DatabaseProvider.getInstance(getContext()));
        for (VoucherProduct voucherProduct : voucherProductsList) {
            productsName.add(productPeer.getProductByIdentifier(voucherProduct.getProductIdentifier()).getTicketName());
        }
        return productsName;
    }

    /**
     * Matches on product identifier with equals, one cart product at a time, and stops at the
     * first hit.
     */
    private boolean isProductAlreadyInCart(VoucherProduct voucherProduct) {
        for (CartProduct voucherCartProduct : getCartContextProvider().getCartContext().getCartPriceRequestBody().getCart().getProducts()) {
            if (voucherCartProduct.getProductIdentifier().equals(voucherProduct.getProductIdentifier())) {
                return true;
            }
        }
        return false;
    }

    private void jumpToSummaryFragment() {
        showSummaryFragment();
    }

    /**
     * A product counts as available when the local product database returns a product for its
     * identifier.
     */
    private boolean checkProductIsAvailable(VoucherProduct voucherProduct) {
        ProductPeer productPeer = new ProductPeer(DatabaseProvider.getInstance(getContext()));
        return productPeer.getProductByIdentifier(voucherProduct.getProductIdentifier()) != null;
    }

    /**
     * Shows the message as the input field's error and also tracks it as a global error event.
     */
    private void showErrorAtInput(String message) {
        voucherInput.setError(message);
        Tracking.getTracker().trackErrorEvent("global", message);
    }

    /**
     * Pops the back stack, then pushes the product page under the tag "ProductFragment", with
     * origin "direct" in its arguments.
     */
    private void jumpToProductFragment(ProductIdentifier productIdentifier) {
        BaseFragment fragment = new ProductFragment(productIdentifier, null);
        Bundle args = fragment.initArguments();
        args.putString("origin", "direct");
        mActivity.getEosFragmentManager().popBackStack();
        mActivity.getEosFragmentManager().performFragmentTransaction(fragment, true, "ProductFragment");
    }

    /**
     * Returns null for a null or empty list or a null code. Matching uses String.equals, so it is
     * exact and case-sensitive: "AB12" does not match "ab12".
     */
    private Voucher findVoucherByCode(List<Voucher> vouchers, String code) {
        if (vouchers == null || vouchers.isEmpty() || code == null) {
            return null;
        }

        for (Voucher voucher : vouchers) {
            if (code.equals(voucher.getCode())) {
                return voucher;
            }
        }

        return null;
    }

    /**
     * OK button of the no-products dialog: dismisses it, then leaves this screen through
     * popBackStackOrFinishActivity.
     */
    private void confirmNoProductDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        voucherInput.requestFocus();
        popBackStackOrFinishActivity();
    }

    /**
     * which is the tapped row, an index into the same list the names were built from.
     */
    private void selectVoucherProduct(List voucherProducts, DialogInterface dialog, int which) {
        jumpToProductFragment(((VoucherProduct) voucherProducts.get(which)).getProductIdentifier());
        dialog.dismiss();
        voucherInput.requestFocus();
    }

    /**
     * The view is not used; every scan tap goes through the camera permission check.
     */
    private void scanVoucherCode(View view) {
        checkCameraPermissionBeforeBarcodeScan();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root view is kept across view recreation, so views are looked up and listeners
        // attached only on the first call.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.eos_ms_fragment_product_voucher, container, false);
            EosUiText description = mRootView.findViewById(R.id.description);
            voucherInput = mRootView.findViewById(R.id.tickeos_product_voucher_input);
            continueButton = mRootView.findViewById(R.id.continue_button);

            // If the backend supports QR scanning, the end icon becomes a camera that opens the
            // scanner. Otherwise an empty icon is shown together with the text for the no-QR case.
            if (BackendManager.getActiveBackend().hasFeatureProductVoucherQRCodeScan()) {
                description.setText(R.string.eos_ms_text_product_voucher_with_qr);
                voucherInput.setIconSearch(getResources().getDrawable(R.drawable.eos_ui_ic_camera));
                voucherInput.setEndIconOnClickListener(new ViewClickDispatcher(ProductVoucherFragment.this, 1));
            } else {
                voucherInput.setIconSearch(getResources().getDrawable(R.drawable.eos_ms_empty));
                description.setText(R.string.eos_ms_text_product_voucher_without_qr);
            }

            continueButton.setOnClickListener(this);
        }

        return mRootView;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermissionBeforeBarcodeScan() {
        // A missing context counts as no permission, which leads to a permission request.
        boolean hasPermission = getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            startBarcodeScannerFragment();
        }else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQ_CODE);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the view is torn down, so it does not stay open over the next
        // screen.
        EosViewUtils.hideKeyboard(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.eos_ms_product_voucher, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onErrorOccurred(HttpResponseStatus status) {
        // Resets the same loading state as doCleanup before the shared error handling runs.
        continueButton.setLoading(false);
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
        super.onError(status);
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is handled. Input is trimmed, so " AB12 " is sent as "AB12".
        if (v.getId() == R.id.continue_button) {
            executeCartPriceRequest(voucherInput.getText().toString().trim(), v.getContext());
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The screen opens without login. The session state only affects the flags in
        // executeCartPriceRequest.
        return false;
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().hide();
        getNavigationController().setHeadline(R.string.eos_ms_headline_product_voucher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or missing data is ignored. A good result is only stored here and is
        // applied when onStart reads it back.
        if (requestCode == REQUEST_BARCODE_SCANNER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri resultUri = Uri.parse(data.getStringExtra(BarcodeScannerFragment.KEY_SCAN_RESULT));
                SharedPrefs.saveString(getContext(), MobileShopPrefKey.VOUCHER_LINK_URI, resultUri.toString());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startBarcodeScannerFragment() {
        LogCat.v(TAG, "startBarcodeScannerFragment requestCode= " + REQUEST_BARCODE_SCANNER);
        Fragment fragment = new BarcodeScannerFragment();
        fragment.setTargetFragment(this, REQUEST_BARCODE_SCANNER);
        startFragment(fragment, BarcodeScannerFragment.TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQ_CODE) {
            // Only the first grant result is checked. A denial does nothing, so the scanner simply
            // does not open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBarcodeScannerFragment();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Null means no link is pending, and the input is left unchanged.
        String barcodeUriString = SharedPrefs.readString(getContext(), MobileShopPrefKey.VOUCHER_LINK_URI, null);
        if (barcodeUriString != null) {
            Uri barcodeUri = Uri.parse(barcodeUriString);
            handleVoucherUri(barcodeUri);
        }
    }

    @Override
    public void onStop() {
        // Removing the link on stop keeps the same link from being applied again on a later start.
        SharedPrefs.removeValue(getContext(), MobileShopPrefKey.VOUCHER_LINK_URI);
        super.onStop();
    }

    // Entry points used by the shared click listener classes
    public static void dispatchScanClick(ProductVoucherFragment fragment, View view) {
        fragment.scanVoucherCode(view);
    }

    public static void dispatchNoProductDialogClick(ProductVoucherFragment fragment, DialogInterface dialog, int which) {
        fragment.confirmNoProductDialog(dialog, which);
    }

    /**
     * which is passed on unchanged as the tapped row index.
     */
    public static void onVoucherProductSelected(ProductVoucherFragment fragment, List voucherProducts, DialogInterface dialog, int which) {
        fragment.selectVoucherProduct(voucherProducts, dialog, which);
    }

}
