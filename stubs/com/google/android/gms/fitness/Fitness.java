// Replacement for Google Fit history and sessions: Fitness (getHistoryClient, getSessionsClient).
// The data lives in memory, one store per application: the points of the inserted sessions.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Fitness {
    private static final Map<Context, List<DataPoint>> STORES = new WeakHashMap<>();

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(store(context), account);
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient(store(context), account);
    }

    private static List<DataPoint> store(Context context) {
        synchronized (STORES) {
            List<DataPoint> store = STORES.get(context.getApplicationContext());
            if (store == null) {
                store = new ArrayList<>();
                STORES.put(context.getApplicationContext(), store);
            }
            return store;
        }
    }
}
