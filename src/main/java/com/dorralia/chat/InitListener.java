/*
 * Callback pair: success delivers a CustomerInfo, failure delivers an error string.
 */
package com.dorralia.chat;

import com.dorralia.model.CustomerInfo;

public interface InitListener {
    abstract void onInitSuccess(CustomerInfo customerInfo);
    abstract void onInitFail(String error);
}
