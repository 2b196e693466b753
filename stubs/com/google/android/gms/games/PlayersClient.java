// Stand-in for Google Play Games: PlayersClient. The current player is the player of the account
// while that account is the signed-in one; otherwise the request fails with an ApiException.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final Context context;
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || signedIn == null || !signedIn.getId().equals(account.getId())) {
            return Task.forException(new ApiException(new Status(4, "SIGN_IN_REQUIRED")));
        }
        return Task.forResult(new Player(account.getId(), "Local player"));
    }
}
