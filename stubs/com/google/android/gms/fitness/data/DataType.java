// Replacement for Google Fit: DataType; TYPE_ACTIVITY_SEGMENT is the activity segment type (one
// activity field), the type meditation time is written as.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public class DataType {
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", Field.FIELD_ACTIVITY);

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Arrays.asList(fields);
    }

    public String getName() {
        return name;
    }

    /** The fields. */
    public List<Field> getFields() {
        return fields;
    }
}
