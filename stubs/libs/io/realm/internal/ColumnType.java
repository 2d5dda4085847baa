// Stand-in for Realm Java 0.72 (io.realm:realm-android), io.realm.internal.ColumnType: the column types
// the checked-in proxies create and validate. Part of the in-memory Realm replacement in stubs/libs/io/realm.
package io.realm.internal;

public enum ColumnType {
    STRING, INTEGER, DOUBLE, LINK_LIST
}
