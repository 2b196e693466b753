// Replacement for Google Fit: DataSet, the points of one data source; getDataPoints gives them.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSet {
    private final List<DataPoint> dataPoints;

    private DataSet(List<DataPoint> dataPoints) {
        this.dataPoints = Collections.unmodifiableList(new ArrayList<>(dataPoints));
    }

    /**
     * dataSource is ignored here; Google Fit's add rejects points of another source.
     */
    public static Builder builder(DataSource dataSource) {
        return new Builder();
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public static class Builder {
        private final List<DataPoint> dataPoints = new ArrayList<>();

        private Builder() {
        }

        public Builder add(DataPoint dataPoint) {
            dataPoints.add(dataPoint);
            return this;
        }

        public DataSet build() {
            return new DataSet(dataPoints);
        }
    }
}
