/*
 * Posts system notifications that show a ticket's Aztec barcode image as a big picture and open
 * the ticket screen when tapped. A single shared instance keeps the last notified ticket so that
 * it can post it again. While beacon ticket inspection is in progress, the barcode's black pixels
 * are recolored by the beacon's major value. When only ticket metadata is given, the template is
 * first loaded from the database in the background, and the result comes back through
 * onTicketLoaded.
 */
package de.rendavia.mticket.ticket;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.beacon.BeaconColorMapper;
import de.rendavia.mticket.beacon.BeaconScanResult;
import de.rendavia.mticket.beacon.BeaconTicketInspection;
import de.rendavia.mticket.beacon.BeaconTicketInspectionListener;
import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.model.ticket.BaseTicket;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.BaseTicketTemplate;
import de.tickeos.mobile.android.R;

import java.lang.ref.WeakReference;

public class TicketNotifier implements BeaconTicketInspectionListener, TicketDbCallback {

    private static final String TAG = "TicketNotifier";
    private static final String CHANNEL_ID = "tickets";
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static TicketNotifier sInstance;

    private NotificationManagerCompat mNotificationManager;
    private BaseTicketMeta mMeta;
    /**
     * Last meta and template that were built into a notification, kept so that beacon updates can
     * post it again.
     */
    private BaseTicketMeta mLastTicketMeta;
    private BaseTicketTemplate mLastTicketTemplate;
    /**
     * Holds the application context weakly, so this singleton does not keep the context alive.
     */
    private WeakReference<Context> mContext;
    private BeaconScanResult mBeaconScanResult;
    private TicketDbTask mTicketDbTask;

    private TicketNotifier(Context context) {
        mContext = new WeakReference<>(context.getApplicationContext());
        mNotificationManager = NotificationManagerCompat.from(mContext.get());
        // From API 26 a notification without a channel is not shown.
        mNotificationManager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.eos_ms_tickeos_ticket_notification_channel)).build());

        // Listens for beacon inspections only when the backend supports them and coarse location
        // permission is granted.
        if (BackendManager.getActiveBackend().hasFeatureBeaconTicketInspection()
                && ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) {
            BeaconTicketInspection.getInstance().addTicketInspectionListener(context, this);
        }
    }

    /**
     * Returns an empty string when the template has no "aztec_barcode" image.
     */
    private String getAztecBarcode(BaseTicketTemplate template) {
        String barcode = "";
        if (isAztecBarcodeImageAvailable(template)) {
            barcode = (String) template.getContent().getImages().get("aztec_barcode");
        }
        return barcode;
    }


    public static TicketNotifier getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new TicketNotifier(context);
        }
        return sInstance;
    }

    /**
     * The ID is 305 plus the sum of the purchase ID's character codes, so a given purchase always
     * maps to the same notification and a repost replaces it. Example: "A1" gives 305 + 65 + 49 =
     * 419.
     */
    private int getNofitifationId(BaseTicketMeta meta) {
        char arr[] = meta.getPurchaseId().toCharArray();
        int notificationId = 305;
        for (int i = 0; i < arr.length; i++) {
            notificationId += arr[i];
        }
        LogCat.v(TAG, "getNofitifationId()" + notificationId);
        return notificationId;
    }

    private Notification getNotification(BaseTicketMeta meta, BaseTicketTemplate template) {

        String barcodeBase64 = getAztecBarcode(template);
        Drawable barcodeDrawable = EosViewUtils.convertBase64ToDrawable(mContext.get(), barcodeBase64);
        Bitmap notificationBitmap = GraphicUtils.convertDrawableToBitmap(barcodeDrawable);

        // During an inspection, a nonzero mapped color replaces black in the barcode; a mapping of
        // 0 leaves the image as it is.
        if (mBeaconScanResult != null) {
            int color = BeaconColorMapper.getColor(mBeaconScanResult.getMajor());
            if (color != 0) {
                notificationBitmap =
                        GraphicUtils.replaceColor(notificationBitmap, Color.BLACK, color);
            }
        }

        int id = getNofitifationId(meta);
        Intent i = new Intent(mContext.get(), TickeosTicketActivity.class);
        i.putExtra(TickeosTicketActivity.TICKET_ID, meta.getPurchaseId());
        // The notification ID is also the request code, so each ticket keeps its own pending
        // intent; FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent intent = PendingIntent.getActivity(mContext.get(), id, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                .bigPicture(notificationBitmap)
                .setBigContentTitle(meta.getTitle())
                .setSummaryText(meta.getValidDatetimeString());

        Notification notification = new NotificationCompat.Builder(mContext.get(), CHANNEL_ID)
                .setSmallIcon(R.drawable.eos_ms_app_icon)
                .setContentTitle(meta.getTitle())
                .setContentText(meta.getValidDatetimeString())
                .setContentIntent(intent)
                .setStyle(style)
                .build();
        // Records what was just built so that updateLastNotification can rebuild it later.
        mLastTicketMeta = meta;
        mLastTicketTemplate = template;

        return notification;
    }

    private boolean isAztecBarcodeImageAvailable(BaseTicketTemplate template) {
        return template.getContent().getImages().containsKey("aztec_barcode");
    }

    private void loadTicketFromDb(@NonNull String purchaseId) {
        // Only one database load runs at a time; a request made while a load is running is
        // ignored.
        if (mTicketDbTask == null || !mTicketDbTask.isRunning()) {
            mTicketDbTask = new TicketDbTask(this, mContext.get().getApplicationContext(), purchaseId);
            mTicketDbTask.execute();
        }
    }

    private void updateLastNotification() {
        if (BackendManager.getActiveBackend().hasFeatureTicketNotifications()) {
            // Posts again only for a ticket that is still valid, using the current beacon color.
            if (mLastTicketMeta != null && mLastTicketTemplate != null && mLastTicketMeta.isValid()) {
                mNotificationManager.notify(getNofitifationId(mLastTicketMeta), getNotification(mLastTicketMeta, mLastTicketTemplate));
            }
        }
    }

    @Override
    public void onTicketInspectionFinished() {
        // Clears the scan result without posting again, so only later notifications show the
        // barcode in plain black.
        mBeaconScanResult = null;
    }

    @Override
    public void onTicketInspectionInProgress(BeaconScanResult result) {
        mBeaconScanResult = result;
        updateLastNotification();
    }

    /**
     * Pairs the loaded ticket's template with the meta stored by the one-argument
     * sendNotification.
     */
    @Override
    public void onTicketLoaded(BaseTicket ticket) {
        sendNotification(mMeta, ticket.getTemplateObject());
    }

    /**
     * Stores the meta and loads its template asynchronously; the notification is posted later from
     * onTicketLoaded.
     */
    public void sendNotification(BaseTicketMeta meta) {
        if (BackendManager.getActiveBackend().hasFeatureTicketNotifications() && meta != null) {
            mMeta = meta;
            loadTicketFromDb(mMeta.getPurchaseId());
        }
    }

    /**
     * Posts nothing unless notifications are enabled, both arguments are present, and the template
     * contains an Aztec barcode image.
     */
    public void sendNotification(BaseTicketMeta meta, BaseTicketTemplate template) {
        if (BackendManager.getActiveBackend().hasFeatureTicketNotifications() && meta != null
                && template != null && isAztecBarcodeImageAvailable(template)) {
            mNotificationManager.notify(getNofitifationId(meta), getNotification(meta, template));
        }
    }
}
