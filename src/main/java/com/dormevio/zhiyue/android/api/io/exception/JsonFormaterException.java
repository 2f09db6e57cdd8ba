/*
 * A checked exception with only the default constructor and no fields.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class JsonFormaterException extends Exception {
}
