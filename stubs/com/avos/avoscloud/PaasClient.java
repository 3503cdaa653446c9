/*
 * Stands in for LeanCloud's PaasClient (SDK-internal REST client). The one REST path the app
 * posts to, "usersByMobilePhone" (sign up or log in with phone + SMS code), is answered locally.
 */
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class PaasClient {
    private static final PaasClient STORAGE = new PaasClient();

    public static PaasClient storageInstance() {
        return STORAGE;
    }

    /** One callback, on the main looper: onSuccess(response JSON) or onFailure(error, error JSON). */
    @SuppressWarnings("unchecked")
    public void postObject(final String relativePath, final String jsonBody, boolean sync, boolean isEventually,
                           final GenericObjectCallback callback, String objectId, String internalId) {
        AVOSCloud.post(() -> {
            try {
                Object body = AVUtils.parseJson(jsonBody);
                if (!"usersByMobilePhone".equals(relativePath) || !(body instanceof Map)) {
                    throw ServerStore.error(107, "Invalid request: " + relativePath);
                }
                callback.onSuccess(AVUtils.toJsonText(UserEndpoints.signUpOrLogin((Map<String, Object>) body)), null);
            } catch (AVException e) {
                HashMap<String, Object> error = new HashMap<>();
                error.put("code", e.getCode());
                error.put("error", e.getMessage());
                callback.onFailure(e, AVUtils.toJsonText(error));
            }
        });
    }
}
