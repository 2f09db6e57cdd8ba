/*
 * Thrown when a request can't be written as JSON or an answer can't be parsed.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class DataParserException extends Exception {

    public DataParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
