package com.dormevio.zhiyue.android.view.ayncio;

/**
 * Checks on the user's third-party accounts and state.
 */
public class VenderLoader {

    // ---- blocked check ----

    // ---- bound check ----
}
