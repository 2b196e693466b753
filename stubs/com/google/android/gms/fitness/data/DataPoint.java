// Replacement for Google Fit: DataPoint, a span of time from one data source with field values.
// getDataType, getDataSource, getStartTime, getEndTime, getValue (a field's value);
// setActivityField sets an activity field to an activity name.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final DataSource dataSource;
    private final long startMillis;
    private final long endMillis;
    private final Map<Field, Value> values;

    private DataPoint(Builder builder) {
        dataSource = builder.dataSource;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        values = new HashMap<>(builder.values);
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * A field that was not set gives an empty Value here, for any field; Google Fit throws for a
     * field not in the data type.
     */
    public Value getValue(Field field) {
        Value value = values.get(field);
        return value != null ? value : new Value(null);
    }

    public static class Builder {
        private final DataSource dataSource;
        private long startMillis;
        private long endMillis;
        private final Map<Field, Value> values = new HashMap<>();

        private Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        public DataPoint build() {
            return new DataPoint(this);
        }

        /**
         * Keeps the activity name as given, where Google Fit stores the activity as its int code.
         */
        public Builder setActivityField(Field field, String value) {
            values.put(field, new Value(value));
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            startMillis = unit.toMillis(startTime);
            endMillis = unit.toMillis(endTime);
            return this;
        }
    }
}
