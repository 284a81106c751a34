/*
 * Holds what is needed to revert one stop status change: the stop, its list position, the status
 * it had before, whether undo was tapped, and a label for the undo action. The public constructor
 * asks the controller for the stop's current status, so the object has to be built before the new
 * status is saved, or the "old" type would already be the new one. Implementing Parcelable lets
 * the action be written to a Parcel and rebuilt through CREATOR.
 */
package com.briratro.reveal.driver.ui.stops;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.controller.IControllerFragment;
import com.briratro.reveal.driver.data.db.model.Stop;
import com.briratro.reveal.driver.data.db.model.StopStatus;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;

class StopUndoAction implements Parcelable {
    private Stop stop;
    /**
     * -1 is only a starting value, because both constructors overwrite it.
     */
    private int undoPosition = -1;
    private StopStatusType oldStopStatusType;
    private boolean isUndoClicked = false;
    private String actionText = "";

    /**
     * Fields are read in exactly the order writeToParcel writes them, so changing one order
     * without the other misreads every field after the change.
     */
    private StopUndoAction(Parcel in) {
        this.stop = (Stop) in.readParcelable(Stop.class.getClassLoader());
        this.undoPosition = in.readInt();
        this.oldStopStatusType = StopStatusType.fromType(in.readInt());
        this.isUndoClicked = in.readByte() != 0;
        this.actionText = in.readString();
    }

    public StopUndoAction(Stop stop, int undoPosition, StopStatusType newType, Context context, IControllerFragment controller) {
        this.stop = stop;
        this.undoPosition = undoPosition;
        final StopStatus oldStopStatus = controller.getStopStatus(stop);
        // A stop with no stored status is recorded as NONE, so oldStopStatusType is never null and
        // writeToParcel can always call getType on it.
        if (null == oldStopStatus) {
            this.oldStopStatusType = StopStatusType.NONE;
        } else {
            this.oldStopStatusType = oldStopStatus.getStopStatusType();
        }
        // The label is the action name plus a space and a status word, so COMPLETE gives the
        // action name followed by the complete string. Any type not matched below, such as NONE,
        // leaves only the action name.
        final StringBuilder actionTextBuilder = new StringBuilder(context.getString(R.string.stop_undo_action_name));
        if (newType == StopStatusType.COMPLETE) {
            actionTextBuilder.append(" ").append(context.getString(R.string.stop_status_complete));
        } else if (newType == StopStatusType.CANCELED) {
            actionTextBuilder.append(" ").append(context.getString(R.string.stop_status_refused));
        } else if (newType == StopStatusType.IN_PROCESS) {
            actionTextBuilder.append(" ").append(context.getString(R.string.stop_status_in_progress));
        }
        actionText = actionTextBuilder.toString();
    }

    String getActionText() {
        return actionText;
    }

    public Stop getStop() {
        return stop;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    int getUndoPosition() {
        return undoPosition;
    }

    StopStatusType getOldStopStatusType() {
        return oldStopStatusType;
    }

    boolean isUndoClicked() {
        return isUndoClicked;
    }

    void setUndoClicked(boolean isUndoClicked) {
        this.isUndoClicked = isUndoClicked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order.
        dest.writeParcelable(this.stop, flags);
        dest.writeInt(this.undoPosition);
        dest.writeInt(this.oldStopStatusType.getType());
        // The boolean is stored as a byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (this.isUndoClicked ? 1 : 0));
        dest.writeString(this.actionText);
    }

    public static final Parcelable.Creator<StopUndoAction> CREATOR = new Parcelable.Creator<StopUndoAction>() {
        public StopUndoAction createFromParcel(Parcel source) {
            return new StopUndoAction(source);
        }

        public StopUndoAction[] newArray(int size) {
            return new StopUndoAction[size];
        }
    };

}
