package com.alviria.topfanz.engage.shop;

/**
 * An item id with an amount: a single buy (id, price), and the shop's answers (id, credits).
 */
public class KeyValue {
    private String id;
    private Integer value;

    public KeyValue(String id, Integer value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "KeyValue{" +
                "id='" + id + '\'' +
                ", value=" + value +
                '}';
    }
}
