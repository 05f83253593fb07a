/*
 * Holds two integers, total and count, exposed through getters only.
 */
package com.norvevo.timesaverz.model;

public class Meta {

   int total, count;

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }
}
