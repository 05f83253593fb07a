/*
 * Names the tables of a local database and gives its schema version number as compile-time
 * constants, so queries and table definitions can share one spelling of each name.
 */
package com.norvevo.timesaverz.constants;

public interface TimesaverzDatabaseConstants {

    int DB_VERSION = 13;
    String TABLE_SUPER_CATEGORY = "superCategory";
    String TABLE_CATEGORY = "category";
    String TABLE_SUB_CATEGORY = "subCategory";
    String TABLE_SUB_CATEGORY_VARIABLE = "subCategoryVariable";
    String TABLE_CART = "cart";
    String TABLE_CUSTOMISATION = "customisation";
    String TABLE_QUANTITY = "quantity";
    String TABLE_FREQUENCY = "frequency";
    String TABLE_BANNER = "banner";

}
