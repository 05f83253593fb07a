/*
 * Collects the key strings under which user profile details, the selected address and city, cached
 * catalogue data, one-time flags and configuration values are stored and read back. Stored entries
 * are found by the string value, not by the constant's name. Renaming a constant is therefore
 * harmless, but changing a value breaks the link to anything saved earlier under the old string.
 */
package com.norvevo.timesaverz.constants;

public interface SharedPrefsConstants {

    // User
    String LOGGED_IN = "LoggedIn";
    String USER_FULL_NAME = "userFullName";
    String USER_PROFILE_PICTURE = "userProfilePicture";
    String USER_GENDER = "userGender";
    String USER_DOB = "userDOB";
    String USER_DOA = "userDOA";
    String USER_ID = "userID";
    String USER_MOBILE_NUMBER = "userMobileNumber";
    String USER_EMAIL_ADDRESS = "userEmailAddress";
    String USER_PINCODE = "userPincode";
    /**
     * Not every value follows its constant's name: this one is plain "area", IS_APP_RATED is
     * "isAndroidAppRated", GCM_PUSH_ID is "pushID", and CATEGORY_DATA_ITEMS is the singular
     * "categoryDataItem".
     */
    String USER_AREA = "area";
    String USER_AVATER = "userAvatar";

    String LAUNCH_COUNT = "launchCount";
    String IS_APP_RATED = "isAndroidAppRated";

    String SELECTED_USER_ADDRESS = "selectedUserAddress";
    String SELECTED_ADDRESS_ID = "selectedAddressID";
    String SELECTED_USER_AREA_ID = "selectedUserAreaID";
    String SELECTED_FORMATTED_ADDRESS = "selectedFormattedAddress";

    String FROM_DEEP_LINKING = "fromDeepLinking";

    String REG_ID = "registration_id";

    // To decide whether to show 'Pay Now' or not
    String USER_ALLOW_PAY_NOW_FLAG = "userAllowPayNowFlag";
    String SERVICE_TAX_PERCENT = "serviceTaxPercent";
    String COMBO_TOP_CATEGORIES = "comboTopCategories";
    String ONLINE_PAYMENT_DISCOUNT_PERCENT = "onlinePaymentDiscountPercent";
    String ONLINE_PAYMENT_DISCOUNT_TEXT = "onlinePaymentDiscountText";

    String IS_MASTER_DATA_PARSING = "isMasterDataParsing";
    String IS_ORDER_PLACED = "isOrderPlaced";
    String ORDER_DETAILS_DATA = "orderDetailsData";
    String BLOCKED_DATES = "blockedDates";

    String CATEGORY_DATA_ITEMS = "categoryDataItem";
    String CATEGORY_ITEMS_TEXT_LIST = "categoryItemsTextList";

    String SERVICE_DATA_JSON = "serviceDataJSON";

    String OLD_NOTIFICATION_ID_CLEARED_ONCE = "oldNotificationIDClearedOnce";
    String SHARED_PREFS_CLEARED_ONCE = "sharedPrefsClearedOnce";
    String CUSTOMER_STATUS = "CustomerStatus";
    String GCM_PUSH_ID = "pushID";
    String AGENT_EXOTEL_NUMBER = "agentExotelNumber";
    String PREVIOUS_DATE = "previousDate";
    String RECOMMENDATION_SEEN = "recommendationSeen";

    /**
     * CITY_NAME here and CITY_NAME in TimesaverzIntentConstants both hold "cityName". A class that
     * implements both interfaces must qualify the name, because an unqualified reference is
     * ambiguous and will not compile.
     */
    String CITY_ID = "cityID";
    String CITY_NAME = "cityName";


}
