/*
 * Holds fixed strings for the app: on-screen captions, hints and error messages, analytics event
 * and property names, camel-case keys for extras and notifications, and identifiers for category
 * templates, payment types and media types. Each field is implicitly public, static and final
 * because it is declared in an interface, so any class can read it as
 * TimesaverzStringConstants.NAME or implement the interface and use the names unqualified. No
 * value is built from another, and the only runtime work is initialising the strings and the two
 * six-entry city arrays. Every identifier is compared by exact, case-sensitive spelling wherever
 * it is tested with equals.
 */
package com.norvevo.timesaverz.constants;

/**
 * It declares no methods, so implementing it only brings these names into a class's scope. Reading
 * a field never needs an instance.
 */
public interface TimesaverzStringConstants {

    /**
     * These four are generic headings for alerts. ERROR_MESSAGE and SOMETHING_WENT_WRONG differ
     * only in letter case and the trailing "!", so String.equals between them returns false.
     */
    String OOPS = "Oops!";
    String SOMETHING_WENT_WRONG = "Something went wrong!";
    String ERROR_MESSAGE = "Something Went Wrong";
    String SORRY = "Sorry";
    /**
     * Unlike the captions, these three are lower-case tokens rather than display text. A check
     * such as equals("Android") would not match PLATFORM.
     */
    String CUSTOMISATION_TYPE_SERVICE = "service";
    String PLATFORM = "android";
    String INPUT_TYPE_NUMBER = "numeric";
    /**
     * The two social ID types are camel-case names, and each spelling is the whole identity of the
     * key.
     */
    String FACEBOOK_ID_TYPE = "userFacebookID";
    String GOOGLE_PLUS_ID_TYPE = "userGooglePlusID";
    /**
     * Paragraphs are separated by two newline characters, so a multi-line text view shows a blank
     * line between each of the three paragraphs.
     */
    String ABOUT_US_DESCRIPTION = "Handyhive is in the business of getting curated service providers to your doorstep for various home services ranging from cleaning, repairs, handyman jobs to running errands and helping in paperwork.\n\nWe do this so that you can spend your time in doing things that you love most rather than running around coordinating with various service agents to get the job done.\n\nNot only that, all our agents have been background checked to ensure that we service your request on time by trusted people who are 100% accountable for quality service.";
    String AGENTS_SHOWCASE_TEXT = "The number of verified professionals onboard with us for your city.";
    String TAT_SHOWCASE_TEXT = "We will have someone at your doorstep in these many hours.";
    String CUSTOMERS_SHOWCASE_TEXT = "The number of customers served yet.";
    String MORE_JOB_ACTIONS_SHOWCASE_TEXT = "Click here for more actions!";
    String MORE_ADDRESS_ACTIONS_SHOWCASE_TEXT = "Edit and delete your addresses from here!";
    String CHANGE_CITY_SHOWCASE_TEXT = "Click here to change your city!";
    String SERVICE_RECOMMENDATIONS_PAGE = "Service Recommendations Page";
    String RECOMMENDED_SERVICES = "People Also Bought";

    String TIMESAVERZ_CONTACT_NAME = "Handyhive";
    String TIMESAVERZ_CONTACT_NUMBER = "5550100000";

    //Basic auth credentials
    String BASIC_AUTH_USERNAME = "admin";
    String BASIC_AUTH_PASSWORD = "YOUR_BASIC_AUTH_PASSWORD";

    //Ids for Cities
    String[] cityIDs={"1","2","3","5","6","8"};

    //Cities
    String[] cities={"Mumbai", "Pune", "Bangalore", "Hyderabad","Gurgaon","Delhi"};

    //Frequency Caption for hourly Type
    String FREQUENCY_CAPTION="Frequency";

    //Hourly Type
    String TIMESLOT_HOURLY="hourly";

    //Normal Caption
    String NORMAL_SUBCATEGORY_CAPTION="Select Service";
    //Normal Variable Caption
    String NORMAL_VARIABLE_CAPTION="Select Type";

    String BIRTH_DATE_HINT="Select birth date";

    String ANNIVERSARY_DATE_HINT="Select anniversary date";

