/*
 * Holds the fixed strings used for analytics-style tracking, in three groups: event names,
 * property keys that go with those events, and screen names. As interface fields, these values are
 * implicitly public, static and final. A class that implements the interface can use them
 * unqualified, and the compiler inlines each value where it is used. Nothing here pairs a key with
 * an event; which keys go with which event is decided where the constants are used. The values are
 * readable title-case phrases with spaces, and they only match when spelled exactly as written.
 */
package com.norvevo.timesaverz.constants;

/**
 * The interface declares no methods, so implementing it does nothing except bring these names into
 * scope.
 */
public interface CleverTapConstants {

    /*
    *       EVENTS
    */
    String EVENT_AREA_NOT_SERVICABLE = "Area Not Serviceable";
    String EVENT_ARTICLES_LOADED = "Articles Loaded";
    String EVENT_BANNER_CLICKED = "Banner Clicked";
    String EVENT_BUTTON_CLICKED = "Button Clicked";
    String EVENT_CALL_BUTTON_CLICKED = "Call Button Clicked";
    String EVENT_CART_BUTTON_CLICKED = "Cart Button Clicked";
    String EVENT_CATEGORY_SELECTED = "Category Selected";
    String EVENT_CITY_SELECTION = "City Selection";
    String EVENT_COUPON_CODE_COPIED = "Coupon Code Copied";
    String EVENT_OFFERS_FILTER_SELECTED = "Offers Filter Selected";
    String EVENT_NOTIFICATION_ACTIONS = "Notification Actions";
    String EVENT_NOTIFICATION_CTA_CLICKED = "Notification CTA Clicked";
    String EVENT_ORDER_CANCELLED = "Order Cancelled";
    String EVENT_ORDER_PAYMENT_INITIATED = "Order Payment Initiated";
    String EVENT_ORDER_PLACED = "Order Placed";
    String EVENT_ORDER_REBOOK_INITIATED = "Order Rebook Initiated";
    String EVENT_ORDER_RESCHEDULED = "Order Rescheduled";
    String EVENT_RATE_THE_APP_CLICKED = "Rate The App Clicked";
    String EVENT_REFERRAL_CODE_SHARED = "Referral Code Shared";
    String EVENT_SEARCH_RESULT_NOT_FOUND = "Search Result Not Found";
    String EVENT_SHARE_THE_APP_CLICKED = "Share The App Clicked";
    String EVENT_SUPERCATEGORY_SELECTED = "Supercategory Selected";
    String EVENT_VIEWED_ARTICLE_SCREEN = "Viewed Article Screen";
    String EVENT_VISITED_ONBOARDING = "Visited Onboarding";
    String EVENT_VISITED_SERVICE_PAGE = "Visited Service Page";
    /**
     * The value reads "Visited Login" rather than echoing the constant's name, so a text search
     * using the constant's wording will not find it. EVENT_THANK_YOU_PAGE_ACTIONS also differs
     * from its value, "Thank You Page Additional Action".
     */
    String EVENT_VISITED_SIGN_IN = "Visited Login";
    String EVENT_VISITED_SCREEN = "Visited Screen";
    String EVENT_ADDED_TO_CART = "Added to Cart";
    String EVENT_REMOVED_FROM_CART = "Removed From Cart";
    String EVENT_VIEWED_SERVICE_DESCRIPTION = "Viewed Service Description";
    String EVENT_VIEWED_COMPARISON = "Viewed Comparison";
    String EVENT_VIEWED_RATE_CARD = "Viewed Rate Card";
    String EVENT_VIEWED_REVIEWS = "Viewed Reviews";
    String EVENT_THANK_YOU_PAGE_ACTIONS = "Thank You Page Additional Action";
    String EVENT_LOGIN_PAGE_ACTIONS = "Login Page Actions";
    String EVENT_RECOMMENDATION_CLICKED = "Recommendation Clicked";
    String EVENT_ADDRESS_PAGE_ACTIONS = "Address Page Actions";
    String EVENT_DATE_TIME_SELECTION = "Date Time Selection";
    String EVENT_VISITED_THANK_YOU_PAGE = "Visited Thank You Page";
    String EVENT_SEARCH_TERM_CLICKED = "Search Term Clicked";

    /*
    *       EVENT KEYS
    */
    String KEY_CITY_SELECTED = "City Selected";
    String KEY_CITY_ID_SELECTED = "City ID Selected";
    String KEY_ACTION_TAKEN = "Action Taken";
    String KEY_BANNER_NAME = "Banner Name";
    String KEY_BUTTON_NAME = "Button Name";
    String KEY_CANCELLATION_REASON = "Cancellation Reason";
    String KEY_COMPLETED_STEP = "Completed Step";
    String KEY_NUMBER_OF_ARTICLES_LOADED = "Number of Articles Loaded";
    String KEY_ARTICLE_LOADED_FOR_SERVICE = "Article Loaded For Service";
    String KEY_POSITION_CLICKED = "Position Clicked";
    String KEY_SELECTED_ACTION = "Selected Action";
    String KEY_SERVICE_NAME = "Service Name";
    String KEY_SUPERCATEGORY_NAME = "Supercategory Name";
    String KEY_CTA_CLICKED = "CTA Clicked";
    String KEY_NOTIFICATION_NAME = "Notification Name";
    String KEY_NOTIFICATION_TITLE = "Notification Title";
    String KEY_COUPON_NAME = "Coupon Name";
    String KEY_FILTER_NAME = "Filter Name";
    String KEY_RESCHEDULED_DAY = "Rescheduled Day";
    /**
     * Unlike its neighbours, this value is mostly lower case. String matching is exact, so
     * "Rescheduled To After Days" would count as a different key.
     */
    String KEY_RESCHEDULED_TO_AFTER_DAYS = "Rescheduled to after days";
    String KEY_SCREEN_NAME = "Screen Name";
    String KEY_SELECTED_PAYMENT_OPTION = "Selected Payment Option";
    String KEY_CATEGORY_NAME = "Category Name";
    String KEY_ARTICLE_NAME = "Article Name";
    String KEY_LOCATION_INTERACTION = "Location Interaction";
    String KEY_CALL_TO = "Call To";
    String KEY_TOTAL_CART_ITEMS = "Total Cart Items";
    String KEY_TOTAL_CART_VALUE = "Total Cart Value";
    String KEY_USED_COUPON = "Used Coupon";
    String KEY_DEFAULT_SCHEDULE_SELECTED = "Default Schedule Selected";
    String KEY_REVIEWS_FOUND = "Reviews Found";
    String KEY_PUSH_NOTIFICATION_PERMISSION = "Push Notification Permission";
    String KEY_SEARCH_TERM = "Search Term";
    String KEY_PINCODE = "Pincode";
    String KEY_CAME_FROM = "Came From";
    String KEY_INTERACTION = "Interaction";
    String KEY_SERVICE_1 = "Service 1";
    String KEY_SERVICE_2 = "Service 2";
    String KEY_CLICKED_FROM = "Clicked From";
    String KEY_USER_ID = "User ID";
    String KEY_FROM_SERVICE = "From Service";
    String KEY_TO_SERVICE = "To Service";

    /*
    *       SCREENS
    */
    String ACTIVE_PAGE_NOTIFICATIONS = "Notifications Page";
    String ACTIVE_PAGE_MY_BOOKINGS = "My Bookings";
    String ACTIVE_PAGE_SUPERCATGEORY_LISTING = "Supercategory Listing";

}
