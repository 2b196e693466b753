/*
 * Reads and records meditation time in Google Fit's activity-segment history for the game, and is
 * reached only through the static MindfulnessManagerWrapper. The constructor builds one
 * FitnessOptions for read and write access to activity segments, and the permission checks,
 * permission requests and query account lookup all use it. queryData reads segments over a
 * millisecond range; onQuerySuccess then totals meditation minutes with getMindfulMinutes and
 * sends them back through the wrapper's "queryMindfulnessDataFinish" callback, and a failed read
 * sends an Error object on that same callback. writeData inserts one meditation session holding a
 * single data point, and its outcome is only logged.
 */
package com.cocos.game.libmindfulness;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cocos.game.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MindfulnessManager {
    /**
     * Created on the first getInstance call; the wrapper reaches the manager only through
     * getInstance, so all of its calls share this one object.
     */
    private static MindfulnessManager instance;
    private static String TAG = "Meditation";

    /**
     * The same options go to hasPermissions, requestPermissions and getAccountForExtension, so the
     * scopes that are granted match the scopes that are checked.
     */
    private FitnessOptions fitnessOptions;

    public MindfulnessManager() {
        FitnessOptions.Builder builder = FitnessOptions.builder();
        // Request read and write access to the mindfulness data type
        builder.addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ);
        builder.addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE);

        this.fitnessOptions = builder.build();
    }

    /**
     * Adds up the minutes from every data set in every bucket. It converts the range back from
     * milliseconds to whole seconds, the unit the wrapper received, so 90000 ms becomes "90".
     */
    private void onQuerySuccess(long startTime, long endTime, DataReadResponse dataReadResponse) {
        List<Bucket> buckets = dataReadResponse.getBuckets();
        LogUtil.d(TAG, ">> query data success " + buckets.size());
        long sumTime = 0;
        for (Bucket bucket : buckets) {
            for (DataSet ds : bucket.getDataSets()) {
                sumTime += getMindfulMinutes(ds);
            }
        }

        MindfulnessResult result = new MindfulnessResult();
        result.minutes = String.valueOf(sumTime);
        result.startTime = String.valueOf(startTime / 1000);
        result.endTime = String.valueOf(endTime / 1000);
        // The string form of the result is sent as the value, on the same method name that the
        // failure path uses.
        MindfulnessManagerWrapper.InvokeMethod("queryMindfulnessDataFinish", result.toString());
    }

    /**
     * Writes each point's type, source package, formatted start and end times, and every field
     * value to the info log.
     */
    private void dumpDataSet(DataSet dataSet) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (DataPoint dp : dataSet.getDataPoints()) {
            LogUtil.i(TAG, "Data point:");
            LogUtil.i(TAG, "\tType: " + dp.getDataType().getName());
            LogUtil.i(TAG, "\tPackage name: " + dp.getDataSource().getAppPackageName());
            LogUtil.i(TAG, "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            LogUtil.i(TAG, "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
            for (Field field : dp.getDataType().getFields()) {
                LogUtil.i(TAG, "\tField: " + field.getName() + " Value: " + dp.getValue(field));
            }
        }
    }

    /**
     * Returns false for any package containing "com.shikudo" or "com.google", and true otherwise.
     * For example, "com.example.app" counts and "com.google.android.gms" does not.
     */
    private boolean fromThirdDataSource(String packageName) {
        if (packageName.contains("com.shikudo")) {
            return false;
        } else {
            return !packageName.contains("com.google");
        }
    }

    /**
     * Creates the instance lazily on first use; later calls return the same object.
     */
    public static MindfulnessManager getInstance() {
        if (instance == null) {
            instance = new MindfulnessManager();
        }
        return instance;
    }

    /**
     * Adds end minus start for each meditation point from a counted package. Each time is cut to
     * whole minutes before subtracting, so a point from 50000 ms to 70000 ms adds 1 minute and one
     * from 10000 ms to 50000 ms adds 0.
     */
    private long getMindfulMinutes(DataSet dataSet) {
        long sum = 0;

        for (DataPoint dp : dataSet.getDataPoints()) {
            // The try is per point: a missing activity field or a null package throws, the catch
            // logs it, and only that point is skipped instead of the whole sum.
            try {
                LogUtil.i(TAG, "Data point: " + dp.getValue(Field.FIELD_ACTIVITY));
                // "meditation" is the same activity name that writeData stores.
                if (dp.getValue(Field.FIELD_ACTIVITY).asActivity().equals("meditation")) {
                    String packageName = dp.getDataSource().getAppPackageName();
                    // A null package throws here, so the point is skipped by the catch below.
                    Objects.requireNonNull(packageName);
                    if (fromThirdDataSource(packageName)) {
                        sum += dp.getEndTime(TimeUnit.MINUTES) - dp.getStartTime(TimeUnit.MINUTES);
                        LogUtil.d(TAG, "data package name: " + packageName);
                    }
                }
                LogUtil.d(TAG, "data sumTime: " + sum);
            } catch (Exception e) {
                LogUtil.d(TAG, "data point is not Meditation activity");
            }
        }

        return sum;
    }

    /**
     * Before Android Q, ACTIVITY_RECOGNITION is not a runtime permission, so true is returned
     * without checking; from Q on, the current runtime grant is returned.
     */
    public boolean checkExtraPermission(final Activity activity) {
        // Check for permission to see if it's been granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the last signed-in account against the Fit read/write options, not the
     * ACTIVITY_RECOGNITION permission.
     */
    public boolean checkPermission(final Activity activity) {
        // Check for permission to see if it's been granted.
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), fitnessOptions);
    }

    /**
     * Asks only on Q and later, and only when the permission is missing. The answer goes to the
     * activity's permission-result callback under requestCode and is not reported to the game
     * here.
     */
    public void grantExtraPermission(final Activity activity, final int requestCode) {
        // Check for permission to see if it's been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!checkExtraPermission(activity)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{ Manifest.permission.ACTIVITY_RECOGNITION },
                        requestCode);

            }
        }
    }

    /**
     * When access is already granted, the game is told at once. Otherwise the consent flow starts,
     * and its result comes back to the activity under requestCode instead.
     */
    public void grantPermission(final Activity activity, final int requestCode) {
        // Check for permission to see if it's been granted.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), fitnessOptions)) {
            GoogleSignIn.requestPermissions(activity, requestCode,
                    GoogleSignIn.getLastSignedInAccount(activity),
                    fitnessOptions);
        }
        else {
            MindfulnessManagerWrapper.onGrantPermissionFinish();
        }
    }

    /**
     * The range is split into 1-millisecond buckets. onQuerySuccess walks every bucket, so the
     * total is the same however the points fall across buckets.
     */
    public void queryData(final Activity activity, long startTime, long endTime) {
        DataReadRequest.Builder builder = new DataReadRequest.Builder();
        builder.read(DataType.TYPE_ACTIVITY_SEGMENT);
        builder.bucketByTime(1, TimeUnit.MILLISECONDS);
        builder.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);

        final DataReadRequest readRequest = builder.build();
        // Uses the account for these options rather than the last signed-in account that writeData
        // needs.
        GoogleSignInAccount signInAccount = GoogleSignIn.getAccountForExtension(activity, fitnessOptions);
        Fitness.getHistoryClient(activity, signInAccount)
                .readData(readRequest)
                .addOnSuccessListener((success) -> onQuerySuccess(startTime, endTime, success))
                .addOnFailureListener((error) -> {
                    LogUtil.d(TAG, ">> query data error " + error.toString());
                    // The error's string form is placed inside a small JSON object so the game can
                    // tell failure from success on the same callback.
                    MindfulnessManagerWrapper.InvokeMethod("queryMindfulnessDataFinish", String.format("{\"Error\":\"%s\"}", error.toString()));
                });
    }

    /**
     * Builds a raw data source tagged with this app's package, then a single data point covering
     * the whole range with activity "meditation". It wraps that in a session with the same
     * activity and times and inserts it. Because the source package is this app's,
     * fromThirdDataSource decides whether these writes are counted back by queryData.
     */
    public void writeData(final Activity activity, long startTime, long endTime) {
        DataSource.Builder dataSourceBuilder = new DataSource.Builder();
        dataSourceBuilder.setAppPackageName(activity);
        dataSourceBuilder.setDataType(DataType.TYPE_ACTIVITY_SEGMENT);
        dataSourceBuilder.setStreamName(TAG + " - mindful time");
        dataSourceBuilder.setType(DataSource.TYPE_RAW);

        DataSource dataSource = dataSourceBuilder.build();
        DataPoint.Builder builder = DataPoint.builder(dataSource);
        builder.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        builder.setActivityField(Field.FIELD_ACTIVITY, "meditation");
        DataPoint point = builder.build();
        DataSet.Builder dataBuilder = DataSet.builder(dataSource);
        dataBuilder.add(point);
        DataSet dataSet = dataBuilder.build();

        Session.Builder sessionBuilder = new Session.Builder();
        sessionBuilder.setActivity("meditation");
        sessionBuilder.setStartTime(startTime, TimeUnit.MILLISECONDS);
        sessionBuilder.setEndTime(endTime, TimeUnit.MILLISECONDS);
        Session session = sessionBuilder.build();

        SessionInsertRequest.Builder insertRequestBuilder = new SessionInsertRequest.Builder();
        insertRequestBuilder.setSession(session);
        insertRequestBuilder.addDataSet(dataSet);
        SessionInsertRequest request = insertRequestBuilder.build();


        // requireNonNull throws right away if nobody has signed in, so grantPermission should have
        // succeeded before writing.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        Fitness.getSessionsClient(activity, Objects.requireNonNull(signInAccount))
                .insertSession(request)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        LogUtil.d(TAG, ">> write session data success");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogUtil.d(TAG, ">> write session data error " + e.toString());
                    }
                });
    }
}
