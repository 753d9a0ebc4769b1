/*
 * Holds one message's id, title, body text, optional action button and createdAt time, as filled
 * by MessageManager.fromJson and ordered by DateComparator.
 */
package com.pelvalia.data.message;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {
    
    public int id;
    public String title;
    public String text;
    public MessageButton button;
    public long createdAt;
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
