/*
 * Builds the two Gson configurations, and both keep Java field names unchanged as JSON keys.
 * createGson serializes only fields marked @Expose and writes DateTime as a formatted string.
 * createGsonForOrmlite serializes every field and writes DateTime as epoch milliseconds.
 */
package com.briratro.reveal.driver.util.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;

public class GsonUtils {

    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        // Any field without @Expose is skipped in both directions, so a new field must be
        // annotated to appear in this JSON.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(DateTime.class, DateTimeSerializer.getInstance());
        return gsonBuilder.create();
    }

    public static Gson createGsonForOrmlite() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        gsonBuilder.registerTypeAdapter(DateTime.class, OrmliteDateTimeDeserializer.getInstance());
        return gsonBuilder.create();
    }

}
