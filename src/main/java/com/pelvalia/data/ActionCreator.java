package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an Action field by field. The read order must mirror the order in which Action writes
 * itself.
 */
final class ActionCreator implements Parcelable.Creator<Action> {

    public Action readAction(Parcel p) {
        Action action = new Action();
        action.uri = p.readString();
        action.title = p.readString();
        action.mimeType = p.readString();
        // valueOf throws if the stored name is null or not an ActionMode constant.
        action.mode = ActionMode.valueOf(p.readString());
        action.text = p.readString();
        action.kind = p.readInt();
        action.active = p.readInt() == 1;
        action.extra = p.readString();
        action.enabled = p.readInt() == 1;
        action.value = p.readInt();
        action.visible = p.readInt() == 1;
        action.selected = p.readInt() == 1;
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
