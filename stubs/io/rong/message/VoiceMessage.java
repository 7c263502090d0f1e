// Stand-in for the RongCloud IMLib SDK: a voice message (the stand-in's screens record none; another client may send one).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    /**
     * No duration is kept, unlike the library's VoiceMessage.
     */
    private final Uri uri;

    public VoiceMessage(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
