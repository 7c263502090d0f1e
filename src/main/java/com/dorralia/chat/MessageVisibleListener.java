/*
 * Single-method callback that hands its implementer a token string.
 */
package com.dorralia.chat;

public interface MessageVisibleListener {
    void OnReceiveMessageVisible(String token);
}