    //Dummy variable
    String DUMMY_SUBCATEGORY_VARIABLE_NAME="dummy";

    //Quantity Caption
    String QUANTITY_CAPTION="Quantity";

    //Checkbox Caption
    String MULTI_SELECT_SUBCATEGORY_CAPTION="Select Items";

    /**
     * IS_ORDER_PLACED is a camel-case key like SUBCATEGORY_GROUP_NAME and CHANGE_CITY_SELECTION,
     * not a caption meant for display.
     */
    String IS_ORDER_PLACED="isOrderPlaced";
    /**
     * Both labels end in a space and a colon, so appending a value directly gives, for example,
     * "Cost :" + "500" = "Cost :500".
     */
    String COST_LABEL = "Cost :";
    String YOU_PAY_LABEL = "You Pay :";

    //Categories
    String CATEGORY_TEMPLATE_NORMAL="normal";
    /**
     * Each template name is a base (normal, checkbox-dropdown, checkbox-quantity,
     * checkbox-multi-dropdown), optionally followed by "-singlecheckout". The bare
     * "singlecheckout" also exists. Of the nine names, endsWith("singlecheckout") is true for
     * five. startsWith("checkbox-dropdown") is true only for the plain and single-checkout
     * dropdown variants, never for the multi-dropdown ones, whose names start with
     * "checkbox-multi".
     */
    String CATEGORY_TEMPLATE_SINGLE_CHECKOUT = "singlecheckout";
    String CATEGORY_TEMPLATE_CHECKBOX_DROPDOWN="checkbox-dropdown";
    String CATEGORY_TEMPLATE_CHECKBOX_QUANTITY="checkbox-quantity";
    String CATEGORY_TEMPLATE_CHECKBOX_MULTI_DROPDOWN="checkbox-multi-dropdown";
    String CATEGORY_TEMPLATE_NORMAL_SINGLE_CHECKOUT="normal-singlecheckout";
    String CATEGORY_TEMPLATE_CHECKBOX_DROPDOWN_SINGLE_CHECKOUT="checkbox-dropdown-singlecheckout";
    String CATEGORY_TEMPLATE_CHECKBOX_QUANTITY_SINGLE_CHECKOUT="checkbox-quantity-singlecheckout";
    String CATEGORY_TEMPLATE_CHECKBOX_MULTI_DROPDOWN_SINGLE_CHECKOUT="checkbox-multi-dropdown-singlecheckout";

    /**
     * The colon is part of the value, so its length is 6. For a reply "image:a.jpg",
     * startsWith(REPLY_TYPE_IMAGE) is true and substring(REPLY_TYPE_IMAGE.length()) yields
     * "a.jpg".
     */
    String REPLY_TYPE_IMAGE="image:";

    String SUBCATEGORY_GROUP_NAME = "subCategoryGroupName";

    //Check cart error
    String COULD_NOT_LOAD_CART = "Could not load cart\nPlease check your internet";
    String PLEASE_WAIT = "Please Wait...";

    String CONFIRM_ORDER = "Please wait,Confirming your order...";
    String PLACING_ORDER = "Placing Order...";
    String PLACE_ORDER = "Place Order";

    String NO_ADDRESS_SELECTED = "Please select/add an address";
    String NO_SERVICE_SELECTED = "Please select at least one service";
    String RETRY_TRANSACTION = "Retrying your transaction";

    String ERROR_IN_PAYNOW = "Sorry, your payment cannot be processed";
    String COULD_NOT_LOG_IN = "Sorry, Could not log you in!";
    String COULD_NOT_SEND_MESSAGE = "Could not send message!";
    String ERROR_LOADING_ARTICLE = "Sorry, could not load this article";
    String COULD_NOT_REMOVE_ITEM_FROM_CART = "Could not remove item from cart!";
    String COULD_NOT_ADD_TO_CART = "Sorry, could not add your items to cart!";
    String COULD_NOT_APPLY_COUPON = "Sorry, could not apply this coupon!";
    String COULD_NOT_REMOVE_COUPON = "Could not remove coupon";
    String COULD_NOT_CLEAR_CART = "Sorry, could not clear your cart!";
    String COULD_NOT_MAKE_PAYMENT = "Could not make payment!";
    String COULD_NOT_RAISE_TICKET = "Could not raise ticket!";
    String COULD_NOT_LOG_OUT = "Sorry, Could not log you out!";
    String COULD_NOT_REBOOK_JOB = "Sorry, could not rebook your job!";
    String COULD_NOT_STORE_CITY = "Could not store your city!";
    String COULD_NOT_LOAD_IMAGE = "Could not load image!";
    String COULD_NOT_CHECK_FOR_APP_VERSION = "Could not check for app version!";

