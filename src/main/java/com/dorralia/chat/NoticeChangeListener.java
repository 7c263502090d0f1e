/*
 * Single-method callback that passes its implementer a boolean network-availability flag.
 */
package com.dorralia.chat;

public interface NoticeChangeListener {
    void onNoticeChange(boolean haveNetWork);
}
