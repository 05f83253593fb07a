package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of generateFreechargeChecksum (pg/freecharge/generateChecksum.php): the checksum that
 * signs the FreeCharge payment parameters.
 */
public class FreechargeChecksumResponse {

    /**
     * True when the server handled the request; false when it reports an error.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    /**
     * The checksum of the posted parameters; null when none was made.
     */
    @Expose
    @SerializedName("checksum")
    private String checksum;

    /**
     * @return true when the server handled the request; false when it reports an error.
     */
    public boolean isStatus() {
        return status;
    }

    /**
     * @return the checksum of the posted parameters; null when none was made.
     */
    public String getChecksum() {
        return checksum;
    }
}
