package com.norvevo.timesaverz.model;

/**
 * The data of validateCityJSON (CityValidation): the served city that a geocoded place belongs
 * to, read through getCityID and getCityName. It is the same thing as CityItemNew, whose keys
 * (cityID, cityName) it maps.
 */
public class Data extends CityItemNew {
}
