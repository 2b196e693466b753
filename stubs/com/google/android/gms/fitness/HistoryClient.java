// Replacement for Google Fit history: HistoryClient. readData reads the stored points of the asked
// type that lie inside the asked range, grouped into buckets of the asked width counted from the
// range's start (a point goes to the bucket of its start); only buckets that hold points are
// answered, one data set per data source. Without read access for the type it fails with an ApiException.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private final List<DataPoint> store;
    private final GoogleSignInAccount account;

    HistoryClient(List<DataPoint> store, GoogleSignInAccount account) {
        this.store = store;
        this.account = account;
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        String typeName = request.getDataType().getName();
        if (account == null || !account.hasScope(FitnessOptions.scope(request.getDataType(), FitnessOptions.ACCESS_READ))) {
            return Task.forException(new ApiException(new Status(4, "SIGN_IN_REQUIRED: no read access to " + typeName)));
        }
        long start = request.getStartMillis();
        long end = request.getEndMillis();
        TreeMap<Long, Map<DataSource, DataSet.Builder>> buckets = new TreeMap<>();
        synchronized (store) {
            for (DataPoint point : store) {
                long pointStart = point.getStartTime(TimeUnit.MILLISECONDS);
                if (!point.getDataType().getName().equals(typeName) || pointStart < start || point.getEndTime(TimeUnit.MILLISECONDS) > end) {
                    continue;
                }
                long index = (pointStart - start) / request.getBucketMillis();
                Map<DataSource, DataSet.Builder> sets = buckets.get(index);
                if (sets == null) {
                    sets = new LinkedHashMap<>();
                    buckets.put(index, sets);
                }
                DataSet.Builder set = sets.get(point.getDataSource());
                if (set == null) {
                    set = DataSet.builder(point.getDataSource());
                    sets.put(point.getDataSource(), set);
                }
                set.add(point);
            }
        }
        List<Bucket> answer = new ArrayList<>();
        for (Map<DataSource, DataSet.Builder> sets : buckets.values()) {
            List<DataSet> dataSets = new ArrayList<>();
            for (DataSet.Builder set : sets.values()) {
                dataSets.add(set.build());
            }
            answer.add(new Bucket(dataSets));
        }
        return Task.forResult(new DataReadResponse(answer));
    }
}
