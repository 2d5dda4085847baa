// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.internal.Row: one row of an in-memory
// Table, read and written in place by the proxies; writes need the store's write transaction.
package io.realm.internal;

import java.util.List;

public class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public long getIndex() {
        return index;
    }

    public String getString(long columnIndex) {
        return (String) table.get(index, columnIndex);
    }

    public void setString(long columnIndex, String value) {
        table.set(index, columnIndex, value);
    }

    public long getLong(long columnIndex) {
        return (Long) table.get(index, columnIndex);
    }

    public void setLong(long columnIndex, long value) {
        table.set(index, columnIndex, value);
    }

    public double getDouble(long columnIndex) {
        return (Double) table.get(index, columnIndex);
    }

    public void setDouble(long columnIndex, double value) {
        table.set(index, columnIndex, value);
    }

    @SuppressWarnings("unchecked")
    public LinkView getLinkList(long columnIndex) {
        return new LinkView(table.getStore(), (List<Long>) table.get(index, columnIndex));
    }
}
