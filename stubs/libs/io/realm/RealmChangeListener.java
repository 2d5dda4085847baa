// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.RealmChangeListener: told after each
// commit to the Realm it is added to. Part of the in-memory Realm replacement in stubs/libs/io/realm.
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
