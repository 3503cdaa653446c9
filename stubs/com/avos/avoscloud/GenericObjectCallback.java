/*
 * Stands in for LeanCloud's GenericObjectCallback (SDK-internal REST callback, used with PaasClient).
 */
package com.avos.avoscloud;

public abstract class GenericObjectCallback {
    public void onSuccess(String content, AVException e) {
    }

    public void onFailure(Throwable error, String content) {
    }
}
