// Stand-in for Google sign-in: Auth; i is the sign-in API.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public class Auth {
    public static final GoogleSignInApi i = new GoogleSignInApi();
}
