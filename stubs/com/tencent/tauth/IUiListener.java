// Stand-in for the Tencent QQ open SDK: the app's callback for a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
