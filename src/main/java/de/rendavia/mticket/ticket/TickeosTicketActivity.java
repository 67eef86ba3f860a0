/*
 * Shows one purchased ticket full screen and follows its state over time. On creation it builds a
 * presenter from the intent's purchase ID; the presenter loads the ticket and calls back into this
 * activity through the TicketView methods. setTemplate picks the layout and toolbar and arms a
 * timer, and updateTicketTemplate fills the header and pager. The timer fires just after the
 * current ticket state ends and forces a template update, or closes the screen once the template
 * has expired. Window focus and lifecycle callbacks cancel and re-arm this timer, and they switch
 * screen brightness between full and the user's setting.
 */
package de.rendavia.mticket.ticket;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.crypto.SymmetricKeyDecryption;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.helper.ResourceUtils;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.BaseTicketTemplate;
import de.rendavia.mticket.model.ticket.TicketHeader;
import de.rendavia.mticket.model.ticket.TicketHeader2;
import de.rendavia.mticket.model.ticket.TicketTemplateDynamicColor;
import de.rendavia.mticket.model.ticket.action.TicketAction;
import de.rendavia.mticket.model.ticket.ticketstate.TicketState;
import de.rendavia.mticket.network.HttpUtils;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.ticket.header.TicketHeader2Factory;
import de.rendavia.mticket.ticket.header.TicketHeaderView;
import de.rendavia.mticket.ticket.pager.TicketPager;
import de.rendavia.mticket.xixo.XiXoAccessor;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TickeosTicketActivity extends AppCompatActivity implements View.OnClickListener,
        TicketView {

    /**
     * Intent extra holding a regular purchase ID; it takes precedence over BESTPRICE_TICKET_ID
     * when both are present.
     */
    public static final String TICKET_ID = "ticket";
    public static final String BESTPRICE_TICKET_ID = "bestpriceTicket";

    private static final String TAG = "TickeosTicketActivity";

    /**
     * Moment just after the current ticket state ends, as set by initTimer; onStart compares it
     * with the current time to catch a change that happened while the activity was stopped.
     */
    private Date mNextChangeDate;
    /**
     * Created lazily by initTimer and dropped when the window loses focus, so a new one is made
     * when focus returns.
     */
    private Handler mHandler;
    private Runnable mTemplateUpdateRunnable;
    private TicketPresenter mTicketPresenter;

    // UI Components
    @Nullable
    private EosUiButton mActivationButton;
    private ViewGroup mHeader;
    private ViewGroup mNavigationContainer;
    private TicketPager mPager;

    /**
     * Opens the product screen for a rebuy, tagged "rebuy_ticket", and closes this ticket screen.
     */
    private void buyAgain(TicketAction action) {
        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        builder.privShowProduct(action, "rebuy_ticket");
        startMTicketAction(builder);
    }

    /**
     * Prefers TICKET_ID over BESTPRICE_TICKET_ID; a best-price ID goes to the XiXo presenter
     * factory. With no extras, or with neither key set, it throws instead of returning.
     */
    private @Nullable TicketPresenter createTicketPresenter() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String purchaseId = extras.getString(TICKET_ID);
            String bestpricePurchaseId = extras.getString(BESTPRICE_TICKET_ID);

            if (purchaseId != null) {
                return new TickeosTicketPresenter(this, getApplicationContext(), purchaseId);
            } else if (bestpricePurchaseId != null) {
                return XiXoAccessor.INSTANCE.createTicketPresenter(this, this, bestpricePurchaseId);
            }
        }
        throw new RuntimeException("No ticket_id found. You have to provide this argument here.");
    }

    /**
     * Returns the color for the current calendar week from the cached template color file, or null
     * when the file is missing, its content cannot be read, or no entry matches.
     */
    private String getDynamicColor() {
        String dynamicColor = null;
        InputStream in = null;
        try {
            in = new FileInputStream(TicketSyncService.getTicketTemplateColorFile(this));
        } catch (FileNotFoundException e) {
            // no cached colors
        }
        if (in == null) {
            return null;
        }

        // The whole stream is read into memory before decryption. The stream is closed on every
        // path below.
        String dynamicColorContent = null;
        try {
            // The file holds encrypted, gzipped JSON: the bytes are decrypted with the AES key and
            // then unzipped into text.
            byte[] decrypted = SymmetricKeyDecryption.decrypt(HttpUtils.convertInputStreamToByteArray(in),
                    SymmetricKeyDecryption.getAESKey());
            dynamicColorContent = SymmetricKeyDecryption.gunzip(decrypted);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final Type typeList = new TypeToken<ArrayList<TicketTemplateDynamicColor>>() {
        }.getType();
        // If decryption failed, the content is still null and Gson returns null, so the loop below
        // is skipped.
        List<TicketTemplateDynamicColor> dynamicColorList =
                GsonUtils.getGson().fromJson(dynamicColorContent, typeList);

        // Week numbers come from a German-locale calendar with Monday as the first day, based on
        // the service's real time rather than the device clock.
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTimeInMillis(ServiceUtils.getRealTime());
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int year = cal.get(Calendar.YEAR);
        int week = cal.get(Calendar.WEEK_OF_YEAR);

        if (dynamicColorList != null) {
            for (TicketTemplateDynamicColor obj : dynamicColorList) {
                if (obj.getYear() == year && obj.getWeek() == week) {
                    dynamicColor = obj.getColor();
                    break;
                }
            }
        }
        return dynamicColor;
    }

    /**
     * Schedules a single callback for when the ticket's state next changes. Nothing is scheduled
     * for an expired template, a state without an end, or an end that has already passed.
     */
    private void initTimer(@NonNull final BaseTicketMeta meta, @NonNull final BaseTicketTemplate template) {
        if (meta.isTemplateExpired()) {
            return;
        }
        TicketState state = meta.getTicketState(this, template.getContent().getHeader().getWarnTime());

        if (state.getEnd() == null) {
            return;
        }

        // 500 ms is added so the callback runs after the boundary. Example: state end 12:00:00.000
        // with real time 11:59:58.000 gives a delay of 2500 ms.
        mNextChangeDate = new Date(state.getEnd().getTime() + 500);
        long diff = mNextChangeDate.getTime() - ServiceUtils.getRealTime();

        if (diff > 0) {
            if (mHandler == null) {
                mHandler = new Handler();
            }
            // Removes any earlier pending callback so that only one timer is ever active per
            // handler.
            if (mTemplateUpdateRunnable != null) {
                mHandler.removeCallbacks(mTemplateUpdateRunnable);
            }

            mTemplateUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    // When it fires, an expired template closes the screen; otherwise the template
                    // is updated and the timer is re-armed for the next state end.
                    if (meta.isTemplateExpired()) {
                        if (mHandler != null) {
                            mHandler.removeCallbacks(this);
                        }
                        finish();
                    } else {
                        mTicketPresenter.tryUpdateTicketTemplate(); // force update
                        initTimer(meta, template);
                    }
                }
            };

            mHandler.postDelayed(mTemplateUpdateRunnable, diff);
        }
    }

    /**
     * Both dialog handlers ignore their arguments and just close the activity.
     */
    private void finishAfterExpiredDialog(DialogInterface dialog, int whichButton) {
        finish();
    }

    private void finishAfterSignatureDialog(DialogInterface dialog, int whichButton) {
        finish();
    }

    private void restoreScreenBrightnessToUserDefault() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layout);
    }

    private void requestReceipt(String purchaseId) {
        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        builder.requestReceipt(purchaseId);
        startMTicketAction(builder);
    }

    private void setScreenMaxBrightness() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layout);
    }

    /**
     * CLEAR_TOP brings an existing instance of the target back to the top instead of stacking a
     * new one; this ticket screen is then finished.
     */
    private void startMTicketAction(TickeosIntentBuilder builder) {
        Intent launchMtIntent = builder.create(this);
        launchMtIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchMtIntent);
        finish();
    }

    /**
     * Default brightness is BRIGHTNESS_OVERRIDE_NONE (negative), so a value above zero means full
     * brightness is on and a tap returns to the user's setting.
     */
    private void toggleScreenMaxBrightness() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        if (layout.screenBrightness > 0.0F) {
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        }
        getWindow().setAttributes(layout);
    }

    @Override
    public void onClick(View v) {
        // Taps on the ticket web view toggle brightness, unless the backend keeps tickets at full
        // brightness all the time; the activation button starts the return-trip activation.
        if (v instanceof WebView) {
            if (!BackendManager.getActiveBackend().hasFeatureTicketAllwaysFullbrightness()) {
                toggleScreenMaxBrightness();
            }
        } else if (R.id.btn_activation == v.getId()) {
            mTicketPresenter.activateReturnTrip();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The library and theme are set before super.onCreate so the theme applies to the views
        // that are created.
        TickeosLibraryInternal.init(this);
        setTheme(EosViewUtils.getActiveThemeId(this));
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mTicketPresenter = createTicketPresenter();

        if (mTicketPresenter == null) {
            showExpiredDialog();
        } else {
            mTicketPresenter.loadTicket();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean buyAgainPossible = mTicketPresenter.isBuyAgainPossible();
        boolean requestReceiptPossible = mTicketPresenter.isRequestReceiptPossible();
        // The menu is inflated only if at least one action is possible; returning false shows no
        // menu. Each item is then shown or hidden on its own.
        if (buyAgainPossible || requestReceiptPossible){
            getMenuInflater().inflate(R.menu.eos_ms_ticket_actions, menu);

            MenuItem action_request_receipt = menu.findItem(R.id.action_request_receipt);
            if (action_request_receipt != null){
                action_request_receipt.setVisible(requestReceiptPossible);
            }

            MenuItem action_buy_again = menu.findItem(R.id.action_buy_again);
            if (action_buy_again != null){
                action_buy_again.setVisible(buyAgainPossible);
            }

            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // A TicketHeaderView header gets its destroy call before the activity goes away.
        if (mHeader instanceof TicketHeaderView) {
            ((TicketHeaderView) mHeader).destroy();
        } else {
            mHeader = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_request_receipt) {
            // With no receipt purchase ID or no rebuy action, the item is still consumed but
            // nothing happens.
            String purchaseId = mTicketPresenter.getPurchaseIdForReceipt();
            if (purchaseId != null) {
                requestReceipt(purchaseId);
            }
            return true;
        } else if (itemId == R.id.action_buy_again) {
            TicketAction buyAgainAction = mTicketPresenter.getRebuyNextAction();
            if (buyAgainAction != null) {
                buyAgain(buyAgainAction);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Brightness always returns to the user's setting on pause, whether it was raised by the
        // backend feature or by a tap toggle.
        restoreScreenBrightnessToUserDefault();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BackendManager.getActiveBackend().hasFeatureTicketAllwaysFullbrightness()) {
            setScreenMaxBrightness();
        }

        mTicketPresenter.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Catches a state change that passed while the activity was stopped and the timer could
        // not fire.
        if (mNextChangeDate != null && mNextChangeDate.before(ServiceUtils.getCurrentDate())) {
            mTicketPresenter.tryUpdateTicketTemplate();
        }
    }

    @Override
    protected void onStop() {
        if (BackendManager.getActiveBackend().hasFeatureTicketAllwaysFullbrightness()) {
            restoreScreenBrightnessToUserDefault();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus gain re-arms the timer from the presenter's current data; focus loss cancels the
        // pending callback and drops the handler.
        if (hasFocus) {
            BaseTicketMeta ticketMeta = mTicketPresenter.getTicketMeta();
            BaseTicketTemplate ticketTemplate = mTicketPresenter.getTicketTemplate();

            if (ticketMeta != null && ticketTemplate != null) {
                initTimer(ticketMeta, ticketTemplate);
            }
        } else if (mHandler != null) {
            mHandler.removeCallbacks(mTemplateUpdateRunnable);
            mHandler = null;
        }
    }

    @Override
    public void setActivationLoading(boolean isLoading) {
        if (mActivationButton != null) {
            mActivationButton.setLoading(isLoading);
        }
    }

    @Override
    public void setActivationPossible(boolean possible) {
        if (mActivationButton != null) {
            // The button only reacts to clicks while activation is possible; the whole navigation
            // group is hidden otherwise.
            mActivationButton.setOnClickListener(possible ? this : null);
        }
        if (mNavigationContainer != null) {
            mNavigationContainer.setVisibility(possible ? View.VISIBLE : View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    public void setStatusBarGradient() {
        Window window = this.getWindow();
        Resources resources = getResources();

        int statusBarDrawableId = ResourceUtils.getIdentifier(resources, BackendManager
                .getActiveBackend().getStatusBarFile(), "drawable");
        Drawable drawable = ResourcesCompat.getDrawable(resources, statusBarDrawableId, getTheme());

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(drawable);
    }

    @Override
    public void setTemplate(BaseTicketMeta meta, BaseTicketTemplate template) {

        SharedPrefs.readLong(this, MobileShopPrefKey.TICKEOS_VERSION_DATE, 0L);

        // Layout choice: "vdv" content gets the VDV layout, a TicketHeader2 header gets the second
        // layout, and anything else, including a missing template or content, gets the default
        // one.
        if (template != null && template.getContent() != null) {
            if ("vdv".equals(template.getContent().getType())) {
                setContentView(R.layout.eos_ms_tickeos_ticket_activity_vdv);
            } else if (template.getContent().getHeader() instanceof TicketHeader2) {
                setContentView(R.layout.eos_ms_tickeos_ticket_activity2);
            } else {
                setContentView(R.layout.eos_ms_tickeos_ticket_activity);
            }
        } else {
            setContentView(R.layout.eos_ms_tickeos_ticket_activity);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tickeos_toolbar);

        // Hide the toolbar if this is an external ticket.
        boolean showBuyAgainInActionBar = false;
        // The toolbar is shown only for non-external tickets where a receipt can be requested (a
        // purchase ID plus the backend feature) or a rebuy is possible (ticket plus backend
        // feature).
        if (!meta.isExternalEntitlement()){
            boolean canRequestReceipt = meta.getPurchaseId() != null;
            boolean supportsRequestReceipt = BackendManager.getActiveBackend().hasFeatureRequestReceipt();
            showBuyAgainInActionBar |= canRequestReceipt && supportsRequestReceipt;

            boolean canBuyAgainAction = meta.canBuyAgain();
            boolean supportsBuyAgainAction = BackendManager.getActiveBackend().hasFeatureBuyAgain();
            showBuyAgainInActionBar |= canBuyAgainAction && supportsBuyAgainAction;
        }
        boolean showActionBar = showBuyAgainInActionBar;

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (showActionBar) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
        mNavigationContainer = findViewById(R.id.grp_navigation);
        mActivationButton = (EosUiButton) findViewById(R.id.btn_activation);

        mPager = (TicketPager) findViewById(R.id.tickeos_ticket_pager);
        if (template.getContent() != null) {
            if ("ipsi".equals(template.getContent().getType())) {
                // ipsi tickets: the pager is no longer placed below the header
                template.getContent().ipsiHeaderHack();
                ((RelativeLayout.LayoutParams) mPager.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
            }
            if ((template.getContent().getHeader() instanceof TicketHeader && ((TicketHeader) template.getContent().getHeader()).isFixed())) {
                // fixed header: the pager is no longer placed below the header
                ((RelativeLayout.LayoutParams) mPager.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
            }
        }

        mHeader = (ViewGroup) findViewById(R.id.tickeos_ticket_header);
        // Web view clicks in the pager are routed to onClick for the brightness toggle.
        mPager.setOnWebviewClickListener(this);
        mPager.setBackgroundColor(ContextCompat.getColor(this, R.color.eos_ms_tickeos_text_white));
        setStatusBarGradient();

        // Arms the state-change timer for the ticket that was just laid out.
        initTimer(meta, template);
    }

    @Override
    public void showExpiredDialog() {
        // Not cancelable, so the only way out is the button, which closes the activity.
        new AlertDialog.Builder(this).setCancelable(false)
            .setMessage(R.string.eos_ms_ticket_expired)
            .setPositiveButton(R.string.eos_ms_dialog_set, this::finishAfterExpiredDialog).show();
    }

    @Override
    public void showInvalidSignatureDialog() {
        // Not cancelable; the neutral button closes the activity.
        CustomErrorDialog.build(this, R.string.eos_ms_error_ticket_signature_invalid).setCancelable(false)
                .setNeutralButton(R.string.eos_ms_dialog_set, this::finishAfterSignatureDialog).show();
    }

    @Override
    public void updateTicketTemplate(@NonNull BaseTicketMeta meta, @NonNull BaseTicketTemplate template,
                                     @Nullable String barcode) {
        // A TicketHeaderView configures itself; any other header container is emptied and refilled
        // with a layout built by the factory, so repeated updates do not stack headers.
        if (mHeader != null) {
            if (mHeader instanceof TicketHeaderView) {
                ((TicketHeaderView) mHeader).configure(meta, template);
            } else {
                mHeader.removeAllViews();
                View header = TicketHeader2Factory.INSTANCE.createTicketHeaderLayout(this, meta, template);
                mHeader.addView(header);
            }
        }
        // The dynamic color is read from disk on each update and may be null.
        mPager.configure(this, meta, template, barcode, getDynamicColor());

        // The button text is set only when the ticket has return-trip activation data.
        if (mActivationButton != null && meta.getActivation() != null &&
                meta.getActivation().getReturnTrip() != null) {
            mActivationButton.setText(meta.getActivation().getReturnTrip().getButtonText());
        }
    }
}
