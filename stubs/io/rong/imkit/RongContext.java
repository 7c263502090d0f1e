// Stand-in for the RongCloud IMKit SDK: the context RongIM.init was given.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    RongContext(Context base) {
        super(base);
        instance = this;
    }

    public static RongContext getInstance() {
        return instance;
    }
}
