// Replacement for Google Fit: Value of a data point's field; D0 gives it as text (null when unset).
package com.google.android.gms.fitness.data;

public class Value {
    private final String text;

    Value(String text) {
        this.text = text;
    }

    public String D0() {
        return text;
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }
}
