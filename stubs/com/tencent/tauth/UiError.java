// Stand-in for the QQ open SDK's com.tencent.tauth.UiError.
package com.tencent.tauth;

/**
 * The error the QQ app answers with.
 */
public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
