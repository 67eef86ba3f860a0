/*
 * Switches the backend as an AsyncTask. The old backend's display name is captured on the UI
 * thread, the new one is saved and reloaded in the background, and the outcome is reported on the
 * UI thread. Listeners sit in one static copy-on-write list that every task shares, so they can
 * come and go while a loop runs. The task itself never reports errors; other code reports them
 * through notifyBackendChangeError.
 */
package de.rendavia.mticket.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;

/**
 * Switches the active backend: stores the new key, resolves it as the active backend, and tells
 * the listeners (progress 100 when done).
 */
public class BackendChangeTask extends AsyncTask<Backend, Integer, Backend> {

    public interface BackendChangeEventListener {
        void onBackendChanged(String oldBackendName, String newBackendName);

        void onBackendChangeProgressUpdate(int progress);

        void onBackendChangeError(Throwable e);
    }

    private static final List<BackendChangeEventListener> sListeners = new CopyOnWriteArrayList<>();

    private final Context mContext;
    private String mOldBackendName;

    public BackendChangeTask(Context context) {
        // Only the application context is kept, so a task that outlives its screen holds no
        // activity.
        mContext = context.getApplicationContext();
    }

    public static void addBackendChangeEventListener(BackendChangeEventListener listener) {
        sListeners.add(listener);
    }

    public static void removeBackendChangeEventListener(BackendChangeEventListener listener) {
        sListeners.remove(listener);
    }

    public static void notifyBackendChangeError(Throwable e) {
        for (BackendChangeEventListener listener : sListeners) {
            listener.onBackendChangeError(e);
        }
    }

    @Override
    protected void onPreExecute() {
        // The name has to be read before doInBackground changes the active backend, otherwise it
        // would name the new one.
        mOldBackendName = BackendManager.getActiveBackend().getDisplayName();
    }

    @Override
    protected Backend doInBackground(Backend... backends) {
        // Only the first argument is used, so execute needs at least one backend or indexing
        // fails.
        BackendManager.saveActiveBackend(mContext, backends[0]);
        BackendManager.loadActiveBackend(mContext);
        return BackendManager.getActiveBackend();
    }

    @Override
    protected void onPostExecute(Backend backend) {
        for (BackendChangeEventListener listener : sListeners) {
            // Each listener gets the change and then progress 100 before the next listener is
            // called.
            listener.onBackendChanged(mOldBackendName, backend.getDisplayName());
            listener.onBackendChangeProgressUpdate(100);
        }
    }
}
