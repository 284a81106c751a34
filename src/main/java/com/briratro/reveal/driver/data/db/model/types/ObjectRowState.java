/*
 * Row lifecycle states with integer codes, which Gson writes as plain numbers through the nested
 * Serializer.
 */
package com.briratro.reveal.driver.data.db.model.types;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public enum ObjectRowState {
    /**
     * The codes are powers of two, but fromValue matches only exact codes, so a combined value
     * such as 3 falls back to NONE.
     */
    NONE(0),
    ACTIVE(1),
    INACTIVE(2),
    DELETED(4),
    VIRTUAL(8);

    private int stateInt;

    private ObjectRowState(int stateInt) {
        this.stateInt = stateInt;
    }

    public int getValue() {
        return this.stateInt;
    }

    public static ObjectRowState fromValue(int theValue) {
        ObjectRowState result = NONE;
        ObjectRowState values[] = ObjectRowState.values();

        for (ObjectRowState rowState : values) {
            if (rowState.getValue() == theValue) {
                result = rowState;
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // For example, DELETED prints as ObjectRowState DELETED {stateInt=4}.
        return "ObjectRowState " + name() + " {" +
                "stateInt=" + stateInt +
                '}';
    }

    /**
     * Returns true if the state is active or inactive. and is not deleted
     * @return true if object is deactivated
     */
    public boolean isDeactivated() {
        return this == ACTIVE || this == INACTIVE;
    }

    /**
     * True for ACTIVE, INACTIVE and DELETED; NONE and VIRTUAL give false.
     */
    public boolean isAll() {
        return this == ACTIVE || this == INACTIVE || this == DELETED;
    }

    /**
     * When registered as a Gson type adapter, writes the state's integer code instead of its name,
     * so DELETED becomes 4.
     */
    public static final class Serializer implements JsonSerializer<ObjectRowState> {
        @Override public JsonElement serialize(ObjectRowState state, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(state.getValue());
        }
    }
}
