/*
 * Read-only update details: whether an update exists, its version and whether it is forced. Boxed,
 * so each may be null.
 */
package com.norvevo.timesaverz.model;

public class UpdateAppVersionData {

    Boolean ifUpdateAvailable;
    Long updateVersionAvailable;
    Boolean ifForcedUpdate;

    public Boolean getIfUpdateAvailable() {
        return ifUpdateAvailable;
    }

    public Long getUpdateVersionAvailable() {
        return updateVersionAvailable;
    }

    public Boolean getIfForcedUpdate() {
        return ifForcedUpdate;
    }
}
