/*
 * A checked exception carrying no message or cause of its own.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class NetworkUnusableException extends Exception {
}
