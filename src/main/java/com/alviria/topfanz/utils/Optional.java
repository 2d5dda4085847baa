/*
 * Immutable holder in which null means absent; every empty instance is the one EMPTY object, on
 * which get() throws and isPresent() returns false.
 */
package com.alviria.topfanz.utils;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, in place of java.util.Optional (API 24).
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    /**
     * The unchecked cast holds because EMPTY carries no value, so no T is ever read from it.
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Optional<>(value);
    }

    /**
     * ofNullable(null) returns the shared EMPTY, while ofNullable("a") goes through of and wraps
     * "a".
     */
    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? Optional.<T>empty() : of(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    @Override
    public String toString() {
        return value != null ? "Optional[" + value + "]" : "Optional.empty";
    }
}
