// Stand-in for Realm's io.realm.RealmQuery: conditions on a class's fields. Conditions joined
// without or() must all hold; or() starts another alternative.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Keeps conditions in groups; run() keeps a row when every condition of some group holds, then
 * sorts if sort() was called, and findAllAsync registers results so each commit reruns them.
 */
public class RealmQuery<E extends RealmObject> {
    final RealmStore store;
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        alternatives.add(new ArrayList<>());
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field field = RealmStore.field(clazz, fieldName);
        alternatives.get(alternatives.size() - 1).add(row -> test.test(RealmStore.get(field, row)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value::equals);
    }

    /**
     * A null value throws here when the method reference is made, unlike Realm, which accepts null
     * to match null fields.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value::equals);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return add(fieldName, v -> ((Number) v).longValue() < value);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return add(fieldName, v -> ((Number) v).longValue() > value);
    }

    public RealmQuery<E> between(String fieldName, int from, int to) {
        return add(fieldName, v -> ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).startsWith(value));
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sort) {
        Field field = RealmStore.field(clazz, fieldName);
        Comparator<E> byField = Comparator.comparing(row -> (Comparable<Object>) RealmStore.get(field, row),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sort == Sort.ASCENDING ? byField : byField.reversed();
        return this;
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : store.table(clazz).values()) {
            if (alternatives.stream().anyMatch(conditions -> conditions.stream().allMatch(c -> c.test(row)))) {
                rows.add(clazz.cast(row));
            }
        }
        if (order != null) rows.sort(order);
        return rows;
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The results reach their listeners later on this thread's looper, and again after each commit that changes them. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<>(this, new Handler(Looper.myLooper()));
        store.watch(results);
        results.update();
        return results;
    }
}
