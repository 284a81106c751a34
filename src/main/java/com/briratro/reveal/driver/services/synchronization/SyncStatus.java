/*
 * Enumerates an object's synchronization states, each tied to a fixed integer code that toString
 * returns and that Gson reads and writes through the nested Serializer.
 */
package com.briratro.reveal.driver.services.synchronization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public enum SyncStatus {
    UNKNOWN(0),
    UNSYNCED(1),
    SYNCED(2),
    ERROR(3),
    ITEM_DROPPED(4),
    HOLD_SYNC(5);

    private final int status;

    private SyncStatus(int status) {
        this.status = status;
    }

    /**
     * Linear scan over the codes; an unmatched number such as 7 yields UNKNOWN, never null.
     */
    public static SyncStatus fromVal(int value) {
        for (SyncStatus val : SyncStatus.values()) {
            if (val.status == value) {
                return val;
            }
        }
        return UNKNOWN;
    }

    public int getVal() {
        return status;
    }

    /**
     * Ignores the constant it is called on and looks the code up like fromVal.
     */
    public SyncStatus getAt(int position) {
        return SyncStatus.fromVal(position);
    }

    /**
     * Returns the code, not the name: SYNCED prints as 2.
     */
    public String toString() {
        return String.valueOf(status);
    }

    public static final class Serializer implements JsonSerializer<SyncStatus>, JsonDeserializer<SyncStatus> {

        @Override
        public SyncStatus deserialize(JsonElement element, Type type, JsonDeserializationContext deserializationContext) throws JsonParseException {
            // A JSON 2 becomes SYNCED; an unknown code becomes UNKNOWN.
            return SyncStatus.fromVal(element.getAsInt());
        }

        @SuppressWarnings("boxing")
        @Override
        public JsonElement serialize(SyncStatus state, Type type, JsonSerializationContext serializationContext) {
            // Writes the bare integer code, e.g. ERROR as 3.
            return serializationContext.serialize(state.getVal());
        }

    }

}
