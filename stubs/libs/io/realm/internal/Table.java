// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.internal.Table: an in-memory table of
// typed columns and rows, kept in its ImplicitTransaction (the store of one Realm name) for the process.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps columns and rows as Java lists guarded by the store's monitor; adding a column copies
 * every row array to append that column's default value.
 */
public class Table {
    private final ImplicitTransaction store;
    private final List<String> names = new ArrayList<String>();
    private final List<ColumnType> types = new ArrayList<ColumnType>();
    private final List<Object[]> rows = new ArrayList<Object[]>();

    Table(ImplicitTransaction store) {
        this.store = store;
    }

    public long addColumn(ColumnType type, String name) {
        synchronized (store) {
            names.add(name);
            types.add(type);
            for (int i = 0; i < rows.size(); i++) {
                Object[] old = rows.get(i);
                Object[] row = new Object[names.size()];
                System.arraycopy(old, 0, row, 0, old.length);
                row[old.length] = defaultValue(type);
                rows.set(i, row);
            }
            return names.size() - 1;
        }
    }

    /** The links of a LINK_LIST column hold row indexes of the target table. */
    public long addColumnLink(ColumnType type, String name, Table target) {
        // The target table is ignored here, unlike Realm, which records it as the link column's
        // target.
        return addColumn(type, name);
    }

    public long getColumnCount() {
        synchronized (store) {
            return names.size();
        }
    }

    public String getColumnName(long columnIndex) {
        synchronized (store) {
            return names.get((int) columnIndex);
        }
    }

    public ColumnType getColumnType(long columnIndex) {
        synchronized (store) {
            return types.get((int) columnIndex);
        }
    }

    public long size() {
        synchronized (store) {
            return rows.size();
        }
    }

    /** Adds a row holding "" for strings, 0 for numbers and no links; needs a write transaction. */
    public long addEmptyRow() {
        synchronized (store) {
            store.checkWrite();
            Object[] row = new Object[names.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = defaultValue(types.get(i));
            }
            rows.add(row);
            return rows.size() - 1;
        }
    }

    public Row getRow(long rowIndex) {
        return new Row(this, rowIndex);
    }

    Object get(long rowIndex, long columnIndex) {
        synchronized (store) {
            return rows.get((int) rowIndex)[(int) columnIndex];
        }
    }

    void set(long rowIndex, long columnIndex, Object value) {
        synchronized (store) {
            store.checkWrite();
            rows.get((int) rowIndex)[(int) columnIndex] = value;
        }
    }

    ImplicitTransaction getStore() {
        return store;
    }

    private static Object defaultValue(ColumnType type) {
        switch (type) {
            case STRING:
                return "";
            case INTEGER:
                return 0L;
            case DOUBLE:
                return 0.0;
            default:
                return new ArrayList<Long>();
        }
    }
}
