// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.RealmList: a live view of one row's
// link list; adding or clearing changes the stored links (inside a write transaction).
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;

public class RealmList<E extends RealmObject> extends AbstractList<E> {
    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;

    RealmList(Class<E> clazz, LinkView view, Realm realm) {
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
    }

    @Override
    public boolean add(E object) {
        view.add(object.realmGetRow().getIndex());
        return true;
    }

    @Override
    public void clear() {
        view.clear();
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, view.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        return (int) view.size();
    }
}
