/*
 * Carries the fields of a log upload response plus nested device metadata; of these, only status
 * and uniqueId are exposed through getters.
 */
package com.calterel.android.calterel.model;

public class LogApiResponse {

    public static class MetaData {
        private String uploadedAt;
        private String appVersion;
        private String buildNumber;
        private String deviseSystemName;
        private String deviceSystemVersion;
        private String deviceModel;
    }

    private String status;
    private String uniqueId;
    private String message;
    private String storagePath;

    public String getStatus() {
        return status;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
