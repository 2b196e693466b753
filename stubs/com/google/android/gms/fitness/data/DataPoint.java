// Replacement for Google Fit: DataPoint, a span of time from one data source with field values.
// F0 type, H0 source, I0 start, G0 end, K0 a field's value.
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

    public static Builder D0(DataSource dataSource) {
        return new Builder(dataSource);
    }

    public DataType F0() {
        return dataSource.getDataType();
    }

    public long G0(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public DataSource H0() {
        return dataSource;
    }

    public long I0(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public Value K0(Field field) {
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

        public DataPoint a() {
            return new DataPoint(this);
        }

        public Builder b(Field field, String value) {
            values.put(field, new Value(value));
            return this;
        }

        public Builder c(long startTime, long endTime, TimeUnit unit) {
            startMillis = unit.toMillis(startTime);
            endMillis = unit.toMillis(endTime);
            return this;
        }
    }
}
