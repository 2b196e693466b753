// Replacement for Google Fit: DataSet, the points of one data source; G0 gives them.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSet {
    private final List<DataPoint> dataPoints;

    private DataSet(List<DataPoint> dataPoints) {
        this.dataPoints = Collections.unmodifiableList(new ArrayList<>(dataPoints));
    }

    public static Builder E0(DataSource dataSource) {
        return new Builder();
    }

    public List<DataPoint> G0() {
        return dataPoints;
    }

    public static class Builder {
        private final List<DataPoint> dataPoints = new ArrayList<>();

        private Builder() {
        }

        public Builder a(DataPoint dataPoint) {
            dataPoints.add(dataPoint);
            return this;
        }

        public DataSet b() {
            return new DataSet(dataPoints);
        }
    }
}
