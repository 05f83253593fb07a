/*
 * Read-only description of a related service: name, URL, icon and description strings, each null
 * until filled, with one getter per field and no setters.
 */
package com.norvevo.timesaverz.model;

public class RecommendedService {
    String relatedServiceName;
    String relatedServiceURL;
    String relatedServiceIcon;
    String relatedServiceDescription;

    public String getRelatedServiceName() {
        return relatedServiceName;
    }

    public String getRelatedServiceURL() {
        return relatedServiceURL;
    }
    public String getRelatedServiceIcon(){return  relatedServiceIcon;}
    public String getRelatedServiceDescription(){return  relatedServiceDescription;}
}
