/*
 * Keeps a process-wide registry of the known server backends and decides which one is active. The
 * list is loaded lazily from BackendLoader on first need and kept in insertion order. The active
 * backend is taken from the saved preference, falling back to the default-flagged backend and then
 * to the first entry. getActiveBackend throws until initBackends or loadActiveBackend has run. The
 * chooser dialog and confirmation flow lead to a BackendChangeTask, after logging out first if a
 * session is authenticated.
 */
package de.rendavia.mticket.backend;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.LogoutCallback;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.debug.DebugBackendAccessor;
import de.rendavia.mticket.helper.BackendChangeTask;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendManager
{

    private static final String TAG = "BackendManager";

    /** LinkedHashMap makes sure, elements are returned in the order they are added */
    private static LinkedHashMap<String, Backend> sBackends = new LinkedHashMap<>();
    /**
     * Null until loadActiveBackend runs; getActiveBackend fails until then.
     */
    private static Backend activeBackend;
    /**
     * If several backends are flagged default, the last one added wins.
     */
    private static String sDefaultBackendKey;

    /**
     * Set once the loader list has been merged; guards ensureBackendsLoaded against loading again.
     */
    private static boolean sBackendsLoaded = false;

    /**
     * Reusing a key replaces the stored backend but keeps its first position, because
     * LinkedHashMap keeps insertion order on re-put.
     */
    private static void setBackends(List<Backend> backendList)
    {
        for (Backend backend : backendList)
        {
            sBackends.put(backend.getKey(), backend);
            if (backend.isDefault())
            {
                sDefaultBackendKey = backend.getKey();
            }
        }
    }

    /**
     * Null or invalid backends are dropped without notice. A valid one can also take over the
     * default key.
     */
    public static void addBackend(Backend backend, Context context)
    {
        if (backend != null && backend.isValid(context))
        {
            sBackends.put(backend.getKey(), backend);
            if (backend.isDefault())
            {
                sDefaultBackendKey = backend.getKey();
            }
        }
    }

    /**
     * Safe to call repeatedly: backends load once and the active backend is resolved only if none
     * is set yet.
     */
    public static void initBackends(Context context)
    {
        ensureBackendsLoaded(context);
        if (!isBackendInitialized())
        {
            loadActiveBackend(context);
        }
    }

    private static void ensureBackendsLoaded(Context context)
    {
        if (!sBackendsLoaded)
        {
            List<Backend> backends = BackendLoader.loadBackends(context);
            setBackends(backends);
            sBackendsLoaded = true;
        }
    }

    public static boolean hasLoadedBackends()
    {
        return sBackendsLoaded;
    }

    /**
     * Resolution order is the saved key, then the default key, then the first inserted backend.
     * With an empty registry it throws instead.
     */
    public static void loadActiveBackend(Context context)
    {
        String activeBackendKey = getActiveBackendKey(context);

        if (sBackends.containsKey(activeBackendKey))
        {
            activeBackend = sBackends.get(activeBackendKey);
        }
        else if (sBackends.containsKey(sDefaultBackendKey))
        {
            activeBackend = sBackends.get(sDefaultBackendKey);
        }
        else if (sBackends.size() > 0)
        {
            // Takes just the first entry in insertion order and stops.
            for (Map.Entry<String, Backend> entry : sBackends.entrySet())
            {
                activeBackend = entry.getValue();
                break;
            }
        }
        else
        {
            throw new RuntimeException("No active backend found. Please check backend configuration.");
        }

        // Runs for whichever backend was picked, including the fallbacks.
        DebugBackendAccessor.loadPersistentData(context, activeBackend);
    }

    @NonNull
    public static Backend getActiveBackend()
    {
        if (activeBackend == null)
        {
            throw new IllegalStateException("Backend is not initialized.");
        }
        return activeBackend;
    }

    private static boolean isBackendInitialized()
    {
        return (activeBackend != null);
    }

    public static Backend getBackend(Context context, String key)
    {
        ensureBackendsLoaded(context);
        return sBackends.get(key);
    }

    public static Set<String> getBackendKeys(Context context)
    {
        ensureBackendsLoaded(context);
        return Collections.unmodifiableSet(sBackends.keySet());
    }

    public static List<Backend> getBackends()
    {
        return new ArrayList<>(sBackends.values());
    }

    public static boolean isBackendKeyValid(Context context, String backendKey)
    {
        ensureBackendsLoaded(context);
        return sBackends.containsKey(backendKey);
    }

    /**
     * True only once a backend key has been explicitly saved, even though getActiveBackendKey
     * falls back to the default.
     */
    public static boolean isActiveBackendSelected(Context context)
    {
        return SharedPrefs.readString(context, MobileShopPrefKey.ACTIVE_BACKEND, null) != null;
    }

    /**
     * Builds a dialog listing the currently available backends.
     */
    public static AlertDialog getChooseBackendDialog(final Context context, boolean enableCancel)
    {

        final List<Backend> backendList = BackendManager.getBackends();
        // Stays -1, meaning nothing is preselected, when the active backend is null or not in the
        // list.
        int activeIndex = -1;
        final CharSequence[] items = new CharSequence[backendList.size()];
        for (int i = 0; i < backendList.size(); i++)
        {
            Backend b = backendList.get(i);
            items[i] = b.getDisplayName();
            if (b.equals(activeBackend))
            {
                // Shifted by one because a header view is added at list position 0. With three
                // backends and the active one at index 1, row 2 is checked.
                activeIndex = i + 1;
            }
        }

        AlertDialog.Builder backendDialogBuilder = new AlertDialog.Builder(context);

        backendDialogBuilder.setTitle(context.getString(R.string.eos_ms_dialog_backend_choice));
        backendDialogBuilder.setCancelable(enableCancel);

        final AlertDialog backendDialog;
        // More than ten entries switch to a custom adapter so fast scrolling can be enabled on the
        // list view.
        if (backendList.size() > 10)
        {
            final BackendListAdapter adapter = new BackendListAdapter(context, R.layout.eos_ms_item_backend_list, R.id.backend_radio_btn, items);

            backendDialogBuilder.setSingleChoiceItems(adapter, activeIndex, getChooseBackendOnClickListener(context));
            backendDialog = backendDialogBuilder.create();
            backendDialog.getListView().setFastScrollEnabled(true);
        }  else
        {
            backendDialogBuilder.setSingleChoiceItems(items, activeIndex, getChooseBackendOnClickListener(context));
            backendDialog = backendDialogBuilder.create();
        }

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup dialogHeader = (ViewGroup) inflater.inflate(R.layout.eos_ms_backend_dialog_list_header, backendDialog.getListView(), false);
        // The header is added as not selectable, yet it still takes position 0 in the list, so
        // every row index is one above its backend index.
        backendDialog.getListView().addHeaderView(dialogHeader, null, false);

        return backendDialog;
    }

    private static DialogInterface.OnClickListener getChooseBackendOnClickListener(final Context context)
    {
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Undoes the header offset: which=1 maps to the first backend. getBackends returns
                // the same insertion order the dialog items were built from.
                Backend backend = getBackends().get(which - 1);

                BackendManager.showBackendSelectedDialog(backend, context);
                dialog.dismiss();
            }
        };
    }

    public static String getActiveBackendKey(Context context)
    {
        return SharedPrefs.readString(context, MobileShopPrefKey.ACTIVE_BACKEND, sDefaultBackendKey);
    }

    public static void saveActiveBackend(Context context, Backend backend)
    {
        SharedPrefs.saveString(context, MobileShopPrefKey.ACTIVE_BACKEND, backend.getKey());
    }

    public static int getBackendCount()
    {
        return sBackends.size();
    }

    public static void showBackendSelectedDialog(final Backend backend, final Context context)
    {

        // With no saved choice yet, the change starts right away without asking for confirmation.
        if (!isActiveBackendSelected(context))
        {
            startBackendChange(context, backend);
        }
        else if (!backend.equals(getActiveBackend()))
        {

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.eos_ms_info);
            dialog.setMessage(R.string.eos_ms_dialog_backend_change_confirm);
            dialog.setCancelable(false);

            dialog.setPositiveButton(R.string.eos_ms_dialog_set, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {

                    startBackendChange(context, backend);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(R.string.eos_ms_dialog_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    private static void startBackendChange(@NonNull final Context context, @NonNull final Backend backend)
    {
        // An authenticated session is logged out first, and the change task runs only after logout
        // completes. A logout error is reported and the backend stays unchanged.
        if (MobileShopSession.isAuthenticated(context))
        {
            MobileShopSession.logout(context, false, new LogoutCallback()
            {
                @Override
                public void onLogoutComplete()
                {
                    new BackendChangeTask(context).execute(backend);
                }

                @Override
                public void onLogoutError(@NonNull Throwable exception)
                {
                    BackendChangeTask.notifyBackendChangeError(exception);
                }
            });
        }
        else
        {
            new BackendChangeTask(context).execute(backend);
        }
    }
}
