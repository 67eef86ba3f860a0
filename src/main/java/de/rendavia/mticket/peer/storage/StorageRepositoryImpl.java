/*
 * Stores named storages of key/value items in the local database through StoragePeer. Each
 * database operation runs in its own AsyncTask, and its result reaches the caller in onPostExecute
 * on the main thread. When the session's auth type is registered, every save or delete of a
 * storage or item first changes the local database. Only after local success does it send the
 * matching server PUT or DELETE, and the caller's callback then waits for the server's answer.
 * Reads, deleteAll and the unregistered paths stay local. syncStorage downloads the server state,
 * saves it locally and then pushes every local storage back.
 */
package de.rendavia.mticket.peer.storage;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.model.storage.StorageResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.storage.StorageDeleteRequest;
import de.rendavia.mticket.request.storage.StorageGetRequest;
import de.rendavia.mticket.request.storage.StoragePutRequest;
import de.rendavia.mticket.request.storage.StoragePutRequestBody;
import de.rendavia.mticket.session.MobileShopSession;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class StorageRepositoryImpl implements StorageRepository {

    private static final String TAG = "StorageRepositoryImpl";

    /**
     * Package-visible so StorageGetCallback can hand it to SaveStorageListAsyncTask. The tasks
     * themselves hold it only through a WeakReference.
     */
    final Context context;

    public StorageRepositoryImpl(Context context) {
        this.context = context;
    }

    /**
     * Only fills in a missing timestamp, using the current real time formatted as a date string. A
     * caller-supplied updatedAt is kept, which matters because the save tasks report rejections as
     * probably caused by a more recent stored updatedAt.
     */
    private void addUpdatedAt(StorageItem item) {
        if (item.getUpdatedAt() == null) {
            item.setUpdatedAt(StorageDboConverter.parseLongToDateString(ServiceUtils.getRealTime()));
        }
    }

    @Override
    public void delete(String storageName, StorageItem item, DeleteStorageCallback callback) {
        if (MobileShopSession.isCurrentAuthTypeRegistered(context)) {
            deleteRegistered(storageName, item, callback, context);
        } else {
            deleteUnRegistered(storageName, item, callback, context);
        }
    }

    @Override
    public void delete(Storage storage, DeleteStorageCallback callback) {
        if (MobileShopSession.isCurrentAuthTypeRegistered(context)) {
            deleteRegistered(storage, callback, context);
        } else {
            deleteUnRegistered(storage, callback, context);
        }
    }

    /**
     * Always local, whatever the auth type. No server request is sent.
     */
    @Override
    public void deleteAll(DeleteStorageCallback callback) {
        deleteAllUnRegistered(callback, context);
    }

    /**
     * Reads never contact the server. The loaded value goes unchanged to onLoaded on the main
     * thread.
     */
    @Override
    public void getStorage(final String name, final GetStorageCallback<Storage> callback) {
        new GetStorageAsyncTask(name, callback, context).execute();
    }

    @Override
    public void getStorageItem(final String name, final String key,
                               final GetStorageCallback<StorageItem> callback) {
        new GetStorageItemAsyncTask(name, key, callback, context).execute();
    }

    @Override
    public void getStorageList(final GetStorageCallback<List<Storage>> callback) {
        new GetStorageListAsyncTask(callback, context).execute();
    }

    /**
     * Loads all local storages first, then sends one PUT per storage through pushStorages.
     */
    @Override
    public void pushStorage() {
        GetStorageCallback<List<Storage>> callback = new GetStorageCallback<List<Storage>>() {
            @Override
            public void onLoaded(List<Storage> storage) {
                pushStorages(storage);
            }
        };
        getStorageList(callback);
    }

    /**
     * Fire-and-forget: one PUT per storage, with success ignored and errors only logged, so the
     * caller learns nothing about the outcome. An empty list sends no request.
     */
    final void pushStorages(List<Storage> storage) {
        for (Storage containedStorage : storage) {
            StoragePutRequestBody requestBody = new StoragePutRequestBody(containedStorage);
            StoragePutRequest putRequest = new StoragePutRequest(context, requestBody);
            new RequestHandler<StorageResponse>(new RequestResultCallback() {
                @Override
                public void onSuccess(Object returnValue) {

                }

                @Override
                public void onError(HttpResponseStatus error) {
                    LogCat.e(TAG, "Storage PUT Request: " + error.getStatusCode());
                }
            }) {}.executeWithName(putRequest, "StorageRepositoryImpl-StoragePutRequest");
        }
    }

    /**
     * The timestamp is set before branching, so the local write and any later server write carry
     * the same updatedAt.
     */
    @Override
    public void save(final String name, final StorageItem item,
                     final SaveStorageCallback<StorageItem> callback) {
        addUpdatedAt(item);
        if (MobileShopSession.isCurrentAuthTypeRegistered(context)) {
            saveRegistered(name, item, callback, context);
        } else {
            saveUnRegistered(name, item, callback, context);
        }
    }

    /**
     * Unregistered sessions have no server copy, so the sync returns at once. Otherwise the chain
     * runs GET, then a local save via StorageGetCallback, then a push of all storages via
     * StorageListSaveCallback.
     */
    @Override
    public void syncStorage() {
        if (!MobileShopSession.isCurrentAuthTypeRegistered(context)) {
            return;
        }

        StorageGetRequest getRequest = new StorageGetRequest(context);
        new RequestHandler<StorageResponse>(new StorageGetCallback(this)) {}
                .executeWithName(getRequest, "StorageRepositoryImpl-StorageGetRequest");
    }

    private void deleteAllUnRegistered(DeleteStorageCallback callback, Context context) {
        DeleteAsyncTask deleteAsyncTask = new DeleteAsyncTask(callback, context);
        deleteAsyncTask.execute();
    }

    private void deleteUnRegistered(String name, StorageItem item, DeleteStorageCallback callback,
                                    Context context) {
        DeleteStorageItemAsyncTask deleteAsyncTask =
                new DeleteStorageItemAsyncTask(name, item, callback, context);
        deleteAsyncTask.execute();
    }

    /**
     * The local row is deleted first. The server DELETE, addressed by storage name and item key,
     * is sent only from the local onDeleted, even when the local count is 0. The caller sees the
     * local count only after the server succeeds. A server error is passed on, but the local row
     * stays deleted.
     */
    private void deleteRegistered(final String name, final StorageItem item,
                                  final DeleteStorageCallback callback, Context context) {
        DeleteStorageCallback deleteCallback = new DeleteStorageCallback() {
            @Override
            public void onDeleted(final int numberOfDeletedEntities) {
                StorageDeleteRequest deleteRequest = new StorageDeleteRequest(context, name, item.getKey());
                new RequestHandler<StorageResponse>(new RequestResultCallback() {
                    @Override
                    public void onSuccess(Object returnValue) {
                        callback.onDeleted(numberOfDeletedEntities);
                    }

                    @Override
                    public void onError(HttpResponseStatus error) {
                        callback.onError(error);
                    }
                }) {}.executeWithName(deleteRequest, "StorageRepositoryImpl-StorageDeleteRequest");
            }

            @Override
            public void onError(HttpResponseStatus error) {
                callback.onError(error);
            }
        };
        DeleteStorageItemAsyncTask deleteAsyncTask =
                new DeleteStorageItemAsyncTask(name, item, deleteCallback, context);
        deleteAsyncTask.execute();
    }

    private void saveUnRegistered(String name, StorageItem item,
                                  SaveStorageCallback<StorageItem> callback, Context context) {
        SaveItemAsyncTask saveAsyncTask = new SaveItemAsyncTask(name, item, callback, context);
        saveAsyncTask.execute();
    }

    /**
     * SaveItemCallback receives the local result, along with this repository, the item, the
     * context, the storage name and the caller's callback. On a 404 from the later PUT,
     * SaveItemRequestCallback uses those fields to retry through the storage-level saveRegistered.
     */
    private void saveRegistered(final String name, final StorageItem item,
                                final SaveStorageCallback<StorageItem> callback, Context context) {
        SaveItemCallback saveCallback = new SaveItemCallback(this, item, context, name, callback);
        SaveItemAsyncTask saveAsyncTask =
                new SaveItemAsyncTask(name, item, saveCallback, context);
        saveAsyncTask.execute();
    }

    /**
     * Every item in every storage is stamped before any write, so each storage of the list is
     * saved with timestamps.
     */
    @Override
    public void save(final List<Storage> storageList,
                     final SaveStorageCallback<HashMap<String, List<StorageItem>>> callback) {
        for (Storage storage : storageList) {
            for (StorageItem item : storage.getStorageItems()) {
                addUpdatedAt(item);
            }
        }
        if (MobileShopSession.isCurrentAuthTypeRegistered(context)) {
            saveRegistered(storageList, callback, context);
        } else {
            saveUnRegistered(storageList, callback, context);
        }
    }

    @Override
    public void save(final Storage list, final SaveStorageCallback<List<StorageItem>> callback) {
        for (StorageItem item : list.getStorageItems()) {
            addUpdatedAt(item);
        }
        if (MobileShopSession.isCurrentAuthTypeRegistered(context)) {
            saveRegistered(list, callback, context);
        } else {
            saveUnRegistered(list, callback, context);
        }

    }

    /**
     * Same order as the single-item delete, but the local task removes the whole storage and the
     * server DELETE names only the storage.
     */
    private void deleteRegistered(final Storage storage, final DeleteStorageCallback callback,
                                  final Context context) {

        DeleteStorageCallback deleteCallback = new DeleteStorageCallback() {
            @Override
            public void onDeleted(final int numberOfDeletedEntities) {
                StorageDeleteRequest deleteRequest = new StorageDeleteRequest(context, storage.getName());
                RequestHandler<StorageResponse> requestHandler =
                        new RequestHandler<StorageResponse>(new RequestResultCallback() {
                            @Override
                            public void onSuccess(Object returnValue) {
                                callback.onDeleted(numberOfDeletedEntities);
                            }

                            @Override
                            public void onError(HttpResponseStatus error) {
                                callback.onError(error);
                            }
                        }) {};
                requestHandler.executeWithName(deleteRequest, "StorageRepositoryImpl-StorageDeleteRequest");
            }

            @Override
            public void onError(HttpResponseStatus error) {
                callback.onError(error);
            }
        };
        DeleteStorageAsyncTask deleteAsyncTask =
                new DeleteStorageAsyncTask(storage, deleteCallback, context);
        deleteAsyncTask.execute();
    }

    private void deleteUnRegistered(Storage storage, DeleteStorageCallback callback,
                                    Context context) {
        DeleteStorageAsyncTask deleteAsyncTask =
                new DeleteStorageAsyncTask(storage, callback, context);
        deleteAsyncTask.execute();
    }

    private void saveUnRegistered(Storage storage,
                                  SaveStorageCallback<List<StorageItem>> callback,
                                  Context context) {
        SaveAsyncTask saveAsyncTask = new SaveAsyncTask(storage, callback, context);
        saveAsyncTask.execute();
    }

    /**
     * Package-visible because SaveItemRequestCallback calls it for its 404 retry. A local save via
     * SaveAsyncTask comes first. The server PUT of the whole storage is sent only if every item
     * was saved locally.
     */
    void
    saveRegistered(final Storage storage, final SaveStorageCallback<List<StorageItem>> callback,
                   final Context context) {


        SaveStorageCallback saveCallback = new SaveStorageCallback<List<StorageItem>>() {
            @Override
            public void onSaved() {
                // The body is built from the caller's Storage object, not from a fresh read of the
                // database.
                StoragePutRequestBody requestBody = new StoragePutRequestBody(storage);
                StoragePutRequest putRequest = new StoragePutRequest(context, requestBody);
                new RequestHandler<StorageResponse>(new RequestResultCallback() {
                    @Override
                    public void onSuccess(Object returnValue) {
                        callback.onSaved();
                    }

                    @Override
                    public void onError(HttpResponseStatus error) {
                        LogCat.e(TAG, "Storage PUT Request in save storage: " + error.getStatusCode());
                        // A server failure rejects every item of the storage, with the request
                        // exception's message as the reason, although the local rows stay written.
                        callback.onRejected(storage.getStorageItems(), error, error.getException().getMessage());
                    }
                }) {}.executeWithName(putRequest, "StorageRepositoryImpl-StoragePutRequest(SaveToServer)");
            }

            // Items refused by the local database are reported as they are, and no server request
            // is sent for any of them.
            @Override
            public void onRejected(List<StorageItem> storageItems, HttpResponseStatus httpResponseStatus, String reason) {
                callback.onRejected(storageItems, httpResponseStatus, reason);
            }

        };

        SaveAsyncTask saveAsyncTask = new SaveAsyncTask(storage, saveCallback, context);
        saveAsyncTask.execute();
    }

    private void saveUnRegistered(List<Storage> storageList,
                                  SaveStorageCallback<HashMap<String, List<StorageItem>>> callback,
                                  Context context) {
        SaveStorageListAsyncTask saveAsyncTask = new
                SaveStorageListAsyncTask(storageList, callback, context);
        saveAsyncTask.execute();
    }

    /**
     * The local save of all storages runs first. Only if it rejects nothing are the PUTs sent,
     * from a separate thread, so the wait below never blocks the main thread.
     */
    private void
    saveRegistered(final List<Storage> storageList,
                   final SaveStorageCallback<HashMap<String, List<StorageItem>>> callback,
                   final Context context) {


        SaveStorageCallback saveCallback =
                new SaveStorageCallback<HashMap<String, List<StorageItem>>>() {
                    @Override
                    public void onSaved() {
                        // Pushes the storages to the server on a background thread.
                        // The latch waits for all requests before the callback is notified.
                        new Thread(() -> {
                            // The count equals the number of storages, and each request callback
                            // counts down exactly once, on success or on error, so await returns
                            // after every reply has arrived. For example, with 3 storages the
                            // latch opens after the third reply. An empty list gives a count of 0,
                            // so await returns at once and onSaved is called.
                            CountDownLatch countDownLatch = new CountDownLatch(storageList.size());
                            HashMap<String, List<StorageItem>> saveUnsuccessful = new HashMap();
                            for (Storage storage : storageList) {
                                StoragePutRequestBody requestBody = new StoragePutRequestBody(storage);
                                StoragePutRequest putRequest = new StoragePutRequest(context, requestBody);
                                new RequestHandler<StorageResponse>(new RequestResultCallback() {
                                    @Override
                                    public void onSuccess(Object returnValue) {
                                        countDownLatch.countDown();
                                    }

                                    @Override
                                    public void onError(HttpResponseStatus error) {
                                        LogCat.e(TAG, "Storage PUT Request: " + error.getStatusCode());
                                        // Failures are keyed by storage name, so two failing
                                        // storages with the same name leave a single entry.
                                        saveUnsuccessful.put(storage.getName(), storage.getStorageItems());
                                        countDownLatch.countDown();
                                    }
                                }) {}.executeWithName(putRequest, "StorageRepositoryImpl-StoragePutRequest(SaveToServerII)");
                            }
                            try {
                                countDownLatch.await();
                                // With 3 storages where one PUT fails, the map holds one entry and
                                // the caller gets onRejected with a null status. Either callback
                                // runs on this background thread, not on the main thread.
                                if (saveUnsuccessful.isEmpty()) {
                                    callback.onSaved();
                                } else {
                                    callback.onRejected(saveUnsuccessful, null, "Check LogCat for further information.");
                                }
                            } catch (InterruptedException e) {
                                LogCat.e(TAG, e.getMessage());
                            }
                        }).start();
                    }

                    @Override
                    public void onRejected(HashMap<String, List<StorageItem>> storageItems,
                                           HttpResponseStatus httpResponseStatus, String reason) {
                        callback.onRejected(storageItems, httpResponseStatus, reason);
                    }
                };

        SaveStorageListAsyncTask saveAsyncTask = new SaveStorageListAsyncTask(storageList, saveCallback, context);
        saveAsyncTask.execute();
    }

    /**
     * Saves one item locally. StoragePeer.save returns a long, where -1 means the row was refused
     * and any other value counts as saved.
     */
    private static class SaveItemAsyncTask extends AsyncTask<Void, Void, Long> {
        private static final String TAG = "SaveItemAsyncTask";

        private final String storageName;
        private final StorageItem item;
        private final SaveStorageCallback<StorageItem> callback;
        private final WeakReference<Context> weakReference;

        SaveItemAsyncTask(String storageName, StorageItem item,
                          SaveStorageCallback<StorageItem> callback, Context context) {
            this.storageName = storageName;
            this.item = item;
            this.callback = callback;
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        protected Long doInBackground(Void... voids) {
            // Renames the worker thread that runs the task so log output shows which task used it.
            // Every task in this class does the same.
            Thread.currentThread().setName("SaveItemAsyncTask");
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider
                    .getInstance(weakReference.get()));
            return storagePeer.save(storageName, item);
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // The boxed Long is unboxed for the comparison, so a null result from StoragePeer.save
            // would throw here.
            if (aLong == -1) {
                callback.onRejected(item, null,
                        "Failed to save to database. Probably a more recent updatedAt prohibits " +
                                "an update.");
            } else {
                callback.onSaved();
            }
        }
    }

    /**
     * Package-visible and static so StorageGetCallback can start it directly. saveList returns the
     * refused items grouped by storage name, and an empty map means all were written.
     */
    static class SaveStorageListAsyncTask
            extends AsyncTask<Void, Void, HashMap<String, List<StorageItem>>> {
        private static final String TAG = "SaveStorageListAsyncTask";

        private final List<Storage> storageList;
        private final SaveStorageCallback<HashMap<String, List<StorageItem>>> callback;
        private final WeakReference<Context> weakReference;

        SaveStorageListAsyncTask(List<Storage> storageList,
                                 SaveStorageCallback<HashMap<String, List<StorageItem>>> callback,
                                 Context context) {
            this.storageList = storageList;
            this.callback = callback;
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        protected HashMap<String, List<StorageItem>> doInBackground(Void... voids) {
            Thread.currentThread().setName("SaveStorageListAsyncTask");
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider
                    .getInstance(weakReference.get()));
            return storagePeer.saveList(storageList);
        }

        @Override
        protected void onPostExecute(HashMap<String, List<StorageItem>> saveUnsuccessful) {
            super.onPostExecute(saveUnsuccessful);
            // Unlike the other save tasks, this one accepts a null callback and then just drops
            // the result.
            if (callback != null) {
                if (saveUnsuccessful.isEmpty()) {
                    callback.onSaved();
                } else {
                    callback.onRejected(saveUnsuccessful, null,
                            "Failed to save to database. Probably a more recent updatedAt "
                                    + "prohibits an update.");
                }
            }
        }
    }

    /**
     * Saves one storage locally. The returned list holds the refused items, so an empty list means
     * success and anything else rejects exactly those items.
     */
    private static class SaveAsyncTask extends AsyncTask<Void, Void, List<StorageItem>> {
        private static final String TAG = "SaveAsyncTask";

        private final Storage storage;
        private final SaveStorageCallback<List<StorageItem>> callback;
        private final WeakReference<Context> weakReference;

        SaveAsyncTask(Storage storage, SaveStorageCallback<List<StorageItem>> callback,
                      Context context) {
            this.storage = storage;
            this.callback = callback;
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        protected List<StorageItem> doInBackground(Void... voids) {
            Thread.currentThread().setName("SaveAsyncTask");
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider
                    .getInstance(weakReference.get()));
            return storagePeer.save(storage);
        }

        @Override
        protected void onPostExecute(List<StorageItem> saveUnsuccessful) {
            super.onPostExecute(saveUnsuccessful);
            if (saveUnsuccessful.isEmpty()) {
                callback.onSaved();
            } else {
                callback.onRejected(saveUnsuccessful, null,
                        "Failed to save to database. Probably a more recent updatedAt "
                        + "prohibits an update.");
            }
        }
    }

    /**
     * Loads every local storage for pushStorage and StorageListSaveCallback. The callback must be
     * non-null because it is called unconditionally.
     */
    private static class GetStorageListAsyncTask extends AsyncTask<Void, Void, List<Storage>> {
        private static final String TAG = "GetStorageListAsyncTask";

        private final GetStorageCallback<List<Storage>> callback;
        private final WeakReference<Context> weakReference;

        GetStorageListAsyncTask(GetStorageCallback<List<Storage>> callback, Context context) {
            this.callback = callback;
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        protected List<Storage> doInBackground(Void... voids) {
            Thread.currentThread().setName("GetStorageListAsyncTask");
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider
                    .getInstance(weakReference.get()));
            return storagePeer.getStorageList();
        }

        @Override
        protected void onPostExecute(List<Storage> storage) {
            super.onPostExecute(storage);
            callback.onLoaded(storage);
        }
    }

    /**
     * Looks up one item by storage name and key. Whatever StoragePeer returns is passed unchanged
     * to onLoaded.
     */
    private static class GetStorageItemAsyncTask extends AsyncTask<Void, Void, StorageItem> {
        private static final String TAG = "GetStorageItemAsyncTask";

        private final String storageName;
        private final String key;
        private final GetStorageCallback<StorageItem> callback;
        private final WeakReference<Context> weakReference;

        GetStorageItemAsyncTask(String storageName, String key,
                                GetStorageCallback<StorageItem> callback, Context context) {
            this.storageName = storageName;
            this.key = key;
            this.callback = callback;
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        protected StorageItem doInBackground(Void... voids) {
            Thread.currentThread().setName("GetStorageItemAsyncTask");
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider
                    .getInstance(weakReference.get()));
            return storagePeer.getStorageItem(storageName, key);
        }

        @Override
        protected void onPostExecute(StorageItem storage) {
            super.onPostExecute(storage);
            callback.onLoaded(storage);
        }
    }

    /**
     * Loads one storage by name and passes the result unchanged to onLoaded.
     */
    private static class GetStorageAsyncTask extends AsyncTask<Void, Void, Storage> {
        private static final String TAG = "GetStorageAsyncTask";

        private final String storageName;
        private final GetStorageCallback<Storage> callback;
        private final WeakReference<Context> weakReference;

        GetStorageAsyncTask(String storageName, GetStorageCallback<Storage> callback,
                            Context context) {
            this.storageName = storageName;
            this.callback = callback;
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        protected Storage doInBackground(Void... voids) {
            Thread.currentThread().setName("GetStorageAsyncTask");
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider
                    .getInstance(weakReference.get()));
            return storagePeer.getStorage(storageName);
        }

        @Override
        protected void onPostExecute(Storage storage) {
            super.onPostExecute(storage);
            callback.onLoaded(storage);
        }
    }

    /**
     * Removes every storage from the local database and reports the count StoragePeer returns. The
     * callback may be null, in which case the count is dropped.
     */
    private static class DeleteAsyncTask extends AsyncTask<Void, Void, Integer> {
        private static final String TAG = "DeleteAsyncTask";

        private final WeakReference<Context> weakReference;

        private final DeleteStorageCallback callback;

        DeleteAsyncTask(DeleteStorageCallback callback, Context context) {
            this.weakReference = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Thread.currentThread().setName("DeleteAsyncTask");
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider
                    .getInstance(weakReference.get()));
            return storagePeer.deleteAll();
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
            if (callback != null) {
                callback.onDeleted(i);
            }
        }
    }

    /**
     * Deletes a whole storage locally. In the registered path, the callback is the wrapper that
     * sends the server DELETE.
     */
    private static class DeleteStorageAsyncTask extends AsyncTask<Void, Void, Integer> {
        private static final String TAG = "DeleteStorageAsyncTask";

        private final Storage storage;
        private final DeleteStorageCallback callback;
        private final WeakReference<Context> weakReference;

        DeleteStorageAsyncTask(Storage storage, DeleteStorageCallback callback, Context context) {
            this.storage = storage;
            this.callback = callback;
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Thread.currentThread().setName("DeleteStorageAsyncTask");
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider
                    .getInstance(weakReference.get()));
            return storagePeer.delete(storage);
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
            callback.onDeleted(i);
        }
    }

    /**
     * Deletes one item locally by storage name and item. The returned count is passed straight to
     * onDeleted, so the callback must be non-null.
     */
    private static class DeleteStorageItemAsyncTask extends AsyncTask<Void, Void, Integer> {
        private static final String TAG = "DeleteStorageItemAsyncTask";

        private final String storageName;
        private final StorageItem item;
        private final DeleteStorageCallback callback;
        private final WeakReference<Context> weakReference;

        DeleteStorageItemAsyncTask(String storageName, StorageItem item,
                                   DeleteStorageCallback callback, Context context) {
            this.storageName = storageName;
            this.item = item;
            this.callback = callback;
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Thread.currentThread().setName("DeleteStorageItemAsyncTask");
            StoragePeer storagePeer = new StoragePeer(DatabaseProvider
                    .getInstance(weakReference.get()));
            return storagePeer.delete(storageName, item);
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
            callback.onDeleted(i);
        }
    }

}
