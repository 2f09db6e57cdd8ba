package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The answer to a request for an SMS code.
 */
public class VoSendSmsResult extends ActionMessage {
}
