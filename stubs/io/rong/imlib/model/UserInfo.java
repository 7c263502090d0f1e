// Stand-in for the RongCloud IMLib SDK: a chat user's id and shown name (the portrait is not shown by the stand-in's screens).
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String userId;
    private final String name;

    /**
     * portraitUri is dropped here, unlike the library, which keeps it for getPortraitUri.
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
