// Replacement for Google Fit: Value of a data point's field; asActivity gives the activity name as
// text (null when unset).
package com.google.android.gms.fitness.data;

public class Value {
    private final String text;

    Value(String text) {
        this.text = text;
    }

    public String asActivity() {
        return text;
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }
}