    /**
     * This camel-case key is distinct from FROM_CITY_SELECTION below, and the two must not be
     * swapped.
     */
    String CHANGE_CITY_SELECTION = "changeCitySelection";
    /**
     * "category" is a suffix of "supercategory", so endsWith("category") is true for both types.
     * Only equals tells them apart.
     */
    String RECOMMENDATION_TYPE_SUPERCATEGORY = "supercategory";
    String RECOMMENDATION_TYPE_CATEGORY = "category";

    //Analytics
    //Events
    String COMBO_ID = "Combo ID";
    /**
     * Event and property names here keep spaces and title case, for example "Add to cart". A
     * different spelling or case counts as a different name.
     */
    String EVENT_ADD_TO_CART = "Add to cart";
    String BANNER_ID = "Banner ID";
    String NOTIFICATION_URL = "Notification URL";
    String FETCH_SERVICES_CALL = "Fetch Services Call";
    String SUPERCATEGORY_CLICKED = "Supercategory Clicked";
    String SEARCHED_FOR_SERVICE = "Searched for Service";
    /**
     * These are UI messages even though they sit among the analytics names. The newline splits
     * COULD_NOT_UPLOAD_IMAGE into "Could not upload image" and "Try Again!" on two lines.
     */
    String COULD_NOT_UPLOAD_IMAGE = "Could not upload image\nTry Again!";
    String COULD_NOT_PLACE_ORDER = "Could not place this order at this moment";
    String COULD_NOT_UPDATE_GST = "Sorry, could not update GST";
    String ENTER_VALID_COUPON_CODE = "Please enter a valid coupon code!";
    String SERVICE_NAME="Service Name";
    String NO_REVIEWS_AVAILABLE = "No reviews available yet!";
    String NO_VIDEOS_AVAILABLE = "No service videos available yet!";
    String PLEASE_ENTER_A_VALID_COMMENT = "Please enter a valid comment";
    String PLEASE_ENTER_AN_INPUT = "Please enter an input";
    String PLEASE_ENTER_GST_NUMBER = "Please enter GST Number";
    String PLEASE_SELECT_AT_LEAST_ONE_ITEM = "Please select at least 1 item";
    String PLEASE_ENTER_APPROX_NUMBER_OF_ITEMS = "Please enter the approx number of items";
    String PLEASE_ENTER_A_REASON = "Please enter a reason";
    String ANSWER_ALL_QUESTIONS = "Please answer all the questions";
    /**
     * MEDIA_TYPE_IMAGE is REPLY_TYPE_IMAGE without its colon, so "image".equals("image:") is false
     * and the two cannot replace each other.
     */
    String MEDIA_TYPE_IMAGE = "image";
    String MEDIA_TYPE_VIDEO = "video";

    /**
     * SYNC_CALL is a camel-case key, unlike the spaced analytics names around it.
     */
    String SYNC_CALL = "syncCall";

    //Push Notification
    String NOTIFICATION_PROMOTIONAL_MESSAGE = "promotionalMessage";
    /**
     * The notification names from here down to NOTIFICATION_CLEAR_DATA are all different
     * camel-case tokens. An equals test against one never matches another, and changing a spelling
     * changes which value matches.
     */
    String NOTIFICATION_MODULE_NAME = "moduleName";
    String NOTIFICATION_FORCED_LOGOUT = "forcedLogout";
    String NOTIFICATION_SHOW_FEEDBACK_SCREEN = "showFeedbackScreen";
    String NOTIFICATION_SUPPORT_TICKETS = "supportTickets";
    String NOTIFICATION_AGENT_ASSIGNED = "agentAssigned";
    String NOTIFICATION_CLEAR_DATA = "clearData";
    String DEEPLINKING_INTENT_PROCESSED = "deeplinkingIntentProcessed";
    /**
     * This identifier is snake case, unlike the camel-case keys nearby. DEEP_LINKING_SERVICE_URL
     * starts with a capital letter, so "serviceURL" would not equal it.
     */
    String FACEBOOK_DEEPLINK_IDENTIFIER = "target_url";
    String DEEP_LINKING_SERVICE_URL = "ServiceURL";

