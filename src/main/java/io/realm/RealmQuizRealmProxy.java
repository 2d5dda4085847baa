/*
 * Maps the RealmQuiz model onto a Realm table row: each overridden getter and setter goes straight
 * to the row returned by realmGetRow(), so the object holds no field values of its own. Column
 * positions are looked up by class name "RealmQuiz" and field name in the shared
 * Realm.columnIndices map, which must already be filled before any accessor runs. The static
 * initTable, validateTable and getFieldNames describe the same fourteen columns, thirteen strings
 * plus the double "points", in one fixed order. toString, hashCode and equals are all built from
 * the getters, so each of them reads the live row.
 */
package io.realm;

import com.alviria.topfanz.engage.quiz.RealmQuiz;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Proxy for RealmQuiz that reads and writes its fields through the underlying Realm row.
 */
public class RealmQuizRealmProxy extends RealmQuiz {

    /**
     * The index is found by two map lookups on every call, first by class then by field, and the
     * value is read from the row at that moment, so a change made through another object for the
     * same row shows up here.
     */
    @Override
    public String getId() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("id"));
    }

    /**
     * Writes go straight to the row with no copy kept in this object, so they follow the Realm's
     * own write rules rather than any checks in this class.
     */
    @Override
    public void setId(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("id"), value);
    }

    @Override
    public String getName() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("name"));
    }

    @Override
    public void setName(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("name"), value);
    }

    @Override
    public String getStart() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("start"));
    }

    @Override
    public void setStart(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("start"), value);
    }

    @Override
    public String getEnd() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("end"));
    }

    @Override
    public void setEnd(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("end"), value);
    }

    @Override
    public String getType() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("type"));
    }

    @Override
    public void setType(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("type"), value);
    }

    @Override
    public String getUnlocked() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("unlocked"));
    }

    @Override
    public void setUnlocked(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("unlocked"), value);
    }

    /**
     * "points" is the only non-string column, so it uses the double row accessors; every other
     * field is read and written as a string.
     */
    @Override
    public double getPoints() {
        return realmGetRow().getDouble(Realm.columnIndices.get("RealmQuiz").get("points"));
    }

    @Override
    public void setPoints(double value) {
        realmGetRow().setDouble(Realm.columnIndices.get("RealmQuiz").get("points"), value);
    }

    @Override
    public String getTitle() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("title"));
    }

    @Override
    public void setTitle(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("title"), value);
    }

    @Override
    public String getTag_line() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("tag_line"));
    }

    @Override
    public void setTag_line(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("tag_line"), value);
    }

    @Override
    public String getTitle_es() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("title_es"));
    }

    @Override
    public void setTitle_es(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("title_es"), value);
    }

    @Override
    public String getTag_line_es() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("tag_line_es"));
    }

    @Override
    public void setTag_line_es(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("tag_line_es"), value);
    }

    @Override
    public String getPrice() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("price"));
    }

    @Override
    public void setPrice(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("price"), value);
    }

    @Override
    public String getImage_list() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("image_list"));
    }

    @Override
    public void setImage_list(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("image_list"), value);
    }

    @Override
    public String getCredits_factor() {
        return realmGetRow().getString(Realm.columnIndices.get("RealmQuiz").get("credits_factor"));
    }

    @Override
    public void setCredits_factor(String value) {
        realmGetRow().setString(Realm.columnIndices.get("RealmQuiz").get("credits_factor"), value);
    }

    /**
     * Creates the "class_RealmQuiz" table only when the transaction reports it absent, adding the
     * fourteen columns in the same order as getFieldNames; when the table already exists it is
     * returned unchanged, with no columns added or checked.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_RealmQuiz")) {
            Table table = transaction.getTable("class_RealmQuiz");
            // The order of these addColumn calls fixes each column's position in a new table;
            // validateTable does not check positions, only names, types and count.
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "start");
            table.addColumn(ColumnType.STRING, "end");
            table.addColumn(ColumnType.STRING, "type");
            table.addColumn(ColumnType.STRING, "unlocked");
            table.addColumn(ColumnType.DOUBLE, "points");
            table.addColumn(ColumnType.STRING, "title");
            table.addColumn(ColumnType.STRING, "tag_line");
            table.addColumn(ColumnType.STRING, "title_es");
            table.addColumn(ColumnType.STRING, "tag_line_es");
            table.addColumn(ColumnType.STRING, "price");
            table.addColumn(ColumnType.STRING, "image_list");
            table.addColumn(ColumnType.STRING, "credits_factor");
            return table;
        }
        // An existing table is returned without comparison to this schema, so a mismatch only
        // surfaces if validateTable is called.
        return transaction.getTable("class_RealmQuiz");
    }

    /**
     * Checks an existing "class_RealmQuiz" table against the expected schema and throws
     * IllegalStateException on the first mismatch; if the table does not exist the method returns
     * without error.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_RealmQuiz")) {
            Table table = transaction.getTable("class_RealmQuiz");
            // The count must be exactly 14, so a table with an extra column fails here even if all
            // expected columns are present.
            if (table.getColumnCount() != 14) {
                throw new IllegalStateException("Column count does not match");
            }
            // Building a name-to-type map lets the checks below ignore column order: a table whose
            // fourteen columns are the right names and types in any order passes.
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // Only indices 0 to 13 are read, which the count check above guarantees exist. If two
            // columns shared a name, the map would hold 13 entries, so one of the fourteen
            // required names below would be missing and that check would throw.
            for (long i = 0; i < 14; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            // Each column gets two checks, presence then type; the type messages name the expected
            // type, not the type actually found.
            if (!columnTypes.containsKey("id")) {
                throw new IllegalStateException("Missing column 'id'");
            }
            if (columnTypes.get("id") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'id'");
            }
            if (!columnTypes.containsKey("name")) {
                throw new IllegalStateException("Missing column 'name'");
            }
            if (columnTypes.get("name") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'name'");
            }
            if (!columnTypes.containsKey("start")) {
                throw new IllegalStateException("Missing column 'start'");
            }
            if (columnTypes.get("start") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'start'");
            }
            if (!columnTypes.containsKey("end")) {
                throw new IllegalStateException("Missing column 'end'");
            }
            if (columnTypes.get("end") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'end'");
            }
            if (!columnTypes.containsKey("type")) {
                throw new IllegalStateException("Missing column 'type'");
            }
            if (columnTypes.get("type") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'type'");
            }
            if (!columnTypes.containsKey("unlocked")) {
                throw new IllegalStateException("Missing column 'unlocked'");
            }
            if (columnTypes.get("unlocked") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'unlocked'");
            }
            if (!columnTypes.containsKey("points")) {
                throw new IllegalStateException("Missing column 'points'");
            }
            // Here the expected type is DOUBLE, matching the column created for "points" in
            // initTable; every other column is expected to be STRING.
            if (columnTypes.get("points") != ColumnType.DOUBLE) {
                throw new IllegalStateException("Invalid type 'double' for column 'points'");
            }
            if (!columnTypes.containsKey("title")) {
                throw new IllegalStateException("Missing column 'title'");
            }
            if (columnTypes.get("title") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'title'");
            }
            if (!columnTypes.containsKey("tag_line")) {
                throw new IllegalStateException("Missing column 'tag_line'");
            }
            if (columnTypes.get("tag_line") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'tag_line'");
            }
            if (!columnTypes.containsKey("title_es")) {
                throw new IllegalStateException("Missing column 'title_es'");
            }
            if (columnTypes.get("title_es") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'title_es'");
            }
            if (!columnTypes.containsKey("tag_line_es")) {
                throw new IllegalStateException("Missing column 'tag_line_es'");
            }
            if (columnTypes.get("tag_line_es") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'tag_line_es'");
            }
            if (!columnTypes.containsKey("price")) {
                throw new IllegalStateException("Missing column 'price'");
            }
            if (columnTypes.get("price") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'price'");
            }
            if (!columnTypes.containsKey("image_list")) {
                throw new IllegalStateException("Missing column 'image_list'");
            }
            if (columnTypes.get("image_list") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'image_list'");
            }
            if (!columnTypes.containsKey("credits_factor")) {
                throw new IllegalStateException("Missing column 'credits_factor'");
            }
            if (columnTypes.get("credits_factor") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'credits_factor'");
            }
        }
    }

    /**
     * Returns the fourteen column names in the same order as initTable. Arrays.asList gives a
     * fixed-size list, so callers cannot add or remove entries.
     */
    public static List<String> getFieldNames() {
        return Arrays.asList(
            "id",
            "name",
            "start",
            "end",
            "type",
            "unlocked",
            "points",
            "title",
            "tag_line",
            "title_es",
            "tag_line_es",
            "price",
            "image_list",
            "credits_factor"
        );
    }

    /**
     * Every value is read from the row through its getter; a null string prints as "null" and
     * points prints as a Java double, for example 5 becomes "5.0".
     */
    @Override
    public String toString() {
        return "RealmQuiz = [" +
            "{id:" + getId() + "}" +
            " {name:" + getName() + "}" +
            " {start:" + getStart() + "}" +
            " {end:" + getEnd() + "}" +
            " {type:" + getType() + "}" +
            " {unlocked:" + getUnlocked() + "}" +
            " {points:" + getPoints() + "}" +
            " {title:" + getTitle() + "}" +
            " {tag_line:" + getTag_line() + "}" +
            " {title_es:" + getTitle_es() + "}" +
            " {tag_line_es:" + getTag_line_es() + "}" +
            " {price:" + getPrice() + "}" +
            " {image_list:" + getImage_list() + "}" +
            " {credits_factor:" + getCredits_factor() + "}" +
            " ]";
    }

    /**
     * Combines the fourteen values in column order starting from 17 and multiplying by 31 at each
     * step, with int arithmetic wrapping on overflow. A null string adds 0, so a null field and a
     * string whose hashCode is 0 add the same amount.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + ((getId() != null) ? getId().hashCode() : 0);
        result = 31 * result + ((getName() != null) ? getName().hashCode() : 0);
        result = 31 * result + ((getStart() != null) ? getStart().hashCode() : 0);
        result = 31 * result + ((getEnd() != null) ? getEnd().hashCode() : 0);
        result = 31 * result + ((getType() != null) ? getType().hashCode() : 0);
        result = 31 * result + ((getUnlocked() != null) ? getUnlocked().hashCode() : 0);
        // The double is hashed through its 64-bit pattern, folding the high 32 bits into the low
        // 32 by XOR. For points 1.0 the bits are 0x3FF0000000000000, the high half is 0x3FF00000
        // and the low half is 0, so the term added is 1072693248.
        long temp = Double.doubleToLongBits(getPoints());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + ((getTitle() != null) ? getTitle().hashCode() : 0);
        result = 31 * result + ((getTag_line() != null) ? getTag_line().hashCode() : 0);
        result = 31 * result + ((getTitle_es() != null) ? getTitle_es().hashCode() : 0);
        result = 31 * result + ((getTag_line_es() != null) ? getTag_line_es().hashCode() : 0);
        result = 31 * result + ((getPrice() != null) ? getPrice().hashCode() : 0);
        result = 31 * result + ((getImage_list() != null) ? getImage_list().hashCode() : 0);
        result = 31 * result + ((getCredits_factor() != null) ? getCredits_factor().hashCode() : 0);
        return result;
    }

    /**
     * Compares all fourteen fields through the getters, so two proxies on different rows with the
     * same values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass() must match exactly, a plain RealmQuiz, or a subclass other than this
        // proxy, is never equal to a proxy, even with identical values.
        if (o == null || getClass() != o.getClass()) return false;

        RealmQuizRealmProxy aRealmQuiz = (RealmQuizRealmProxy)o;

        // Each string check treats two nulls as equal and a null against a non-null as different.
        if (getId() != null ? !getId().equals(aRealmQuiz.getId()) : aRealmQuiz.getId() != null) return false;
        if (getName() != null ? !getName().equals(aRealmQuiz.getName()) : aRealmQuiz.getName() != null) return false;
        if (getStart() != null ? !getStart().equals(aRealmQuiz.getStart()) : aRealmQuiz.getStart() != null) return false;
        if (getEnd() != null ? !getEnd().equals(aRealmQuiz.getEnd()) : aRealmQuiz.getEnd() != null) return false;
        if (getType() != null ? !getType().equals(aRealmQuiz.getType()) : aRealmQuiz.getType() != null) return false;
        if (getUnlocked() != null ? !getUnlocked().equals(aRealmQuiz.getUnlocked()) : aRealmQuiz.getUnlocked() != null) return false;
        // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0; this
        // agrees with the bit-pattern hash of points in hashCode, keeping equal objects' hashes
        // equal.
        if (Double.compare(getPoints(), aRealmQuiz.getPoints()) != 0) return false;
        if (getTitle() != null ? !getTitle().equals(aRealmQuiz.getTitle()) : aRealmQuiz.getTitle() != null) return false;
        if (getTag_line() != null ? !getTag_line().equals(aRealmQuiz.getTag_line()) : aRealmQuiz.getTag_line() != null) return false;
        if (getTitle_es() != null ? !getTitle_es().equals(aRealmQuiz.getTitle_es()) : aRealmQuiz.getTitle_es() != null) return false;
        if (getTag_line_es() != null ? !getTag_line_es().equals(aRealmQuiz.getTag_line_es()) : aRealmQuiz.getTag_line_es() != null) return false;
        if (getPrice() != null ? !getPrice().equals(aRealmQuiz.getPrice()) : aRealmQuiz.getPrice() != null) return false;
        if (getImage_list() != null ? !getImage_list().equals(aRealmQuiz.getImage_list()) : aRealmQuiz.getImage_list() != null) return false;
        if (getCredits_factor() != null ? !getCredits_factor().equals(aRealmQuiz.getCredits_factor()) : aRealmQuiz.getCredits_factor() != null) return false;

        return true;
    }

}
