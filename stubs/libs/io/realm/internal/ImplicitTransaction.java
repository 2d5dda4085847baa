// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.internal.ImplicitTransaction: here it
// is the whole in-memory store of one Realm name (its tables by name) with its single write lock.
package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

public class ImplicitTransaction {
    private final Map<String, Table> tables = new HashMap<String, Table>();
    private Thread writer;

    public synchronized boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** Returns the table of that name, adding an empty one when there is none. */
    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this);
            tables.put(name, table);
        }
        return table;
    }

    /** Waits while another thread writes; one thread may not open a second write. */
    public synchronized void beginWrite() {
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        while (writer != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while waiting for the write lock", e);
            }
        }
        writer = Thread.currentThread();
    }

    public synchronized void endWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        writer = null;
        notifyAll();
    }

    synchronized void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
