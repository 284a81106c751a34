package com.briratro.reveal.driver.util;

import java.util.Collection;

/**
 * Describes parameters for log and exception messages, e.g. "[AssignmentDao@1a2b, null]".
 */
public final class Stringfier {

    private Stringfier() {
    }

    /**
     * Null parameters read "null"; a collection is given by its size rather than its elements.
     */
    public static String convertParamsToString(Object... params) {
        if (params == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }

            Object param = params[i];
            if (param instanceof Collection) {
                builder.append(param.getClass().getSimpleName())
                        .append("(size=").append(((Collection<?>) param).size()).append(')');
            } else {
                builder.append(String.valueOf(param));
            }
        }
        return builder.append(']').toString();
    }
}
