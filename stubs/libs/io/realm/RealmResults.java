// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.RealmResults: the rows a query found,
// each read as a proxy bound to its stored row.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Long> rowIndexes;

    RealmResults(Realm realm, Class<E> clazz, List<Long> rowIndexes) {
        this.realm = realm;
        this.clazz = clazz;
        this.rowIndexes = rowIndexes;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rowIndexes.get(location));
    }

    @Override
    public int size() {
        return rowIndexes.size();
    }
}
