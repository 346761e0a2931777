// Stand-in for Realm's io.realm.RealmChangeListener: receives query results when they change.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
