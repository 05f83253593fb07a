/*
 * Supplies the keys for values passed between screens: ids and names of the chosen catalogue
 * entry, plus payment, address, article, media, job, profile and referral data, along with one
 * numeric request code. Every string value here is distinct, so entries put into one map under
 * different constants never overwrite each other.
 */
package com.norvevo.timesaverz.constants;

public interface TimesaverzIntentConstants {

    /**
     * A request code is compared with the code returned alongside a result. It therefore has to
     * stay different from any other request code that the same screen waits on.
     */
    int COMPLETE_PAYMENT_REQUEST_CODE = 999;

    String FROM_MY_BOOKING = "fromMyBooking";

    String FEEDBACK_DATA = "feedbackData";
    String ORDER_POSITION = "orderPosition";

    String MINUTES_TIMELINE = "minutesTimeline";
    String MINUTES_EARN = "howToEarn";
    String ORDER_DETAILS = "orderDetails";

    String SUPERCATEGORY_ID = "supercategoryID";
    String SUPERCATEGORY_NAME = "supercategoryName";
    String CATEGORY_ID = "categoryID";
    String CATEGORY_NAME = "categoryName";
    String CATEGORY_TEMPLATE = "categoryTemplate";

    String SUB_CATEGORY_ID = "subCategoryID";
    String SERVICE_NAME = "serviceName";
    String SERVICE_ID = "serviceID";
    String SERVICE_VIDEO_URL = "serviceVideoURL";

    String AREA_ID = "areaID";

    String DISPLAY_MESSAGE = "displayMessage";
    String DISPLAY_ITEMS = "displayItems";
    /**
     * Matches SharedPrefsConstants.CITY_NAME in both name and value. The two are interchangeable
     * as strings but clash as unqualified names in a class that implements both interfaces.
     */
    String CITY_NAME = "cityName";

    String CART_ITEMS = "cartItems";
    String REFER_AND_EARN_CLICKED = "referAndEarnClicked";
    String SINGLE_CHECKOUT_CART_ITEM = "singleCheckout";

    String SKIP_SHOW = "skipShow";
    String SKIP_CANCELLABLE = "skipCancellable";

    String SELECTED_ITEMS = "selectedItems";

    String PAYMENT_TYPE = "paymentType";
    String PAYMENT_AMOUNT = "paymentAmount";
    String PAYMENT_DESCRIPTION_TEXT = "paymentDescriptionText";

    String VARIABLE_ID = "variableID";

    String MODE_EDIT = "modeEdit";
    String ADDRESS_ID = "addressID";
    String ADDRESS_TEXT = "addressText";

    String ARTICLE_IMAGE = "articleImage";
    String ARTICLE_URL = "articleURL";
    String IS_URL = "isURL";

    String ARTICLE_TEXT = "articleText";
    String ARTICLE_TITLE = "articleTitle";

    String MEDIA_DATA = "mediaData";
    String TOTAL_MEDIA = "totalMedia";
    String MEDIA_POSITION = "mediaPosition";
    String MEDIA_TYPE = "mediaType";
    String MEDIA_URL = "mediaURL";
    String TITLE = "title";
    String URL = "url";
    String JOB_TYPE = "jobType";
    String JOB_IDS = "jobIDs";
    /**
     * The value is just "data" and does not follow the constant's name. MINUTES_EARN ("howToEarn")
     * and SINGLE_CHECKOUT_CART_ITEM ("singleCheckout") likewise differ from their names, so search
     * by value when tracing where an entry is read.
     */
    String JOB_DATA = "data";
    String THUMBNAIL_URL = "thumbnailURL";
    String COLOR = "color";

    String PROFILE_DATA = "profileData";

    String REFERRAL_DATA = "referralData";

}
