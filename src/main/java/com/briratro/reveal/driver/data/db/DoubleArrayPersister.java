/*
 * ORMLite persister that stores a double[] as the text of a JSON array, for example {1.5, 2.5} as
 * "[1.5,2.5]", and parses that text back into a new double[].
 */
package com.briratro.reveal.driver.data.db;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import org.json.JSONArray;
import org.json.JSONException;

public class DoubleArrayPersister extends StringType {

    private static final DoubleArrayPersister instance = new DoubleArrayPersister();

    public static DoubleArrayPersister getSingleton() {
        return instance;
    }

    protected DoubleArrayPersister() {
        super(SqlType.STRING, new Class[]{double[].class});
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        double[] a = (double[]) javaObject;
        String s = null;
        // A null array is written as SQL null; a JSONException is printed and also yields null.
        if (a != null) {
            try {
                JSONArray jsonArray = new JSONArray(a);
                s = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        String s = (String) sqlArg;
        double[] a = null;
        // Null column text reads back as a null array.
        if (s != null) {
            try {
                JSONArray jsonArray = new JSONArray(s);
                double[] values = new double[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    values[i] = jsonArray.getDouble(i);
                }
                // Assigned only after every element parses, so malformed text returns null rather
                // than a partly filled array.
                a = values;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return a;
    }
}
