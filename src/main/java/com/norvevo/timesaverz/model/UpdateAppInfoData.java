/*
 * Read-only app-info payload: current version, push-ID-updated flag and nested
 * UpdateAppVersionData; all boxed, so each may be null.
 */
package com.norvevo.timesaverz.model;

public class UpdateAppInfoData {

    Long currentAppVersion;
    Boolean ifPushIDUpdated;
    UpdateAppVersionData updateStatus;

    public Long getCurrentAppVersion() {
        return currentAppVersion;
    }

    public Boolean getIfPushIDUpdated() {
        return ifPushIDUpdated;
    }

    public UpdateAppVersionData getUpdateStatus() {
        return updateStatus;
    }
}
