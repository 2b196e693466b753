// Stand-in for the TapTap login SDK: AccessToken, handed to TapLoginResultCallback.onLoginSuccess.
package com.taptap.sdk;

public class AccessToken {
}
