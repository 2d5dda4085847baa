/*
 * Stores and reads quiz question fields in rows of the "class_RealmQuestion" table, one row per
 * object, rather than in Java fields. Every accessor goes through realmGetRow() and looks up its
 * column index by name in the static Realm.columnIndices map on each call. initTable builds the
 * ten-column table, creating the option table first so the link column has a target. validateTable
 * checks an existing table against the same names and types, and getFieldNames lists them in
 * column order. toString, hashCode and equals are built from the getters, so each call reads the
 * current row values.
 */
package io.realm;

import com.alviria.topfanz.engage.quiz.RealmQuestion;
import com.alviria.topfanz.engage.quiz.RealmQuestionOption;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every getter and setter reads or writes through realmGetRow() and looks up its column index in
 * Realm.columnIndices under the key "RealmQuestion", so the row and that map entry must both be in
 * place before any accessor is used.
 */
public class RealmQuestionRealmProxy extends RealmQuestion {

    public String getId() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuestion").get("id"));
    }

    public void setId(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuestion").get("id"), value);
    }

    public String getTitle() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuestion").get("title"));
    }

    public void setTitle(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuestion").get("title"), value);
    }

    public String getQuestion() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuestion").get("question"));
    }

    public void setQuestion(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuestion").get("question"), value);
    }

    public int getPoints() {
        // The column holds a long and the cast keeps only its low 32 bits, so a stored 4294967297
        // reads back as 1.
        return (int) realmGetRow().getLong(Realm.columnIndices.get("RealmQuestion").get("points"));
    }

    public void setPoints(int value) {
        // Widening int to long loses nothing, so any value written here reads back unchanged
        // through getPoints.
        realmGetRow().setLong(Realm.columnIndices.get("RealmQuestion").get("points"), (long) value);
    }

    public RealmList<RealmQuestionOption> getOptions() {
        // Each call builds a new RealmList over the row's link list, bound to this object's realm,
        // so two calls never return the same list object.
        return new RealmList<RealmQuestionOption>(RealmQuestionOption.class, realmGetRow().getLinkList(Realm.columnIndices.get("RealmQuestion").get("options")), realm);
    }

    /**
     * The link list is fetched before the null check. A null value leaves the stored links
     * unchanged; any other value replaces them.
     */
    public void setOptions(RealmList<RealmQuestionOption> value) {
        LinkView links = realmGetRow().getLinkList(Realm.columnIndices.get("RealmQuestion").get("options"));
        if (value == null) {
            return;
        }
        // Clearing first makes the stored links follow the order of the given list exactly,
        // instead of being appended after the old ones.
        links.clear();
        for (RealmObject linkedObject : value) {
            // Only the row index is stored, so each element's row is taken as a row of the
            // class_RealmQuestionOption table that the column links to.
            links.add(linkedObject.realmGetRow().getIndex());
        }
    }

    public int getCorrect() {
        // The same long-to-int narrowing as getPoints applies here.
        return (int) realmGetRow().getLong(Realm.columnIndices.get("RealmQuestion").get("correct"));
    }

    public void setCorrect(int value) {
        realmGetRow().setLong(Realm.columnIndices.get("RealmQuestion").get("correct"), (long) value);
    }

    public String getHash() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuestion").get("hash"));
    }

    public void setHash(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuestion").get("hash"), value);
    }

    public int getNumber() {
        // The same long-to-int narrowing as getPoints applies here.
        return (int) realmGetRow().getLong(Realm.columnIndices.get("RealmQuestion").get("number"));
    }

    public void setNumber(int value) {
        realmGetRow().setLong(Realm.columnIndices.get("RealmQuestion").get("number"), (long) value);
    }

    public String getQuiz_name() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuestion").get("quiz_name"));
    }

    public void setQuiz_name(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuestion").get("quiz_name"), value);
    }

    public String getUrl() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuestion").get("url"));
    }

    public void setUrl(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuestion").get("url"), value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // The branch calls getTable for a name that hasTable reported missing and then adds
        // columns, so getTable is what creates the table here. The order of the addColumn calls
        // fixes the column positions 0 to 9.
        if (!transaction.hasTable("class_RealmQuestion")) {
            Table table = transaction.getTable("class_RealmQuestion");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "title");
            table.addColumn(ColumnType.STRING, "question");
            table.addColumn(ColumnType.INTEGER, "points");
            // This runs before the link column is added because addColumnLink takes the option
            // table as its target, so that table has to exist first.
            if (!transaction.hasTable("class_RealmQuestionOption")) {
                RealmQuestionOptionRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "options", transaction.getTable("class_RealmQuestionOption"));
            table.addColumn(ColumnType.INTEGER, "correct");
            table.addColumn(ColumnType.STRING, "hash");
            table.addColumn(ColumnType.INTEGER, "number");
            table.addColumn(ColumnType.STRING, "quiz_name");
            table.addColumn(ColumnType.STRING, "url");
            return table;
        }
        // An existing table is returned as it is; its columns are checked only by validateTable.
        return transaction.getTable("class_RealmQuestion");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        // If the table is absent, nothing is checked and no exception is thrown.
        if (transaction.hasTable("class_RealmQuestion")) {
            Table table = transaction.getTable("class_RealmQuestion");
            // The count must be exactly 10, so a table that has all ten expected columns plus one
            // more still fails here.
            if (table.getColumnCount() != 10) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // Columns 0 to 9 are read by position into a name-to-type map, so the checks below
            // pass whatever order the columns are in, as long as every name is present with its
            // type. If two columns share a name, one map entry is lost and a later "Missing
            // column" check fails.
            for (long i = 0; i < 10; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("id")) {
                throw new IllegalStateException("Missing column 'id'");
            }
            if (columnTypes.get("id") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'id'");
            }
            if (!columnTypes.containsKey("title")) {
                throw new IllegalStateException("Missing column 'title'");
            }
            if (columnTypes.get("title") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'title'");
            }
            if (!columnTypes.containsKey("question")) {
                throw new IllegalStateException("Missing column 'question'");
            }
            if (columnTypes.get("question") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'question'");
            }
            if (!columnTypes.containsKey("points")) {
                throw new IllegalStateException("Missing column 'points'");
            }
            if (columnTypes.get("points") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'points'");
            }
            if (!columnTypes.containsKey("options")) {
                throw new IllegalStateException("Missing column 'options'");
            }
            if (columnTypes.get("options") != ColumnType.LINK_LIST) {
                throw new IllegalStateException("Invalid type 'RealmQuestionOption' for column 'options'");
            }
            // This only checks that the option table exists. It does not check that the link
            // column targets that table or that the table's own columns match.
            if (!transaction.hasTable("class_RealmQuestionOption")) {
                throw new IllegalStateException("Missing table 'class_RealmQuestionOption' for column 'options'");
            }
            if (!columnTypes.containsKey("correct")) {
                throw new IllegalStateException("Missing column 'correct'");
            }
            if (columnTypes.get("correct") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'correct'");
            }
            if (!columnTypes.containsKey("hash")) {
                throw new IllegalStateException("Missing column 'hash'");
            }
            if (columnTypes.get("hash") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'hash'");
            }
            if (!columnTypes.containsKey("number")) {
                throw new IllegalStateException("Missing column 'number'");
            }
            if (columnTypes.get("number") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'number'");
            }
            if (!columnTypes.containsKey("quiz_name")) {
                throw new IllegalStateException("Missing column 'quiz_name'");
            }
            if (columnTypes.get("quiz_name") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'quiz_name'");
            }
            if (!columnTypes.containsKey("url")) {
                throw new IllegalStateException("Missing column 'url'");
            }
            if (columnTypes.get("url") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'url'");
            }
        }
    }

    public static List<String> getFieldNames() {
        // The names are in the same order that initTable adds the columns.
        return Arrays.asList("id", "title", "question", "points", "options", "correct", "hash", "number", "quiz_name", "url");
    }

    @Override
    public String toString() {
        // Every getter is called, so each toString reads all ten columns from the row and builds a
        // new RealmList for the options.
        return "RealmQuestion = [" +
                "{id:" + getId() +
                "} " +
                "{title:" + getTitle() +
                "} " +
                "{question:" + getQuestion() +
                "} " +
                "{points:" + getPoints() +
                "} " +
                "{options:" + getOptions() +
                "} " +
                "{correct:" + getCorrect() +
                "} " +
                "{hash:" + getHash() +
                "} " +
                "{number:" + getNumber() +
                "} " +
                "{quiz_name:" + getQuiz_name() +
                "} " +
                "{url:" + getUrl() +
                "} " +
                "]";
    }

    @Override
    public int hashCode() {
        // The fields are combined with 17 and 31 in the same order and over the same ten fields
        // that equals compares. For example, after the id step the result is 527 plus the id's
        // hash, and int overflow wraps silently.
        int result = 17;
        result = 31 * result + (getId() != null ? getId().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getQuestion() != null ? getQuestion().hashCode() : 0);
        result = 31 * result + getPoints();
        // getOptions always returns a new object, so the null branch is never taken and the list's
        // own hashCode decides this term.
        result = 31 * result + (getOptions() != null ? getOptions().hashCode() : 0);
        result = 31 * result + getCorrect();
        result = 31 * result + (getHash() != null ? getHash().hashCode() : 0);
        result = 31 * result + getNumber();
        result = 31 * result + (getQuiz_name() != null ? getQuiz_name().hashCode() : 0);
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the classes are compared with getClass, only another instance of this exact
        // proxy class can be equal; a plain RealmQuestion never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        RealmQuestionRealmProxy aRealmQuestion = (RealmQuestionRealmProxy)o;

        // Each String comparison is null-safe: two nulls match, while a null against a value does
        // not match.
        if (getId() != null ? !getId().equals(aRealmQuestion.getId()) : aRealmQuestion.getId() != null) return false;
        if (getTitle() != null ? !getTitle().equals(aRealmQuestion.getTitle()) : aRealmQuestion.getTitle() != null) return false;
        if (getQuestion() != null ? !getQuestion().equals(aRealmQuestion.getQuestion()) : aRealmQuestion.getQuestion() != null) return false;
        if (getPoints() != aRealmQuestion.getPoints()) return false;
        // getOptions is never null here, so this line always depends on RealmList.equals between
        // two freshly built lists.
        if (getOptions() != null ? !getOptions().equals(aRealmQuestion.getOptions()) : aRealmQuestion.getOptions() != null) return false;
        if (getCorrect() != aRealmQuestion.getCorrect()) return false;
        if (getHash() != null ? !getHash().equals(aRealmQuestion.getHash()) : aRealmQuestion.getHash() != null) return false;
        if (getNumber() != aRealmQuestion.getNumber()) return false;
        if (getQuiz_name() != null ? !getQuiz_name().equals(aRealmQuestion.getQuiz_name()) : aRealmQuestion.getQuiz_name() != null) return false;
        if (getUrl() != null ? !getUrl().equals(aRealmQuestion.getUrl()) : aRealmQuestion.getUrl() != null) return false;

        // Reaching this line means all ten fields matched under the same rules that hashCode
        // combines.
        return true;
    }

}
