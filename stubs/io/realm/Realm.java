// Stand-in for the Realm database (io.realm.Realm), which cannot run on a desktop JVM: a small
// object store. Every Realm of one configuration shares one RealmStore, kept in memory and written
// to a file of the configuration's name in the app's files folder at each commit.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Collection;

public class Realm {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(RealmStore.open(new File(context.getFilesDir(), defaultConfiguration.name)));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.rollback();
    }

    /** Runs the transaction and commits it; if it throws, nothing it did is kept. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction later on this thread's looper, then reports to onSuccess, or to onError
     * when the transaction threw.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        new Handler(Looper.myLooper()).post(() -> {
            try {
                executeTransaction(transaction);
            } catch (Throwable e) {
                if (onError != null) onError.onError(e);
                return;
            }
            if (onSuccess != null) onSuccess.onSuccess();
        });
    }

    public void insert(RealmObject object) {
        store.put(object, false);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) store.put(object, true);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        store.table(clazz).clear();
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
