/*
 * Robolectric tests of MindfulnessManagerWrapper, which writes and reads mindfulness minutes in
 * Google Fit and reports back to the game script. Each test calls the wrapper's static methods,
 * lets queued work run with settle(), and then checks either the Fit history directly or the
 * answers the wrapper sent through the script bridge, which invoked() recovers from the log. Fit
 * permission goes through a sign-in screen answered with the wrapper's RequestCode, while the
 * extra permission is the runtime ACTIVITY_RECOGNITION request. Times are seconds since the epoch,
 * passed to the wrapper as decimal strings.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.cocos.game.libmindfulness.MindfulnessManagerWrapper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.result.DataReadResponse;

import org.apache.commons.text.StringEscapeUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Mindfulness minutes through Google Fit. */
public class MindfulnessTest extends AppTestBase {
    private static final long T0 = 1_700_000_040L; // seconds, on a whole minute

    /** The values the mindfulness callback of the script got for method. */
    private static List<String> invoked(String method) {
        // Runs pending work first, so answers that are still queued get logged before the log is
        // read.
        settle();
        // The method name goes into the pattern unquoted, and the greedy group runs to the last
        // quote before the closing parenthesis at the end of the message, so a payload holding
        // escaped quotes is captured whole.
        Pattern call = Pattern.compile("MindfulnessServiceCallback\\.InvokeMethod\\(\"" + method + "\",\"(.*)\"\\)$");
        List<String> values = new ArrayList<>();
        // Every matching call logged since the test began is returned, not only the ones since the
        // last read.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJavascriptJavaBridge")) {
            Matcher m = call.matcher(item.msg);
            if (m.find()) {
                // The payload is logged in Java-escaped form; unescaping turns {\"Success\": 1}
                // into {"Success": 1}.
                values.add(StringEscapeUtils.unescapeJava(m.group(1)));
            }
        }
        return values;
    }

    /**
     * Starts the request, then answers the Google screen it opened, matched by the wrapper's
     * request code.
     */
    private void grant() {
        MindfulnessManagerWrapper.grantPermission();
        AccountsTest.answerGoogleScreen(activity, MindfulnessManagerWrapper.RequestCode);
    }

    @Test
    public void permission() {
        assertFalse(MindfulnessManagerWrapper.checkPermission());
        grant();
        assertEquals(Arrays.asList("{\"Success\": 1}"), invoked("requestPermissionFinish"));
        assertTrue(MindfulnessManagerWrapper.checkPermission());
        // granted already: answered at once, no screen
        MindfulnessManagerWrapper.grantPermission();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The count is two because invoked() also returns the answer from the first grant.
        assertEquals(2, invoked("requestPermissionFinish").size());
    }

    @Test
    public void extraPermission() {
        assertFalse(MindfulnessManagerWrapper.checkExtraPermission());
        MindfulnessManagerWrapper.grantExtraPermission();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MindfulnessManagerWrapper.ExtraRequestCode, asked.requestCode);
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, asked.requestedPermissions[0]);
        // The denial goes back through the activity's own result callback, as the system would
        // deliver it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(Manifest.permission.ACTIVITY_RECOGNITION), sent("onRequestPermissionsDenied"));

        // With the permission now held, the second grantExtraPermission call must raise no new
        // request, so the last recorded request stays the same one.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        assertTrue(MindfulnessManagerWrapper.checkExtraPermission());
        MindfulnessManagerWrapper.grantExtraPermission();
        assertEquals(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void writeStoresMeditationSession() {
        grant();
        MindfulnessManagerWrapper.writeData("" + T0, "" + (T0 + 600));
        settle();
        // A one-day bucket over a ten-minute range yields a single bucket with one data set, which
        // is why the listener reads bucket 0 and data set 0.
        DataReadRequest.Builder read = new DataReadRequest.Builder().read(DataType.TYPE_ACTIVITY_SEGMENT).bucketByTime(1, TimeUnit.DAYS);
        read.setTimeRange(T0, T0 + 600, TimeUnit.SECONDS);
        List<DataPoint> points = new ArrayList<>();
        // The read uses the account signed in by grant(); its listener fills points only once
        // settle() runs it.
        Fitness.getHistoryClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).readData(read.build())
                .addOnSuccessListener((DataReadResponse r) -> points.addAll(r.getBuckets().get(0).getDataSets().get(0).getDataPoints()));
        settle();
        assertEquals(1, points.size());
        DataPoint point = points.get(0);
        // The session must be attributed to this app's package, typed as meditation, with start
        // and end exactly as written.
        assertEquals(activity.getPackageName(), point.getDataSource().getAppPackageName());
        assertEquals("meditation", point.getValue(Field.FIELD_ACTIVITY).asActivity());
        assertEquals(T0, point.getStartTime(TimeUnit.SECONDS));
        assertEquals(T0 + 600, point.getEndTime(TimeUnit.SECONDS));
    }

    /** Inserts an activity point from another app, as that app would. */
    private void insertFrom(String pkg, String activityName, long startSec, long endSec) {
        // The wrapper reports pkg as its package name, so the data source records that other app
        // instead of this one.
        Context app = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return pkg;
            }
        };
        DataSource source = new DataSource.Builder().setAppPackageName(app).setDataType(DataType.TYPE_ACTIVITY_SEGMENT).build();
        DataPoint point = DataPoint.builder(source).setTimeInterval(startSec, endSec, TimeUnit.SECONDS)
                .setActivityField(Field.FIELD_ACTIVITY, activityName).build();
        DataSet set = DataSet.builder(source).add(point).build();
        // Both the sessions client and the data source see the wrapper's package, while the
        // account is the one signed in on the activity.
        Fitness.getSessionsClient(app, GoogleSignIn.getLastSignedInAccount(activity))
                .insertSession(new SessionInsertRequest.Builder().addDataSet(set).build());
    }

    @Test
    public void queryCountsOtherAppsMeditation() {
        grant();
        MindfulnessManagerWrapper.writeData("" + T0, "" + (T0 + 600));
        insertFrom("com.calm.android", "meditation", T0 + 600, T0 + 1800);
        insertFrom("com.headspace.android", "meditation", T0 + 3600, T0 + 4200);
        insertFrom("com.calm.android", "meditation", T0 + 7200, T0 + 9000); // after the range
        insertFrom("com.calm.android", "running", T0, T0 + 600);
        insertFrom("com.google.android.apps.fitness", "meditation", T0, T0 + 600);
        settle();
        MindfulnessManagerWrapper.queryData("" + T0, "" + (T0 + 7200));
        // The expected 30 minutes are the 20 from T0+600 to T0+1800 plus the 10 from T0+3600 to
        // T0+4200. The point starting at the range end, the running point, and the two meditation
        // points from T0 to T0+600, written by this app and by the Google Fit package, add
        // nothing. The answer also echoes the range as strings.
        assertEquals(Arrays.asList("{\"Minutes\":\"30\",\"StartTime\":\"" + T0 + "\",\"EndTime\":\"" + (T0 + 7200) + "\"}"),
                invoked("queryMindfulnessDataFinish"));
    }

    @Test
    public void queryWithoutPermissionFails() {
        // No grant() runs first, so the query is made without permission.
        MindfulnessManagerWrapper.queryData("" + T0, "" + (T0 + 600));
        List<String> answers = invoked("queryMindfulnessDataFinish");
        assertEquals(1, answers.size());
        // Passing the payload as the assertion message shows the actual answer when it lacks the
        // Error key.
        assertTrue(answers.get(0), answers.get(0).startsWith("{\"Error\":\""));
    }
}
