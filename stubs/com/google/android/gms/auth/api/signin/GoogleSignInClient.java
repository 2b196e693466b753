// Stand-in for Google sign-in: GoogleSignInClient (getSignInIntent, signOut, silentSignIn) for
// the one local account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The sign-in intent: it starts the stand-in sign-in screen, whose answer is the account. */
    public Intent getSignInIntent() {
        return GoogleSignIn.screenIntent(context, options.getScopeArray());
    }

    /** Signs out. */
    public Task<Void> signOut() {
        GoogleSignIn.signOut(context);
        return Task.forResult(null);
    }

    /** Silent sign-in: the remembered account, or a failure when nobody is signed in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.getLastSignedInAccount(context) == null) {
            return Task.forException(new ApiException(new Status(4, "SIGN_IN_REQUIRED")));
        }
        return Task.forResult(GoogleSignIn.signIn(context, options.getScopeArray()));
    }
}
