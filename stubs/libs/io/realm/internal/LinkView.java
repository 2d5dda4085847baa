// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.internal.LinkView: the ordered row
// indexes held in one row's LINK_LIST cell; changes need the store's write transaction.
package io.realm.internal;

import java.util.List;

public class LinkView {
    private final ImplicitTransaction store;
    private final List<Long> links;

    LinkView(ImplicitTransaction store, List<Long> links) {
        this.store = store;
        this.links = links;
    }

    public void add(long rowIndex) {
        synchronized (store) {
            store.checkWrite();
            links.add(rowIndex);
        }
    }

    public void clear() {
        synchronized (store) {
            store.checkWrite();
            links.clear();
        }
    }

    public long size() {
        synchronized (store) {
            return links.size();
        }
    }

    public long getTargetRowIndex(long position) {
        synchronized (store) {
            return links.get((int) position);
        }
    }
}
