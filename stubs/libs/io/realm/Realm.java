// Stand-in for Realm Java 0.72 (io.realm:realm-android, native code that cannot run on the JVM): an
// in-memory Realm. One store per Realm name, kept for the process; each model's table is made by its
// checked-in proxy's initTable, validated by its validateTable, and its column indexes are published in
// columnIndices for the proxies. One writer at a time per store; change listeners are told after each
// commit, on the looper of the thread that opened their Realm (the main looper when that thread has none).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {
    static final Map<String, Map<String, Long>> columnIndices = new ConcurrentHashMap<String, Map<String, Long>>();

    private static final Map<String, ImplicitTransaction> stores = new HashMap<String, ImplicitTransaction>();
    private static final List<Realm> instances = new CopyOnWriteArrayList<Realm>();

    private final ImplicitTransaction transaction;
    private final Handler handler;
    private final List<RealmChangeListener> changeListeners = new CopyOnWriteArrayList<RealmChangeListener>();

    private Realm(ImplicitTransaction transaction) {
        this.transaction = transaction;
        this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public static Realm getInstance(Context context, String fileName) {
        ImplicitTransaction store;
        synchronized (stores) {
            store = stores.get(fileName);
            if (store == null) {
                store = new ImplicitTransaction();
                stores.put(fileName, store);
            }
        }
        Realm realm = new Realm(store);
        instances.add(realm);
        return realm;
    }

    /** Drops the store of that name; Realms opened later under the name start empty. */
    public static boolean deleteRealmFile(Context context, String fileName) {
        synchronized (stores) {
            stores.remove(fileName);
        }
        return true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return get(clazz, table(clazz).addEmptyRow());
    }

    public void beginTransaction() {
        transaction.beginWrite();
    }

    public void commitTransaction() {
        transaction.endWrite();
        for (Realm realm : instances) {
            if (realm.transaction == transaction) {
                realm.sendNotifications();
            }
        }
    }

    public void addChangeListener(RealmChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener listener) {
        changeListeners.remove(listener);
    }

    private void sendNotifications() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (RealmChangeListener listener : changeListeners) {
                    listener.onChange();
                }
            }
        });
    }

    /** The model's table, made and checked by its proxy on first use in this store. */
    @SuppressWarnings("unchecked")
    Table table(Class<? extends RealmObject> clazz) {
        String name = clazz.getSimpleName();
        synchronized (transaction) {
            if (!transaction.hasTable("class_" + name) || !columnIndices.containsKey(name)) {
                try {
                    Class<?> proxy = proxyClass(clazz);
                    proxy.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
                    proxy.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
                    List<String> fieldNames = (List<String>) proxy.getMethod("getFieldNames").invoke(null);
                    Table table = transaction.getTable("class_" + name);
                    Map<String, Long> indices = new HashMap<String, Long>();
                    for (long i = 0; i < table.getColumnCount(); i++) {
                        if (fieldNames.contains(table.getColumnName(i))) {
                            indices.put(table.getColumnName(i), i);
                        }
                    }
                    columnIndices.put(name, indices);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not set up the table of " + name, e);
                }
            }
            return transaction.getTable("class_" + name);
        }
    }

    /** A proxy of the model bound to one stored row. */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        try {
            E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = table(clazz).getRow(rowIndex);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not make the proxy of " + clazz.getSimpleName(), e);
        }
    }

    private static Class<?> proxyClass(Class<? extends RealmObject> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }
}
