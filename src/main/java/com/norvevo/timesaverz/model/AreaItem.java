package com.norvevo.timesaverz.model;

/**
 * An area of a city. AddNewAddressActivity keeps a list of these but reads nothing from it; the
 * areas it shows come as PincodeDataItem.
 */
public class AreaItem {
}
