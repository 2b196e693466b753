// Stand-in for Google sign-in: GoogleSignInResult (getSignInAccount, isSuccess).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount account;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /**
     * Unlike Google's result, which checks the status alone, this also needs an account.
     */
    public boolean isSuccess() {
        return status.getStatusCode() == 0 && account != null;
    }

    public Status getStatus() {
        return status;
    }
}
