/*
 * Holds a single executive name string with a plain getter and setter.
 */
package com.norvevo.timesaverz.model;

public class CCEItem {


    private String executiveName;

    public String getExecutiveName() {
        return executiveName;
    }

    public void setExecutiveName(String executiveName) {
        this.executiveName = executiveName;
    }
}
