/*
 * Stand-in for the Paytm payment gateway SDK (com.paytm.pgsdk), a billing service that can't be had
 * here. The merchant's checksum URLs.
 */
package com.paytm.pgsdk;

/**
 * The merchant's checksum generation and verification URLs.
 */
public class PaytmMerchant {

    private final String checksumGenerationURL;
    private final String checksumVerificationURL;

    /**
     * Creates the merchant.
     *
     * @param checksumGenerationURL   where checksums are made
     * @param checksumVerificationURL where checksums are checked
     */
    public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
        this.checksumGenerationURL = checksumGenerationURL;
        this.checksumVerificationURL = checksumVerificationURL;
    }

    @Override
    public String toString() {
        return "PaytmMerchant{" + checksumGenerationURL + ", " + checksumVerificationURL + "}";
    }
}
