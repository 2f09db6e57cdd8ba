package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The answer to the daily sign-in.
 */
public class VoUserSign extends ActionMessage {
}
