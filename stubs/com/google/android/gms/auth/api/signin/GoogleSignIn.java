// Stand-in for Google sign-in: GoogleSignIn. One local account, kept in shared preferences: it is
// signed in by the stand-in sign-in screen (LocalSignInActivity) and stays signed in, with the
// scopes granted to it, until sign-out. The account id is made once and kept.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.fitness.FitnessOptions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleSignIn {
    private static final String PREFS = "google_sign_in_stand_in";
    private static final String KEY_ID = "id";
    private static final String KEY_SIGNED_IN = "signed_in";
    private static final String KEY_SCOPES = "scopes";

    /** The client for activity. */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The client for context. */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The signed-in account, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean(KEY_SIGNED_IN, false)) {
            return null;
        }
        return new GoogleSignInAccount(prefs.getString(KEY_ID, null),
                prefs.getStringSet(KEY_SCOPES, Collections.<String>emptySet()));
    }

    /** The account for options: the signed-in one, or an account of nobody that holds no scope. */
    public static GoogleSignInAccount getAccountForExtension(Activity activity, FitnessOptions options) {
        GoogleSignInAccount account = getLastSignedInAccount(activity);
        return account != null ? account : new GoogleSignInAccount(null, Collections.<String>emptySet());
    }

    /** Whether account holds every scope of options. */
    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return hasPermissions(account, options.scopes());
    }

    /** Whether account holds every one of scopes. */
    public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
        if (account == null) {
            return false;
        }
        for (String scope : scopes) {
            if (!account.hasScope(scope)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the permission screen; it signs the local account in if none is, grants the options,
     * and answers through the activity's onActivityResult with requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        activity.startActivityForResult(screenIntent(activity, options.scopes()), requestCode);
    }

    /** The intent of the stand-in sign-in screen asking for scopes. */
    static Intent screenIntent(Context context, String[] scopes) {
        return new Intent(context, LocalSignInActivity.class).putExtra(GoogleSignInAccount.EXTRA_SCOPES, scopes);
    }

    /** Signs the local account in (if it is not) and grants it scopes. */
    static GoogleSignInAccount signIn(Context context, String[] scopes) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        Set<String> granted = new HashSet<>();
        GoogleSignInAccount current = getLastSignedInAccount(context);
        if (current != null) {
            Collections.addAll(granted, current.scopeArray());
        }
        if (scopes != null) {
            Collections.addAll(granted, scopes);
        }
        prefs.edit().putString(KEY_ID, id).putBoolean(KEY_SIGNED_IN, true).putStringSet(KEY_SCOPES, granted).apply();
        return new GoogleSignInAccount(id, granted);
    }

    /** Signs the local account out; its granted scopes go with it. */
    static void signOut(Context context) {
        prefs(context).edit().putBoolean(KEY_SIGNED_IN, false).remove(KEY_SCOPES).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
