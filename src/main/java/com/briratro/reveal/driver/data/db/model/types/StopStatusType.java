/*
 * Stop statuses with power-of-two integer codes. fromType maps a code back to a constant,
 * getLabelResourceId picks a display string, and the nested Serializer makes Gson emit the code.
 */
package com.briratro.reveal.driver.data.db.model.types;

import com.briratro.reveal.driver.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

public enum StopStatusType implements Serializable{

    NONE(0),
    OPEN(1),
    IN_PROCESS(2),
    COMPLETE(4),
    CLOSED(8),
    CANCELED(16),
    SUSPENDED(32);

    private int type;

    StopStatusType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getLabelResourceId() {
        // The result stays 0 for NONE, CLOSED and SUSPENDED, which have no case below.
        int labelResourceId = 0;
        switch (this) {
            case OPEN:
                labelResourceId = R.string.stop_status_open;
                break;
            case IN_PROCESS:
                labelResourceId = R.string.stop_status_in_progress;
                break;
            case COMPLETE:
                // COMPLETE takes its label from a stop_action string and CANCELED from
                // stop_status_refused, not from stop_status names that match their own.
                labelResourceId = R.string.stop_action_complete;
                break;
            case CANCELED:
                labelResourceId = R.string.stop_status_refused;
                break;
            default:
                break;
        }
        return labelResourceId;
    }

    /**
     * Exact-code scan: a combined value such as 3, or any unknown code, returns NONE.
     */
    public static StopStatusType fromType(int theType) {
        StopStatusType result = NONE;
        StopStatusType values[] = values();
        for (StopStatusType value : values) {
            if (value.getType() == theType) {
                result = value;
                break;
            }
        }

        return result;
    }

    /**
     * Writes getType() as a JSON number, so CANCELED serializes as 16.
     */
    public static final class Serializer implements JsonSerializer<StopStatusType> {
        @Override public JsonElement serialize(StopStatusType state, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(state.getType());
        }
    }

}
