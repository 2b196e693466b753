// Replacement for Google Fit: Field; FIELD_ACTIVITY is the activity field, whose values are
// activity names.
package com.google.android.gms.fitness.data;

public class Field {
    public static final Field FIELD_ACTIVITY = new Field("activity");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
