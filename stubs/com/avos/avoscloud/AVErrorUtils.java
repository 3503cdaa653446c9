/*
 * Stands in for LeanCloud's AVErrorUtils (SDK-internal): an AVException from a REST error body.
 */
package com.avos.avoscloud;

import java.util.Map;

public class AVErrorUtils {
    /** From {"code":n,"error":"..."}; otherwise from the throwable, with code -1 unless it is an AVException. */
    public static AVException createException(Throwable error, String content) {
        Object body = AVUtils.isBlankContent(content) ? null : AVUtils.parseJson(content);
        if (body instanceof Map && ((Map<?, ?>) body).get("code") != null) {
            Map<?, ?> m = (Map<?, ?>) body;
            return new AVException(ServerStore.toInt(m.get("code"), -1), ServerStore.str(m.get("error")));
        }
        if (error instanceof AVException) {
            return (AVException) error;
        }
        return new AVException(-1, error != null ? error.getMessage() : content);
    }
}
