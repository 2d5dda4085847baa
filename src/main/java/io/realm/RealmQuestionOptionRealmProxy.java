/*
 * Realm proxy for RealmQuestionOption that keeps its single string field, option, in a database
 * row. The accessors look up the column index in Realm.columnIndices by class and field name on
 * each call. initTable creates the "class_RealmQuestionOption" table with that one column when it
 * is missing, and validateTable checks that an existing table has exactly that column with STRING
 * type. toString, hashCode and equals all work on the stored option value.
 */
package io.realm;

import com.alviria.topfanz.engage.quiz.RealmQuestionOption;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmQuestionOptionRealmProxy extends RealmQuestionOption {

    public String getOption() {
        // A missing index entry for "RealmQuestionOption" or "option" fails when the null index is
        // unboxed.
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuestionOption").get("option"));
    }

    public void setOption(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuestionOption").get("option"), value);
    }

    /**
     * An existing table is returned unchanged; the column is added only when the table is created.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmQuestionOption")) {
            Table table = transaction.getTable("class_RealmQuestionOption");
            table.addColumn(ColumnType.STRING, "option");
            return table;
        }
        return transaction.getTable("class_RealmQuestionOption");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_RealmQuestionOption")) {
            Table table = transaction.getTable("class_RealmQuestionOption");
            // Any extra or missing column fails here, before the name and type checks.
            if (table.getColumnCount() != 1) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for (long i = 0; i < 1; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("option")) {
                throw new IllegalStateException("Missing column 'option'");
            }
            if (columnTypes.get("option") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'option'");
            }
        }
    }

    public static List<String> getFieldNames() {
        return Arrays.asList("option");
    }

    @Override
    public String toString() {
        return "RealmQuestionOption = [" +
                "{option:" + getOption() +
                "} " +"]";
    }

    @Override
    public int hashCode() {
        int result = 17;
        // With one field the hash is 31 * 17 plus the option's hash, so a null option hashes to
        // 527.
        result = 31 * result + ((getOption() != null) ? getOption().hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (this == o) {
            equals = true;
        } else if (o != null && getClass() == o.getClass()) {
            RealmQuestionOptionRealmProxy that = (RealmQuestionOptionRealmProxy) o;
            equals = !(getOption() != null ? !getOption().equals(that.getOption()) : that.getOption() != null);
        }

        return equals;
    }
}
