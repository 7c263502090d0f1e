// Stand-in for the RongCloud IMLib SDK: the body of a message. Only LocationMessage travels in an Intent, so only it writes a parcel.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empty here, so a subclass that does not override it writes nothing; the library's message
     * classes write their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
