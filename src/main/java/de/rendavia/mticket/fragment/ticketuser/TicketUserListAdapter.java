/*
 * Backs the ticket-user list with a fixed "me" row followed by stored ticket users. asyncReload
 * cancels any running load, queries all users ordered by first and last name on a pool thread, and
 * decodes each icon into a square bitmap there. On the main thread it replaces the list with the
 * "me" sentinel plus the results. getView builds a fresh list item per row and forwards clicks to
 * the AdapterCallback, which must be set through setListener before rows are clicked. mSelectedId
 * decides which row is shown checked.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.helper.StringUtils;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.rendavia.mticket.peer.ticketuser.TicketUserPeer;
import de.rendavia.mticket.session.MobileShopSession;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.AvatarData;
import eos.uptrade.ui_components.EosUiListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TicketUserListAdapter extends ArrayAdapter<Object> {

    private static final String TAG = "TicketUserListAdapter";
    private static final int ICON_SIZE_DIP = 50;
    /**
     * A sentinel compared by identity. getView and getTicketUserAtPosition tell it apart from
     * TicketUser rows with ==.
     */
    public static final Object ITEM_TICKETUSER_ME = new Object();
    /**
     * The same list instance given to the superclass, so changes to it followed by
     * notifyDataSetChanged update the view.
     */
    private final ArrayList<Object> mObjects;
    private final TicketUserPeer mPeer;
    private AsyncTask<Void, Void, List<TicketUser>> mTask = null;
    private AdapterCallback mAdapterCallback;

    //only highlight one element
    private long mSelectedId = -1;

    public interface AdapterCallback {
        void onTicketUserClick(TicketUser user);

        void onTicketUserLongClick(View view);
    }

    public TicketUserListAdapter(Context context, ArrayList<Object> objects) {
        super(context, 0, objects);
        mObjects = objects;

        // The peer gets the application context, not the context passed in.
        context = context.getApplicationContext();
        mPeer = new TicketUserPeer(context, DatabaseProvider.getInstance(context));
    }

    public void asyncReload() {
        stopReload();

        mTask = new AsyncTask<Void, Void, List<TicketUser>>() {
            private void decodeIcons(List<TicketUser> users) {
                for (TicketUser user : users) {
                    byte[] data = user.getIcon();
                    if (data != null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // Icons whose bytes do not decode keep no bitmap, so getView falls back to
                        // initials for them.
                        if (bmp != null) {
                            user.setDecodedIcon(TicketUser.makeSquareBitmap(bmp));
                        }
                    }
                }
            }

            @Override
            protected List<TicketUser> doInBackground(Void... unused) {
                Thread.currentThread().setName(TAG);

                // The null argument is passed to queryAll unchanged, and the last argument sets
                // the sort order to first_name, then last_name.
                List<TicketUser> list = mPeer.queryAll(null, true, "first_name, last_name");
                decodeIcons(list);
                return list;
            }

            @Override
            protected void onPostExecute(List<TicketUser> list) {
                // A cancelled load leaves the list unchanged. A load that finishes clears mTask,
                // which makes isLoading false.
                if (isCancelled()) {
                    return;
                }

                mTask = null;
                mObjects.clear();
                // The "me" row is always placed first, before the loaded users.
                mObjects.add(ITEM_TICKETUSER_ME);
                mObjects.addAll(list);
                notifyDataSetChanged();
            }
        };
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void deleteObject(TicketUser ticketUser) {
        // Throws NullPointerException for a null user before touching the database.
        Objects.requireNonNull(ticketUser, "user == null");

        // delete from database
        mPeer.delete(ticketUser);

        // delete from adapter
        int pos = mObjects.indexOf(ticketUser);
        if (pos >= 0) {
            mObjects.remove(pos);
            notifyDataSetChanged();
        }
    }

    public TicketUser getTicketUserAtPosition(int position) {
        Object item = getItem(position);
        // Returns null for the "me" row, matching the null that the click callback passes for that
        // row.
        if (item == ITEM_TICKETUSER_ME) {
            return null;
        }
        return (TicketUser) item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EosUiListItem result = new EosUiListItem(getContext(), null, R.attr.eosUiListItemAvatarSelectionStyle);

        long ticketId = -1;
        final Object item = getItem(position);
        if (item instanceof TicketUser) {
            final TicketUser ticketUser = (TicketUser) item;
            ticketId = ticketUser.getId();
            result.setHeadlineText(ticketUser.getFullName());

            Bitmap bmp = ticketUser.getDecodedIcon();
            if (bmp != null) {
                // set decoded icon
                Drawable drawable = new BitmapDrawable(getContext().getResources(), bmp);


                // set icon size
                float factor = getContext().getResources().getDisplayMetrics().density;
                // Converts dp to pixels; for example, a density of 2.0 gives bounds of 100 by 100
                // pixels.
                final int iconSize = (int) (ICON_SIZE_DIP * factor);
                drawable.setBounds(0, 0, iconSize, iconSize);
                if (result.getAvatarView() != null) {
                    result.getAvatarView().setAvatarData(new AvatarData.Image(drawable));
                }
            } else {
                // Initials are shown only when both names are non-empty, using the first character
                // of each.
                if (ticketUser.getFirstName().length() > 0 && ticketUser.getLastName().length() > 0) {
                    // display Initials
                    String initials = ticketUser.getFirstName().substring(0, 1) + ticketUser.getLastName().substring(0, 1);
                    if (result.getAvatarView() != null) {
                        result.getAvatarView().setAvatarData(new AvatarData.Initials(initials));
                    }
                }
            }
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterCallback.onTicketUserClick(ticketUser);
                }
            });

            result.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press. The "me" row sets no long-click
                    // listener.
                    mAdapterCallback.onTicketUserLongClick(v);
                    return true;
                }
            });
        } else if (item == ITEM_TICKETUSER_ME) {

            result.setHeadlineText(getContext().getResources().getString(R.string.eos_ms_tickeos_ticketuser_me));

            Drawable drawable = getContext().getResources().getDrawable(R.drawable.eos_ui_ic_person);
            if (result.getAvatarView() != null) {
                result.getAvatarView().setAccessoryViewIconDrawable(drawable);
            }
            if (MobileShopSession.isCurrentAuthTypeRegistered(getContext())) {
                String initials = StringUtils.getInitials(getContext());

                if (result.getAvatarView() != null && !initials.isEmpty()) {
                    result.getAvatarView().setAvatarData(new AvatarData.Initials(initials));
                }
            }

            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterCallback.onTicketUserClick(null);
                }
            });
            //no ticket id for row me
        } else {
            // The list may hold only TicketUser objects and the sentinel; any other item makes
            // this throw.
            throw new IllegalStateException("item == " + item);
        }


        //highlight selection
        if (ticketId == mSelectedId) {
            result.setChecked(true);
        }

        return result;
    }

    public boolean isLoading() {
        // True from asyncReload until the results are applied or stopReload runs.
        return mTask != null;
    }

    public void setListener(AdapterCallback adapterCallback) {
        mAdapterCallback = adapterCallback;
    }

    public void setSelectedId(long selectedItemId) {
        // Triggers a redraw so that only the row whose id matches is checked.
        mSelectedId = selectedItemId;
        notifyDataSetChanged();
    }

    public void stopReload() {
        if (mTask != null) {
            // Cancelling stops onPostExecute from applying results, and clearing mTask ends the
            // loading state at once.
            mTask.cancel(true);
            mTask = null;
        }
    }
}
