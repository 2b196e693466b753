// Stand-in for Google sign-in: GoogleSignInOptions; l is the games sign-in, F0 its scopes.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions l = new GoogleSignInOptions("games_lite");

    private final String[] scopes;

    private GoogleSignInOptions(String... scopes) {
        this.scopes = scopes;
    }

    public String[] F0() {
        return scopes.clone();
    }
}
