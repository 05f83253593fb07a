/*
 * Wraps a list of DateItem entries with no initializer, so dates is null until a value is
 * supplied.
 */
package com.norvevo.timesaverz.model;

import java.util.List;

public class DateData {

    List<DateItem> dates;

    public List<DateItem> getDates() {
        return dates;
    }

}
