/*
 * ORMLite persister that stores Joda DateTime values as LONG epoch milliseconds and reads them
 * back as DateTime in UTC, exposed through one shared instance.
 */
package com.briratro.reveal.driver.data.db;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.DateTimeType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Datetime serialization helper.
 */
public class DateTimePersister extends DateTimeType {

    private static final DateTimePersister singleTon = new DateTimePersister();

    private DateTimePersister() {
        super(SqlType.LONG, new Class[]{DateTime.class});
    }

    public static DateTimePersister getSingleton() {
        return singleTon;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {

        // instanceof is false for null, so a null field falls to the last branch and is written as
        // 0; a Long is passed through unchanged.
        if (javaObject instanceof DateTime) {
            DateTime dateTime = (DateTime) javaObject;
            if (dateTime != null) {
                return dateTime.getMillis();
            } else {
                return Integer.valueOf(0);
            }
        } else if (javaObject instanceof Long) {
            return javaObject;
        } else {
            return Integer.valueOf(0);
        }
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {

        // The column value must be a Long; for example, 1000 reads back as one second after the
        // epoch in UTC.
        return new DateTime((Long) sqlArg, DateTimeZone.UTC);
    }
}
