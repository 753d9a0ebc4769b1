/*
 * Rebuilds an Action from a Parcel by reading its fields one after another, so the order here must
 * match the order they were written; booleans arrive as ints where only 1 means true.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionCreator implements Parcelable.Creator<Action> {

    public Action readAction(Parcel p) {
        Action action = new Action();
        action.url = p.readString();
        action.label = p.readString();
        action.contentType = p.readString();
        // valueOf throws if the string read is not the name of an ActionMode constant.
        action.method = ActionMode.valueOf(p.readString());
        action.params = p.readString();
        action.activityType = p.readInt();
        action.showActivity = p.readInt() == 1;
        action.activityMessage = p.readString();
        action.closeBiw = p.readInt() == 1;
        action.autoTriggerRange = p.readInt();
        action.autoTrigger = p.readInt() == 1;
        action.autoTriggerOnly = p.readInt() == 1;
        return action;
    }

    public Action createFromParcel(Parcel p) {
        return readAction(p);
    }

    public Action[] newActionArray(int count) {
        return new Action[count];
    }

    public Action[] newArray(int count) {
        return newActionArray(count);
    }
}
