package de.rendavia.mticket;

import android.content.Context;

import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.Message;
import de.rendavia.mticket.model.manifest.MessageHistory;
import de.rendavia.mticket.peer.message.MessageHistoryPeer;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Holds the manifest's messages (handed in by the manifest sync, at a start read from what the last
 * sync stored under MANIFEST_MESSAGES) and decides which one to show:
 * never after "never show again", and not again in the session (app process) in which it was
 * cancelled, nor a launch message in the session in which it was shown.
 */
public class MessagesChecker {

    private static MessagesChecker sInstance;

    private final String mSessionId = UUID.randomUUID().toString();
    private List<Message> mMessages;

    public static synchronized MessagesChecker getInstance() {
        if (sInstance == null) {
            sInstance = new MessagesChecker();
        }
        return sInstance;
    }

    public String getCurrentSessionId(Context context) {
        return mSessionId;
    }

    /** Null forgets the messages held: the stored ones are read at the next getMessage. */
    public void setMessages(List<Message> messages) {
        mMessages = messages != null ? new ArrayList<>(messages) : null;
    }

    /**
     * @return the first message of the type that may be shown now (with its history), or null
     */
    public Message getMessage(Context context, String type) {
        MessageHistoryPeer peer = new MessageHistoryPeer(DatabaseProvider.getInstance(context));
        if (mMessages == null) {
            setMessages(Arrays.asList(GsonUtils.getGson().fromJson(
                    SharedPrefs.readString(context, MobileShopPrefKey.MANIFEST_MESSAGES, "[]"), Message[].class)));
        }
        for (Message message : mMessages) {
            if (!type.equals(message.getType())) {
                continue;
            }
            MessageHistory history = peer.get(message.getId());
            message.setHistory(history);
            if (history == null) {
                return message;
            }
            boolean cancelledNow = mSessionId.equals(history.getLastCancelSessionId());
            boolean shownNow = type.endsWith("_launch") && mSessionId.equals(history.getLastShownSessionId());
            if (!history.isNeverShowAgain() && !cancelledNow && !shownNow) {
                return message;
            }
        }
        return null;
    }
}
