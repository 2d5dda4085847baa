// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.RealmObject: base of the app's Realm
// models; the generated proxies read and write their fields through the row set here by Realm.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {
    protected Realm realm;
    Row row;

    protected Row realmGetRow() {
        return row;
    }
}
