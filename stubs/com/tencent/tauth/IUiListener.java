// Stand-in for the QQ SDK: IUiListener, which gets the outcome of Tencent.login.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int code);
}
