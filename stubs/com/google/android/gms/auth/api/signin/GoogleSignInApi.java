// Stand-in for Google sign-in: GoogleSignInApi (Auth.GoogleSignInApi); getSignInResultFromIntent
// reads the sign-in screen's answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** The result in data; null without data; a failed result when data holds no account. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) {
            return new GoogleSignInResult(new Status(12501, "SIGN_IN_CANCELLED"), null);
        }
        return new GoogleSignInResult(new Status(0, "SUCCESS"), account);
    }
}
