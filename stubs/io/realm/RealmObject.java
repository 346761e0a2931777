// Stand-in for Realm's io.realm.RealmObject: the base of the classes that the store keeps; their
// fields are what a row holds.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
}
