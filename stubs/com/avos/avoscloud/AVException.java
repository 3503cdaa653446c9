/*
 * Stands in for LeanCloud's AVException: an error with LeanCloud's numeric code.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
