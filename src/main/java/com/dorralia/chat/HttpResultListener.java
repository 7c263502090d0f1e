/*
 * Callback pair for an HTTP call: a result string on success, nothing on failure.
 */
package com.dorralia.chat;

public interface HttpResultListener {
    abstract void onSendHttpSuccess(String result);
    abstract void onSendHttpFail();
}
