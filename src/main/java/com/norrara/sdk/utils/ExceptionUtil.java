/*
 * Turns a throwable into one string holding its full printed stack trace, causes included.
 */
package com.norrara.sdk.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    public static String exceptionToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
