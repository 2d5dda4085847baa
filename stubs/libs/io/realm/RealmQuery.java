// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.RealmQuery: equality conditions on
// string fields, matched against every stored row of the model's table.
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans every row; an unknown field throws only when a row is tested, not in equalTo as in Realm.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, String> conditions = new LinkedHashMap<String, String>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // A repeated field replaces its earlier value here; Realm keeps both conditions.
        conditions.put(fieldName, value);
        return this;
    }

    public E findFirst() {
        List<Long> found = find(true);
        return found.isEmpty() ? null : realm.get(clazz, found.get(0));
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, find(false));
    }

    private List<Long> find(boolean firstOnly) {
        Table table = realm.table(clazz);
        Map<String, Long> columns = Realm.columnIndices.get(clazz.getSimpleName());
        List<Long> found = new ArrayList<Long>();
        for (long i = 0; i < table.size() && !(firstOnly && !found.isEmpty()); i++) {
            boolean matches = true;
            for (Map.Entry<String, String> condition : conditions.entrySet()) {
                Long column = columns.get(condition.getKey());
                if (column == null) {
                    throw new IllegalArgumentException("Field '" + condition.getKey() + "' does not exist.");
                }
                String value = table.getRow(i).getString(column);
                matches &= value == null ? condition.getValue() == null : value.equals(condition.getValue());
            }
            if (matches) {
                found.add(i);
            }
        }
        return found;
    }
}
