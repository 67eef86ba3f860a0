/*
 * Lets the user get a receipt for one purchase, either sent to an email address or downloaded as a
 * PDF. onCreate loads the purchase's ticket meta from the database, and the continue button either
 * checks the email and sends a request carrying it, or checks the storage permission and sends a
 * request without one. In the first receipt of a successful response, a message is shown, and a
 * URL becomes a DownloadManager request; then the stored htaccess credentials for that URL are
 * loaded by a background task. When they arrive, onHtaccessStorageListLoaded adds the auth and
 * language headers, enqueues the download and leaves the screen. mRequest and mParsedUrl carry
 * state between these steps, so the header helpers only work after handleReceiptResponse has set
 * mRequest.
 */
package de.rendavia.mticket.fragment.receipt;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.HtaccessStorageListDBTask;
import de.rendavia.mticket.HtaccessStorageListLoadedCallback;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PermissionUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.helper.WindowFlagManagerUtil;
import de.rendavia.mticket.model.manifest.SimpleHtaccessStorageEntry;
import de.rendavia.mticket.model.receipt.Receipt;
import de.rendavia.mticket.model.receipt.ReceiptRequestBody;
import de.rendavia.mticket.model.receipt.ReceiptResponseBody;
import de.rendavia.mticket.model.receipt.Ticket;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.receipt.ReceiptRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.Tracking;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiTextInput;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ReceiptFragment extends BaseFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, HtaccessStorageListLoadedCallback {

    /**
     * Used as the log tag and as the name the receipt request is executed under.
     */
    public static final String TAG = "ReceiptFragment";
    public static final String FILE_SUFFIX_PDF = ".pdf";
    public static final String ARG_PURCHASE_ID = ReceiptFragment.class.getName() + ".PURCHASE_ID";
    /**
     * onRequestPermissionsResult matches on this code to know the answer belongs to the storage
     * request.
     */
    private static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 24;

    /**
     * Built in handleReceiptResponse and finished in onHtaccessStorageListLoaded; it is null until
     * a response with a URL arrives.
     */
    private DownloadManager.Request mRequest;
    private EosUiTextInput mEmailInput;
    private RadioGroup mRadioGroup;
    private EosUiButton continueButton;
    /**
     * Passed to the credential lookup; if a URL fails to parse, it keeps its earlier value, which
     * is null on the first response.
     */
    private URL mParsedUrl = null;
    private BaseTicketMeta mMeta;
    /**
     * Kept so a running lookup can be cancelled on a new lookup and in onDestroy.
     */
    private AsyncTask<?, ?, ?> mHtaccessStorageListDBTask;

    /**
     * onCreate reads the purchase id from the arguments, so a fragment made this way needs
     * arguments holding ARG_PURCHASE_ID before it is created.
     */
    public ReceiptFragment() {
    }

    /**
     * The id goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public ReceiptFragment(@NonNull String purchaseId) {
        Bundle args = new Bundle();
        args.putString(ARG_PURCHASE_ID, purchaseId);
        setArguments(args);
    }

    /**
     * When the permission is missing, nothing is sent here; the system's answer comes back through
     * onRequestPermissionsResult with the same request code.
     */
    private void checkStoragePermission() {
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE)) {
            sendDownloadRequest();

        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }

    @NonNull
    protected static String getAppLanguage(final Context context) {
        // Falls back to "en" when no customer language has been stored.
        return SharedPrefs.readString(context, MobileShopPrefKey.CUSTOMER_LANGUAGE, "en");
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    private void loadHtaccessStorageListFromDB() {
        // An earlier lookup still running is cancelled, so the field always refers to the newest
        // task and onDestroy can cancel it.
        if (null != mHtaccessStorageListDBTask) {
            mHtaccessStorageListDBTask.cancel(true);
        }
        // A detached fragment has no context; then no lookup starts, so nothing is downloaded and
        // the screen stays open.
        if (getContext() != null) {
            // The application context is handed to the task, and the result comes back to this
            // fragment through onHtaccessStorageListLoaded.
            mHtaccessStorageListDBTask = new HtaccessStorageListDBTask(this, getContext().getApplicationContext(), mParsedUrl).execute();
        }
    }

    private void sendDownloadRequest() {
        // The body has no email address; sendRequest adds the ticket before it is sent.
        ReceiptRequestBody body = new ReceiptRequestBody();
        sendRequest(body);
    }

    private void sendMailRequest() {
        String mail = mEmailInput.getText().toString();
        // An empty field shows a required-field error and nothing is sent; text made only of
        // spaces still passes this check.
        if (mail.isEmpty()) {
            mEmailInput.setError(getString(R.string.eos_ms_field_required));
            return;
        }

        ReceiptRequestBody body = new ReceiptRequestBody(mail);
        sendRequest(body);

    }

    private void sendRequest(final ReceiptRequestBody body) {
        // The request always names exactly one ticket, built from the mMeta that onCreate loaded.
        body.setTickets(new Ticket[]{
                new Ticket(mMeta.getPurchaseId(), mMeta.getCustomerCode())
        });

        // Touches are blocked and the button shows loading so a second request can't start;
        // doCleanup below undoes both.
        WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());
        continueButton.setLoading(true);

        ReceiptRequest request = new ReceiptRequest(getActivity(), body);
        RequestResultCallback<ReceiptResponseBody> callback = new RequestResultCallback<ReceiptResponseBody>() {
            @Override
            public void onSuccess(ReceiptResponseBody data) {
                // The response is handed on to handleReceiptResponse.
                handleReceiptResponse(data);
            }

            @Override
            public void onError(HttpResponseStatus responseStatus) {
            }
        };

        new RequestHandler<ReceiptResponseBody>(callback) {
            @Override
            protected void doCleanup() {
                continueButton.setLoading(false);
                WindowFlagManagerUtil.clearWindowFlagsNotTouchable(ReceiptFragment.this.getActivity());
            }
        }.executeWithName(request, TAG);
    }

    /**
     * The value is "Basic " plus the Base64 of "user:password", e.g. "a:b" gives "Basic YTpi";
     * NO_WRAP keeps a line break out of the header. mRequest must already be set.
     */
    protected void addBasicAuthenticationHeader(final String authenticationToken) {
        final String encoded = Base64.encodeToString(authenticationToken.getBytes(), Base64.NO_WRAP);
        mRequest.addRequestHeader("Authorization", "Basic " + encoded);
    }

    protected void addLanguageHeader() {
        // Sends the stored customer language, or "en" when none has been stored.
        mRequest.addRequestHeader("Accept-Language", getAppLanguage(getContext()));
    }

    protected void handleReceiptResponse(@NonNull final ReceiptResponseBody data) {
        List<Receipt> receipts = data.getReceipts();
        // With no receipts, a generic error dialog is shown and tracked, and the screen stays open
        // so the user can try again.
        if (receipts.isEmpty()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.eos_ms_error)
                    .setMessage(R.string.eos_ms_error_unknown_error_occured)
                    .setNegativeButton(R.string.eos_ms_dialog_set, null)
                    .show();
            Tracking.getTracker().trackErrorEvent("global", getString(R.string.eos_ms_error_unknown_error_occured));
            return;
        }
        // Only the first receipt is used; any further ones are ignored.
        Receipt receipt = receipts.get(0);
        String message = receipt.getMessage();
        String url = receipt.getUrl();

        // The message dialog is independent of the URL, so a response can both show a message and
        // start a download.
        if (message != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.eos_ms_dialog_set, null)
                    .show();
        }

        // With a URL the screen stays open until the credential lookup finishes and the download
        // is enqueued; without one it is left right away.
        if (url != null) {
            mRequest = new DownloadManager.Request(Uri.parse(url));
            try {
                // The parsed URL is only used for the credential lookup; a malformed URL is logged
                // and the download request still goes ahead.
                mParsedUrl = new URL(url);
            } catch (MalformedURLException e) {
                LogCat.stackTrace(TAG, e);
            }
            loadHtaccessStorageListFromDB();
        } else {
            popBackStackOrFinishActivity();
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The email field is shown only while the email option is checked.
        mEmailInput.setVisibility(checkedId == R.id.radio_button_email ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onClick(View v) {

        // Clear focus before performing the request
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            getActivity().getCurrentFocus().clearFocus();
        }

        final int id = v.getId();
        if (id == R.id.btn_continue) {
            // Any other selection, including none at all, takes the download path.
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_button_email) {
                sendMailRequest();
            } else {
                checkStoragePermission();
            }
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMeta is loaded from the database by this id; sendRequest and the file name later read
        // its purchase id and customer code.
        String purchaseId = getArguments().getString(ARG_PURCHASE_ID);

        final TicketMetaPeer peer = new TicketMetaPeer(DatabaseProvider.getInstance(getActivity()));
        mMeta = peer.getTicketById(purchaseId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getNavigationController().hide();
        getNavigationController().setHeadline(R.string.eos_ms_tickeos_request_receipt_title);

        View view = inflater.inflate(R.layout.eos_ms_tickeos_fragment_receipt, container, false);

        mRadioGroup = view.findViewById(R.id.radio_button_group);
        mRadioGroup.setOnCheckedChangeListener(this);

        mEmailInput = view.findViewById(R.id.email_text_input);
        continueButton = view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(this);
        // For sessions with the AUTHORIZATION auth type, the email field is prefilled with the
        // username; if there is no username, the field is left empty.
        if (MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.AUTHORIZATION) {
            try {
                mEmailInput.setText(MobileShopSession.getUsername(mActivity));
            } catch (NoUsernameException e) {
                // Ignore
            }
        }
        return view;
    }

    @Override
    public void onHtaccessStorageListLoaded(@NonNull List<SimpleHtaccessStorageEntry> simpleHtaccessStorageList) {

        // Only the first stored entry is used; with none, the download gets no Authorization
        // header.
        if (!simpleHtaccessStorageList.isEmpty()) {
            SimpleHtaccessStorageEntry simpleHtaccessStorageEntry = simpleHtaccessStorageList.get(0);
            addBasicAuthenticationHeader(simpleHtaccessStorageEntry.getUsername() + ":" + simpleHtaccessStorageEntry.getPassword());
        }
        addLanguageHeader();

        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // The title's spaces become hyphens and "Shop" is removed from the purchase id; e.g. a
        // title "My Receipt" and id "Shop42" give "My-Receipt42.pdf".
        String filename = getText(R.string.eos_ms_tickeos_receipt_notification_title).toString().replace(" ", "-");
        filename += mMeta.getPurchaseId().replace("Shop", "") + FILE_SUFFIX_PDF;

        mRequest.setTitle(filename);
        mRequest.setMimeType("application/pdf");
        // The notification shows while the download runs and stays after it completes.
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the public Downloads directory, which is why the write-storage
        // permission is checked before the request.
        mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        // Without the download service nothing is enqueued, but the screen is still left.
        if (manager != null) {
            manager.enqueue(mRequest);
        }
        popBackStackOrFinishActivity();

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE) {

            // An empty result, as when the dialog is dismissed, or a denial sends nothing; the
            // user stays on the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendDownloadRequest();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view on each resume; it casts the context to Activity.
        Tracking.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.eos_ms_tickeos_tracking_view_receipt));
    }

    @Override
    public void onDestroy() {
        // Cancels any running credential lookup and drops the reference before the fragment goes
        // away.
        if (null != mHtaccessStorageListDBTask) {
            mHtaccessStorageListDBTask.cancel(true);
            mHtaccessStorageListDBTask = null;
        }
        super.onDestroy();
    }
}
