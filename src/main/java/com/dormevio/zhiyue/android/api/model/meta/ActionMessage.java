package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * The server's answer to an action: a code (0 is success) and a message, plus an extra text the
 * app may attach.
 */
public class ActionMessage implements Serializable {
    int code;
    String message;
    String extra;

    /**
     * Jackson builds it through this constructor and fills the fields directly. A missing code
     * stays 0, which reads as success.
     */
    public ActionMessage() {
    }

    public ActionMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
