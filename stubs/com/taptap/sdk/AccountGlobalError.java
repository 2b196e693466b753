// Stand-in for the TapTap login SDK: AccountGlobalError, handed to TapLoginResultCallback.onLoginError.
package com.taptap.sdk;

public class AccountGlobalError {
    private String message;

    public String getMessage() {
        return message;
    }
}
