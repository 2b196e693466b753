// Stand-in for Google sign-in: GoogleSignInAccount, the one local account and the scopes granted
// to it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    static final String EXTRA_ID = "local_account_id";
    static final String EXTRA_SCOPES = "local_account_scopes";

    private final String id;
    private final Set<String> scopes;

    GoogleSignInAccount(String id, Set<String> scopes) {
        this.id = id;
        this.scopes = new HashSet<>(scopes);
    }

    /** Stand-in only: the account id; null for the account of nobody signed in. */
    public String getId() {
        return id;
    }

    /** Stand-in only: whether scope is granted to this account. */
    public boolean hasScope(String scope) {
        return id != null && scopes.contains(scope);
    }

    String[] scopeArray() {
        return scopes.toArray(new String[0]);
    }

    /** The answer of the sign-in screen. */
    Intent toIntent() {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_SCOPES, scopeArray());
    }

    /** Reads an answer of the sign-in screen; null when it holds no account. */
    static GoogleSignInAccount fromIntent(Intent data) {
        String id = data.getStringExtra(EXTRA_ID);
        String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, new HashSet<>(Arrays.asList(scopes == null ? new String[0] : scopes)));
    }
}