    //Coupon Code Copied
    String COUPON_CODE_COPIED="Coupon Code Copied";

    //Call us
    String CALL_US = "Call Us";
    String CHAT = "Chat";


    /**
     * These are display sentences, one for each payment option. Each is complete on its own and is
     * not built from any other constant.
     */
    String PAYMENT_DESCRIPTION_ONLINE= "You can pay securely using Credit Card, Debit Card, Net Banking, Wallet and Cash Card options.";
    String PAYMENT_DESCRIPTION_CASH="You may pay the service partner in cash at the completion of service.";
    String PAYMENT_DESCRIPTION_PREPAID="One of the services you added to cart has to be booked through online payment and COD may be unavailable for it.";
    String PAYMENT_DESCRIPTION_AMC="AMC Services have to be booked through Online Payment";
    String PAYMENT_DESCRIPTION_SIMPL="Pay later at your convenience through Simpl. Exclusively for a select set of users, like you!";
    String PAYMENT_DESCRIPTION_RAZORPAY_CARDS="You can pay securely using Debit Card or Credit Card.";
    String PAYMENT_DESCRIPTION_RAZORPAY_OTHER_WALLETS="You can pay securely using wallets like OLA MONEY, MobiKwik, PAYZAPP, Airtel Money, PayUmoney. ";
    String PAYMENT_DESCRIPTION_RAZORPAY_NETBANKING="You can pay securely using Net Banking.";
    String PAYMENT_DESCRIPTION_AMAZON_PAY="Use your Amazon Pay balance to conveniently pay for your home services needs.";
    String PAYMENT_DESCRIPTION_PHONE_PE = "Pay via PhonePe (UPI/Cards/Wallet)";


    /**
     * The error text and the loading text for booking dates are separate values; only the first
     * starts with "Sorry,".
     */
    String ERROR_LOADING_BOOKING_DATES="Sorry, Could not load booking dates";
    String LOADING_BOOKING_DATES="Loading Booking Dates";
    String NO_CART_ITEMS = "Go on add services to your cart!";
    String NO_LOCATION_MESSAGE = "Couldn't get the location. Make sure location is enabled on the device";
    String LOCATION_FETCH_MESSAGE = "Trying to fetch your location...";
    String LOADING = "Loading...";

    //GPS Status
    String LOCATION_NO_LOCATION_MESSAGE = "We Don't Serve in your City ";

    //Extras
    String SEARCHED_STRING="search_query";


    //Google Analytics
    String CITY_SELECTED="City Selected";
    /**
     * CITY_SELECTED is spaced title-case analytics text, while FROM_CITY_SELECTION is a camel-case
     * key.
     */
    String FROM_CITY_SELECTION="fromCitySelection";
    /**
     * In both call-us messages the embedded newline breaks the text into two lines. The space
     * before "\n" ends up at the end of the first line, and the space after it starts the second
     * line.
     */
    String DATA_PARSING_FAILED_CALL_US="We are facing an issue \n We're Just a Call Away!";
    String NO_INTERNET_CALL_US="No Internet Connection? \n We're Just a Call Away!";
    String NO_INTERNET_CONNECTION="No Internet Connection";
    String ADDITIONAL_COMMENTS_CAPTION="Additional Comments";
    String CHECKOUT="Checkout";
    //Booking Date Time
    String BOOKING_DATE_TIME_CAPTION="Date & Time";
    String LOADING_SERVICES="Loading Services";
    String COULD_NOT_LOAD_SERVICES="Could Not Load Services";

    //Payment Mode
    String PAYMENT_MODE_CAPTION="Payment Mode";
    /**
     * HELLO is a greeting caption with no trailing punctuation or space, so appending a name
     * directly gives "Hello" + "Asha" = "HelloAsha".
     */
    String HELLO = "Hello";
    String COULD_NOT_LOAD_NOTIFICATIONS = "Could Not Load Notifications";

