/*
 * Shows a form for creating or editing one ticket user and saves it to the database. The field
 * layout is read from a raw JSON resource named by the active backend, with a fixed fallback
 * resource, and is then filled from the saved-state copy or the argument user. Apply checks the
 * fields, builds a TicketUser and saves it through SaveTicketUserDbTask. The save callback returns
 * the user as an OK result and closes the screen. Delete asks for confirmation, removes the stored
 * row and closes. Activity results that arrive while the fragment is not resumed are held back and
 * replayed in onResume.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.ContactDataLoader;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.PermissionUtils;
import de.rendavia.mticket.helper.ResourceUtils;
import de.rendavia.mticket.model.price.LayoutFieldIdentification;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.GeneralFieldHandler;
import de.rendavia.mticket.view.LayoutBlockManager;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.viewtypes.ViewTypeProfileImage;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketUserEditFragment extends BaseFragment implements View.OnClickListener, SaveTicketUserDbTask.Callback {

    private static final String TAG = "TicketUserEditFragment";
    private static final String TICKETUSER_FIELDS_FALLBACK_FILENAME = "eos_ms_tickeos_ticketuser_fields";
    private static final String ARG_TICKETUSER = TicketUserEditFragment.class.getName() + ".TICKET_USER";
    /**
     * Has the same value as the argument key, so the caller reads the saved user from the result
     * Intent with this key.
     */
    public static final String RES_TICKETUSER = ARG_TICKETUSER;
    private static final String KEY_SAVED_TICKETUSER = TicketUserEditFragment.class.getName() + ".SAVED_TICKETUSER";
    private static final Type TYPE_OF_BLOCKS = new TypeToken<List<BaseLayoutBlock>>() {
    }.getType();

    /**
     * Finds the profile-image field in the "personalization" block. Its bytes travel in
     * TicketUser's icon, not in the attribute map.
     */
    private static final LayoutFieldIdentification IDENT_ICON = new FieldIdentifier(null, "personalization", "_android_profileimage");

    private ViewGroup mGrpFields;
    private FieldHandler mFieldHandler;
    /**
     * Holds only the latest save, so a new apply cancels a save that is still running.
     */
    private AsyncTask<?, ?, ?> mSaveTicketUserDbTask;
    private EosUiButton mBtnApply;
    private EosUiButton mBtnDelete;
    /**
     * Holds the user being edited and supplies the id for the next save. It is replaced by the
     * form contents on save-state and by the stored user after a successful save.
     */
    private TicketUser mSavedTicketUser;

    public TicketUserEditFragment(TicketUser user) {
        initArguments().putParcelable(ARG_TICKETUSER, user);
    }

    @SuppressWarnings("unused") // for Fragment Manager
    public TicketUserEditFragment() {
    }

    /**
     * Parses the layout blocks from a raw resource. If the backend's file name resolves to
     * identifier 0, the fallback name is tried. If that is also 0, openRawResource throws
     * NotFoundException, which is logged, and the screen gets no blocks.
     */
    private List<BaseLayoutBlock> createBlocks() {
        String filename = BackendManager.getActiveBackend().getTicketUserFilename();
        int res = ResourceUtils.getIdentifier(getResources(), filename, "raw");
        if (res == 0) {
            res = ResourceUtils.getIdentifier(getResources(), TICKETUSER_FIELDS_FALLBACK_FILENAME, "raw");
        }
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            is = getResources().openRawResource(res);
            isr = new InputStreamReader(is);
            return GsonUtils.getGson().fromJson(isr, TYPE_OF_BLOCKS);
        } catch (Resources.NotFoundException ex) {
            LogCat.w(TAG, "createBlocks() file \"" + filename + "\" not found");
        } catch (JsonIOException | JsonSyntaxException ex) {
            LogCat.w(TAG, "createBlocks() " + ex.getMessage());
        } finally {
            // The reader is closed before the underlying stream. Each close has its own catch, so
            // a failure on one still lets the other run.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex2) {
                    LogCat.e(TAG, ex2.getMessage());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex2) {
                    LogCat.e(TAG, ex2.getMessage());
                }
            }
        }

        // on error return empty list
        return new ArrayList<>();
    }

    /**
     * The adapter is built on an empty list and used only for its database delete. No list row is
     * removed here; screens showing the list see the change after their next reload.
     */
    private void deleteTicketUser(TicketUser user) {
        TicketUserListAdapter adapter = new TicketUserListAdapter(getActivity(), new ArrayList<>());
        adapter.deleteObject(user);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    /**
     * Reads TicketUser attributes (personalization) from fields.
     *
     * @return user attribute data read from the fields
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, String> readDataFromFields() {
        JsonObject root = new JsonObject();
        // Collects every field value into blocks keyed by block name. Only the "personalization"
        // object is turned into the String-to-String map.
        mFieldHandler.putFieldValues(root, true, false);

        JsonElement element = root.get("personalization");
        return GsonUtils.getGson().fromJson(element, TicketUser.TYPE_OF_DATA);
    }

    /**
     * Reads TicketUser from fields.
     *
     * @return {@link TicketUser} from fields
     */
    private TicketUser readProfileFromFields() {
        byte[] icon = null;
        LayoutFieldManager field = mFieldHandler.findField(IDENT_ICON);
        if (field != null) {
            ViewTypeProfileImage vt = (ViewTypeProfileImage) field.getViewType();
            icon = vt.getData();
        }

        // An id of -1 marks a user that is not stored yet. A user loaded from the arguments or
        // from saved state keeps its id, so saving updates that row.
        long id = mSavedTicketUser == null ? -1 : mSavedTicketUser.getId();
        return new TicketUser(id, readDataFromFields(), icon);
    }

    private void storeProfile() {
        TicketUser p = readProfileFromFields();
        // Cancelling first means only the newest field snapshot reaches onTicketUserSaved.
        if (mSaveTicketUserDbTask != null) {
            mSaveTicketUserDbTask.cancel(true);
        }
        if (getContext() != null) {
            // The task gets the application context and this fragment as its callback. When the
            // fragment has no context, no save starts.
            mSaveTicketUserDbTask = new SaveTicketUserDbTask(getContext().getApplicationContext(), p, this).execute();
        }
    }

    @Override
    public void notifyFieldPermissionRequired(String requiredPermission) {
        super.notifyFieldPermissionRequired(requiredPermission);
        // If the fragment is not resumed, the request is only recorded by the base class and is
        // not shown now.
        if (isResumed()) {
            requestRequiredPermissionsNow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        View focused = getActivity().getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }

        int vid = v.getId();
        if (vid == R.id.btn_apply) {
            // Passing true asks the handler to check all fields, and any error blocks the save.
            // The loading state set next is cleared in onTicketUserSaved.
            boolean hasError = mFieldHandler.hasLocalErrors(true);
            if (!hasError) {
                mBtnApply.setLoading(true);
                storeProfile();
            }
        } else if (vid == R.id.tickeos_fillwithcontact) {
            showContactPicker();
        } else if (vid == R.id.btn_delete) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.eos_ms_tickeos_msg_delete_ticketuser);
            builder.setTitle(R.string.eos_ms_tickeos_title_delete_ticketuser);
            builder.setPositiveButton(getActivity().getString(R.string.eos_ms_dialog_set), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The delete runs on the main thread before the screen closes. The delete
                    // button is hidden for unsaved users, so mSavedTicketUser holds a stored user
                    // here.
                    mBtnDelete.setLoading(true);
                    deleteTicketUser(mSavedTicketUser);
                    mBtnDelete.setLoading(false);
                    popBackStackOrFinishActivity();
                }
            });

            builder.setNegativeButton(getActivity().getString(R.string.eos_ms_dialog_cancel), null);

            AlertDialog dialog = builder.create();
            dialog.show();


        }

    }

    @Override
    protected void onContactDataReceived(HashMap<String, String> fields) {
        if (mFieldHandler != null) {
            // The photo goes to the icon field first. The remaining map entries then fill fields
            // by their role.
            ContactDataLoader.applyPhoto(fields, mFieldHandler, IDENT_ICON);
            JsonElement je = GsonUtils.getGson().toJsonTree(fields);
            mFieldHandler.fillByRole((JsonObject) je);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getNavigationController().hide();
        getNavigationController().setHeadline(R.string.eos_ms_tickeos_headline_ticketuser_edit);

        View root = inflater.inflate(R.layout.eos_ms_tickeos_fragment_ticketuser_edit, container, false);

        mGrpFields = root.findViewById(R.id.grp_fields);

        // show optional fillWithContact button
        if (BackendManager.getActiveBackend().hasFeatureFillWithContactData() && PermissionUtils.hasContactsPermission(getActivity())) {
            // inflate
            LayoutInflater li = LayoutInflater.from(getActivity());
            View v = li.inflate(R.layout.eos_ms_tickeos_block_fillwithcontact, mGrpFields, false);
            v.setOnClickListener(this);

            mGrpFields.addView(v);
        }

        LayoutBlockManager manager = new LayoutBlockManager(this, mGrpFields, false);
        manager.addBlocks(createBlocks());

        mFieldHandler = new GeneralFieldHandler(getActivity(), manager.getBlocks(), null, null);

        mBtnApply = root.findViewById(R.id.btn_apply);
        mBtnApply.setOnClickListener(this);

        mBtnDelete = root.findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);

        TicketUser ticketUser = null;
        // A user kept in saved state takes priority over the argument, so edits made before
        // recreation survive.
        if (savedInstanceState != null) {
            ticketUser = savedInstanceState.getParcelable(KEY_SAVED_TICKETUSER);
        }
        if (ticketUser == null) {
            ticketUser = getArguments().getParcelable(ARG_TICKETUSER);
        }
        mSavedTicketUser = ticketUser;
        if (ticketUser != null) {
            // put icon in field
            LayoutFieldManager field = mFieldHandler.findField(IDENT_ICON);
            if (field != null) {
                Bitmap bmp = ticketUser.getDecodedIcon();
                // A cached decoded bitmap is reused when present. Otherwise the icon bytes are
                // decoded once and cached on the user.
                if (bmp == null) {
                    byte[] data = ticketUser.getIcon();
                    if (data != null) {
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        ticketUser.setDecodedIcon(bmp);
                    }
                }
                ViewTypeProfileImage vt = (ViewTypeProfileImage) field.getViewType();
                vt.setPutJsonValue(false);
                vt.setBitmap(bmp);
            }

            JsonElement element = GsonUtils.getGson().toJsonTree(ticketUser.getData());
            if (element != null) {
                // Fills only the fields of the "personalization" block from the user's attribute
                // map.
                mFieldHandler.fillFieldsInBlock(element.getAsJsonObject(), "personalization", true);
            }

            // decode icon from data if not yet decoded
            byte[] data = ticketUser.getIcon();
            if (data != null) {
                if (ticketUser.getDecodedIcon() == null) {
                    ticketUser.setDecodedIcon(BitmapFactory.decodeByteArray(data, 0, data.length));
                }
            }
        }
        // A user not stored yet (id -1, also after recreation) has nothing to delete.
        if (ticketUser == null || ticketUser.getId() == -1) {
            mBtnDelete.setVisibility(View.GONE);
        }

        // Field state is restored last, so it overrides the values just filled in from the user.
        if (savedInstanceState != null) {
            mFieldHandler.restoreInstanceState(savedInstanceState);
        }

        return root;
    }

    @Override
    public void onFieldActivityResult(FieldIdentifier id, int requestCode, int resultCode, Intent data) {
        if (mFieldHandler != null) {
            mFieldHandler.onFieldActivityResult(id, requestCode, resultCode, data);
        } else {
            LogCat.e(TAG, "onFieldActivityResult: field handler not initializied");
        }
    }

    @Override
    public void onPause() {
        // The handler pauses before the base class. On resume it is resumed after the deferred
        // results are replayed.
        mFieldHandler.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Delivers results held back by onActivityResult before the fields resume.
        replayDeferredActivityResults();

        mFieldHandler.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Before onCreateView has run there is no handler, so nothing is saved. Otherwise the
        // current form contents become the user restored by onCreateView.
        if (mFieldHandler != null) {
            mSavedTicketUser = readProfileFromFields();
            outState.putParcelable(KEY_SAVED_TICKETUSER, mSavedTicketUser);

            mFieldHandler.saveInstanceState(outState);
        }
    }

    @Override
    public void onTicketUserSaved(TicketUser user) {
        mSavedTicketUser = user;

        Intent i = new Intent();
        // The key equals RES_TICKETUSER. The user here is the one passed back by the save task.
        i.putExtra(ARG_TICKETUSER, user);
        deliverResult(Activity.RESULT_OK, i);

        mBtnApply.setLoading(false);
        popBackStackOrFinishActivity();
    }
}
