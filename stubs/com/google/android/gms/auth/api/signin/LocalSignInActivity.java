// Stand-in for Google's sign-in and permission screen. It shows nothing: it signs the one local
// account in (if none is), grants the scopes the intent asks for, answers RESULT_OK with the
// account, and finishes, so the answer reaches the caller's onActivityResult as in the real flow.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class LocalSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.signIn(this,
                getIntent().getStringArrayExtra(GoogleSignInAccount.EXTRA_SCOPES));
        setResult(RESULT_OK, account.toIntent());
        finish();
    }
}
