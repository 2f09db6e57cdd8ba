package com.dormevio.zhiyue.android.view.widget;

/**
 * The app's dialogs.
 */
public class CuttDialog {

    // ---- confirm and alert dialogs ----

    // ---- share dialog ----
}