    String CAMERA_PERMISSION_NEEDED = "Camera permission is necessary for uploading images";

    String TOPCATEGORY_CLICKED = "Topcategory Clicked";
    String AUTO_CLICKED = "Auto Clicked";
    String BANNER_CLICKED = "Banner Clicked";
    String COULD_NOT_LOAD_CATEGORIES = "Could not load categories";
    String CATEGORY_CLICKED = "Category Clicked";

    //Services
    String SUBCATEGORY_CLICKED = "Subcategory Clicked";
    String SUBCATEGORY_ID = "Subcategory ID";
    String COULD_NOT_LOAD_CONTENT ="Could not load content" ;

    String COULD_NOT_LOAD_REVIEWS = "Could not load reviews";
    String COULD_NOT_LOAD_VIDEOS = "Could not load service videos";
    String ADDED_TO_CART = "Added to cart!";
    String REMOVED_FROM_CART = "Removed from Cart";

    String COMBOS_CLICKED = "Combos Page Clicked";

    //Combo Filters
    String COMBO_FILTER_CLICKED = "Combo Filter Clicked";
    String COMBO_FILTER_NAME = "Combo Filter Name";


    String ERROR_NO_BOOKING_DATE_SELECETD = "Please select a booking date";
    String COULD_NOT_LOAD_RATE_CARD = "Could not load rate card";
    String REFRESHING_AVAILABLE_SLOTS = "Refreshing Available Time Slots";

    //Combos Screen Constants
    String COMBO_ITEM_CLICKED = "Combo Item Clicked";

    /**
     * IS_COMBO is a spaced analytics property name like COMBO_ID and COMBO_FILTER_NAME, not a
     * camel-case key.
     */
    String IS_COMBO = "Is Combo";

    String THATS_BAD = "That's Bad!";
    String WOOHOO = "Woohoo!";
    String COULD_NOT_LOAD_AGENT_PROFILE = "Could not load agent profile";
    String COULD_NOT_FETCH_MINUTES = "Could not fetch minutes";
    String COULD_NOT_USE_MINUTES = "Could not use minutes";
    String COULD_NOT_REMOVE_MINUTES = "Could not remove minutes";

    String COMBO_ADDED_TO_CART="Combo added to cart";

    String ERROR_REBOOK_JOB="This job was booked from a city other than your current city. Please change you city to continue.";
    /**
     * The support ticket ID and clicked names are spaced analytics strings. SUPPORT_IMAGE_URL on
     * the next line is a camel-case key.
     */
    String SUPPORT_TICKET_ID="Support Ticket ID";
    String SUPPORT_TICKET_CLICKED="Support Ticket Clicked";
    String SUPPORT_IMAGE_URL="supportImageUrl";
    String SUBMIT_JOB_RATING_ERROR = "Your rating could not be submitted. Please try again later";
    String ALERT = "Alert!";
    String ADDRESS_SELECTED = "Address Selected";

    String RECOMMENDED_SERVICE_CLICKED="Recommended Service Clicked";
    String RECOMMENDED_SERVICE_NAME="Recommended Service Name";

    String OFFLINE_MESSAGE = "We will be back between 9 A.M to 8 P.M";

    /**
     * The two payment types share the prefix "paymentType", so startsWith("paymentType") is true
     * for both. Only the suffix ("Cash" or "Online") separates them.
     */
    String PAYMENT_TYPE_CASH="paymentTypeCash";
    String PAYMENT_TYPE_ONLINE="paymentTypeOnline";
    String PAYMENT_COMPLETED_SUCCESSFULLY="Your payment has been completed successfully.";
    /**
     * COUPON_CODE is the spaced property name "Coupon Code". It differs from COUPON_CODE_COPIED,
     * which adds " Copied".
     */
    String COUPON_CODE="Coupon Code";

    /**
     * The event name uses the same spaced title-case form as BANNER_CLICKED and CATEGORY_CLICKED.
     */
    String NOTIFICATION_CLICKED = "Notification Clicked";

}
