/*
 * Realm proxy for RealmLeaderboard that keeps its three string fields (key, etag, json) in columns
 * of a database row instead of Java fields. Each accessor looks up the column index in
 * Realm.columnIndices by class and field name, then reads or writes the row from realmGetRow. The
 * static initTable and validateTable create or check the "class_RealmLeaderboard" table with these
 * columns, and getFieldNames lists them in the same order. toString, hashCode and equals all work
 * on the stored values.
 */
package io.realm;

import com.alviria.topfanz.leaderboards.store.RealmLeaderboard;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmLeaderboardRealmProxy extends RealmLeaderboard {

    public String getKey() {
        // The index map is read on every call and must already hold an entry for
        // "RealmLeaderboard" and this field name; a missing entry fails when the null index is
        // unboxed.
        return realmGetRow().getString(Realm.columnIndices.get("RealmLeaderboard").get("key"));
    }

    public void setKey(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmLeaderboard").get("key"), value);
    }

    public String getEtag() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmLeaderboard").get("etag"));
    }

    public void setEtag(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmLeaderboard").get("etag"), value);
    }

    public String getJson() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmLeaderboard").get("json"));
    }

    public void setJson(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmLeaderboard").get("json"), value);
    }

    /**
     * Columns are added in the order key, etag, json only when the table is new. An existing table
     * is returned as is, with no check of its layout.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmLeaderboard")) {
            Table table = transaction.getTable("class_RealmLeaderboard");
            table.addColumn(ColumnType.STRING, "key");
            table.addColumn(ColumnType.STRING, "etag");
            table.addColumn(ColumnType.STRING, "json");
            return table;
        }
        return transaction.getTable("class_RealmLeaderboard");
    }

    /**
     * Does nothing when the table is absent. Otherwise it needs exactly three columns, each of
     * key, etag and json present with STRING type, and throws IllegalStateException on the first
     * mismatch. Column order is not checked because names are collected into a map.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_RealmLeaderboard")) {
            Table table = transaction.getTable("class_RealmLeaderboard");
            if (table.getColumnCount() != 3) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for (long i = 0; i < 3; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("key")) {
                throw new IllegalStateException("Missing column 'key'");
            }
            if (columnTypes.get("key") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'key'");
            }
            if (!columnTypes.containsKey("etag")) {
                throw new IllegalStateException("Missing column 'etag'");
            }
            if (columnTypes.get("etag") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'etag'");
            }
            if (!columnTypes.containsKey("json")) {
                throw new IllegalStateException("Missing column 'json'");
            }
            if (columnTypes.get("json") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'json'");
            }
        }
    }

    public static List<String> getFieldNames() {
        return Arrays.asList("key", "etag", "json");
    }

    @Override
    public String toString() {
        return "RealmLeaderboard = [" +
                "{key:" + getKey() +
                "} " +"{etag:" + getEtag() +
                "} " +"{json:" + getJson() +
                "} " +"]";
    }

    @Override
    public int hashCode() {
        int result = 17;
        // The usual 17/31 combination over the three values, with null counted as 0, consistent
        // with the field-wise equals below.
        result = 31 * result + ((getKey() != null) ? getKey().hashCode() : 0);
        result = 31 * result + ((getEtag() != null) ? getEtag().hashCode() : 0);
        result = 31 * result + ((getJson() != null) ? getJson().hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by stored values, not by row: two proxies on different rows with the same
        // key, etag and json are equal. An instance of any other class, including a plain
        // RealmLeaderboard, is never equal.
        boolean equals = false;
        if (this == o) {
            equals = true;
        } else if (o != null && getClass() == o.getClass()) {
            RealmLeaderboardRealmProxy that = (RealmLeaderboardRealmProxy) o;
            // Null-safe comparison: both null counts as equal, only one null as unequal.
            equals = !(getKey() != null ? !getKey().equals(that.getKey()) : that.getKey() != null);
            equals = equals && !(getEtag() != null ? !getEtag().equals(that.getEtag()) : that.getEtag() != null);
            equals = equals && !(getJson() != null ? !getJson().equals(that.getJson()) : that.getJson() != null);
        }

        return equals;
    }
}
