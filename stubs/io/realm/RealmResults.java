// Stand-in for Realm's io.realm.RealmResults: the rows a query found, as a list, and the listeners
// that receive them.
package io.realm;

import android.os.Handler;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows = new ArrayList<>();
    private String delivered;

    RealmResults(RealmQuery<E> query, Handler handler) {
        this.query = query;
        this.handler = handler;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    /** Runs the query later and delivers the rows if they are new or differ from those last delivered. */
    void update() {
        handler.post(() -> {
            List<E> found = query.run();
            String now = RealmStore.describe(found);
            if (now.equals(delivered)) return;
            rows = found;
            delivered = now;
            for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) listener.onChange(this);
        });
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
