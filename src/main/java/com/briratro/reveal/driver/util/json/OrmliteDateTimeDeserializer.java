/*
 * Pairs with createGsonForOrmlite so that DateTime fields round-trip as plain numbers rather than
 * formatted strings.
 */
package com.briratro.reveal.driver.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * DateTime serializer/deserializer for Gson that stores the value as epoch milliseconds (UTC).
 */
public class OrmliteDateTimeDeserializer implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    public static OrmliteDateTimeDeserializer getInstance() {
        return new OrmliteDateTimeDeserializer();
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsString yields the digits for both a numeric and a string primitive, so either form
        // parses. A non-numeric value throws NumberFormatException. For example, 1500000000000
        // becomes that instant, expressed in UTC.
        Long millis = Long.parseLong(json.getAsString());
        return new DateTime(millis, DateTimeZone.UTC);
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return null;
        } else {
            // Only the instant is written and the original zone is dropped, so a value read back
            // always comes out in UTC whatever zone it had.
            return new JsonPrimitive(src.getMillis());
        }
    }

}
