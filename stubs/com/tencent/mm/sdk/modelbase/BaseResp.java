// Stand-in for the WeChat open SDK: WeChat's answer to a request, handed to the app's entry activity.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        /**
         * The SDK's values are -2 here and -4 for ERR_AUTH_DENIED.
         */
        int ERR_USER_CANCEL = 1;
        int ERR_AUTH_DENIED = 2;
    }

    public int errCode;
    public String errStr;
}
