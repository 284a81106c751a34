/*
 * Converts Joda DateTime values to and from JSON strings for Gson, and leaves the formatting and
 * parsing to DateUtils. Reading tries the format with milliseconds first and falls back to the
 * format without them. It returns null when the element is null or when both parses fail, instead
 * of throwing.
 */
package com.briratro.reveal.driver.util.json;

import com.briratro.reveal.driver.util.DateUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class DateTimeSerializer implements JsonSerializer<DateTime>, JsonDeserializer<DateTime>  {

    /**
     * Returns a new adapter on every call rather than a shared one. The adapter holds no state, so
     * separate instances behave the same.
     */
    public static DateTimeSerializer getInstance() {
        return new DateTimeSerializer();
    }

    @Override
    public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context) {
        if (src == null) {
            return null;
        } else {
            return new JsonPrimitive(DateUtils.getStringFromDateTime(src));
        }
    }

    @Override
    public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json != null) {
            String dateTimeString = json.getAsString();
            DateTime dateTime = null;
            try {
                // A parse that throws is caught and printed, and a parse that returns null also
                // falls through, so either outcome moves on to the second format.
                dateTime = DateUtils.getDateTimeFromStringWithMillis(dateTimeString);
                if (dateTime != null) {
                    return dateTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // fall back to the second date format
            try {
                // Reached only when the millisecond parse failed or gave null. A failure here is
                // printed too, and the method then returns null rather than raising
                // JsonParseException.
                return DateUtils.getDateTimeFromStringWithoutMillis(dateTimeString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
