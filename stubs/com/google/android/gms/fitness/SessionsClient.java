// Replacement for Google Fit sessions: SessionsClient. insertSession keeps the points of the
// session's data sets (each with its data source) in the store; without write access for a point's
// type it fails with an ApiException and keeps nothing.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class SessionsClient {
    private final List<DataPoint> store;
    private final GoogleSignInAccount account;

    SessionsClient(List<DataPoint> store, GoogleSignInAccount account) {
        this.store = store;
        this.account = account;
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        List<DataPoint> points = new ArrayList<>();
        for (DataSet dataSet : request.getDataSets()) {
            for (DataPoint point : dataSet.getDataPoints()) {
                if (account == null || !account.hasScope(FitnessOptions.scope(point.getDataType(), FitnessOptions.ACCESS_WRITE))) {
                    return Task.forException(new ApiException(
                            new Status(4, "SIGN_IN_REQUIRED: no write access to " + point.getDataType().getName())));
                }
                points.add(point);
            }
        }
        synchronized (store) {
            store.addAll(points);
        }
        return Task.forResult(null);
    }
}
