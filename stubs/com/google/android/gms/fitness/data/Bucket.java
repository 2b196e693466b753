// Replacement for Google Fit: Bucket, one time bucket of a read; getDataSets gives its data sets.
package com.google.android.gms.fitness.data;

import java.util.List;

public class Bucket {
    private final List<DataSet> dataSets;

    /** Replacement only: made by the history client. */
    public Bucket(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
