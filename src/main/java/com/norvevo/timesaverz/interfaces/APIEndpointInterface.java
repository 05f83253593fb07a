/*
 * Declares, as Retrofit annotations, each HTTP call the app makes to its backend, so that Retrofit
 * can generate an implementation whose methods return an unexecuted Call for the caller to run
 * with execute or enqueue. Every method except the three on customerapi paths sends the caller's
 * token in the Authorization header. Two of those three pass an apiKey form field instead. GET
 * methods put their arguments in the query string, while FormUrlEncoded methods put their fields
 * in the request body, and the declared response class is what the reply is converted into.
 * Several server paths are shared by more than one method, which differ only in the fields they
 * send.
 */
package com.norvevo.timesaverz.interfaces;

import com.squareup.okhttp.RequestBody;
import com.norvevo.timesaverz.model.AddAddressResponse;
import com.norvevo.timesaverz.model.AgentProfileResponse;
import com.norvevo.timesaverz.model.ApplyCouponResponse;
import com.norvevo.timesaverz.model.ArticleContentResponse;
import com.norvevo.timesaverz.model.ArticleDataResponse;
import com.norvevo.timesaverz.model.BookingDateResponse;
import com.norvevo.timesaverz.model.CallAgentResponse;
import com.norvevo.timesaverz.model.CancelJobResponse;
import com.norvevo.timesaverz.model.CityAreasResponse;
import com.norvevo.timesaverz.model.CityValidation;
import com.norvevo.timesaverz.model.CompareServicesResponse;
import com.norvevo.timesaverz.model.CompareServicesResult;
import com.norvevo.timesaverz.model.ContinueBookingResponse;
import com.norvevo.timesaverz.model.DebitRequestResponse;
import com.norvevo.timesaverz.model.DeleteAddressResponse;
import com.norvevo.timesaverz.model.FetchAddressResponse;
import com.norvevo.timesaverz.model.FetchOffersResponse;
import com.norvevo.timesaverz.model.FetchOrdersResponse;
import com.norvevo.timesaverz.model.FetchRetryTransactionIDResponse;
import com.norvevo.timesaverz.model.FetchSupportTicketCategoriesResponse;
import com.norvevo.timesaverz.model.FreechargeChecksumResponse;
import com.norvevo.timesaverz.model.GetTransactionStatusResponse;
import com.norvevo.timesaverz.model.MinutesResponse;
import com.norvevo.timesaverz.model.MyBookingsResponse;
import com.norvevo.timesaverz.model.NotificationData;
import com.norvevo.timesaverz.model.OTPValidation;
import com.norvevo.timesaverz.model.PendingActionsResponse;
import com.norvevo.timesaverz.model.PlaceOrderResponse;
import com.norvevo.timesaverz.model.ProfileDataResponse;
import com.norvevo.timesaverz.model.RecommendationsResponse;
import com.norvevo.timesaverz.model.RedeemCouponResponse;
import com.norvevo.timesaverz.model.RescheduleResponse;
import com.norvevo.timesaverz.model.ResendInvoiceResponse;
import com.norvevo.timesaverz.model.ResendOTPResponse;
import com.norvevo.timesaverz.model.SaveNewAddressResponse;
import com.norvevo.timesaverz.model.ServiceRateCardResponse;
import com.norvevo.timesaverz.model.ServiceResponse;
import com.norvevo.timesaverz.model.ServiceReviewResponse;
import com.norvevo.timesaverz.model.ServiceVideoResponse;
import com.norvevo.timesaverz.model.SimplTransactionResponse;
import com.norvevo.timesaverz.model.SocialLoginResponse;
import com.norvevo.timesaverz.model.StatusResponse;
import com.norvevo.timesaverz.model.SupportTicketsConversationDataResponse;
import com.norvevo.timesaverz.model.SupportTicketsDataResponse;
import com.norvevo.timesaverz.model.TransactionIDResponse;
import com.norvevo.timesaverz.model.UpdateAddressResponse;
import com.norvevo.timesaverz.model.UpdateAppInfoResponse;
import com.norvevo.timesaverz.model.UpdateGSTNumberResponse;
import com.norvevo.timesaverz.model.UpdateProfileResponse;
import com.norvevo.timesaverz.model.UpdateUserDataResponse;
import com.norvevo.timesaverz.model.UserReferralResponse;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.HTTP;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.PartMap;
import retrofit.http.Query;

/**
 * Retrofit builds the implementation of this interface at runtime, so each method only describes a
 * request. Nothing is sent until the returned Call is executed, and a Call can be executed only
 * once, so a retry needs a clone.
 */
public interface APIEndpointInterface {
    //ORDERS SERVICES

    @GET("/v5/services/booking/leadbook")
    Call<ContinueBookingResponse> continueBooking(@Header("Authorization") String token,
                                                  @Query("leadID") String leadId);

    /**
     * orderData is a single form field, so the caller must serialize the whole order into one
     * string before calling. generateLead sends the same field name to a different path.
     */
    @FormUrlEncoded
    @POST("/v5/services/booking/order")
    Call<PlaceOrderResponse> placeOrder(@Header("Authorization") String token,
                                        @Field("orderData") String orderData);

    /**
     * Posts the same orderData string as placeOrder but to the createlead path, and gets back only
     * a plain StatusResponse rather than an order result.
     */
    @FormUrlEncoded
    @POST("/v5/services/booking/createlead")
    Call<StatusResponse> generateLead(@Header("Authorization") String token,
                                      @Field("orderData") String orderData);

    /**
     * transactionID is a primitive long, so it is always sent and written as decimal text; for
     * example, 1024 becomes transactionID=1024 in the form body.
     */
    @FormUrlEncoded
    @POST("/v5/services/booking/simpltoken")
    Call<SimplTransactionResponse> confirmSimplTransaction(@Header("Authorization") String token,
                                                           @Field("transactionID") long transactionID,
                                                           @Field("simplTransactionToken") String simplToken);

    /**
     * Both IDs are primitive ints, so they are always present in the query string even when the
     * caller has no real value. An unset city would still go out as a number such as cityID=0.
     */
    @GET("/v5/services/booking/dates")
    Call<BookingDateResponse> fetchBookingDates(@Header("Authorization") String token,
                                                @Query("categoryID") int categoryId,
                                                @Query("cityID") int cityId);

    /**
     * Only the category narrows this lookup. Unlike fetchBookingDates, no city is sent.
     */
    @GET("/v5/services/booking/ratecard")
    Call<ServiceRateCardResponse> fetchServiceRateCard(@Header("Authorization") String token,
                                                       @Query("categoryID") int categoryId);

    /**
     * Offers are requested by city alone, with no user or category in the query.
     */
    @GET("/v5/services/coupons/offers")
    Call<FetchOffersResponse> fetchOffersData(@Header("Authorization") String token,
                                              @Query("cityID") int cityId);

    /**
     * Every argument becomes a form field. useMinutes is sent as the text true or false, cityID as
     * its decimal text, and cartItems, like orderData, is one pre-serialized string that the
     * caller builds from the cart.
     */
    @FormUrlEncoded
    @POST("/v5/services/coupons/apply")
    Call<ApplyCouponResponse> applyCoupon(@Header("Authorization") String token,
                                          @Field("userID") String userId,
                                          @Field("platform") String platform,
                                          @Field("cityID") int cityId,
                                          @Field("couponName") String couponName,
                                          @Field("useMinutes") boolean applyMinutes,
                                          @Field("cartItems") String items);

    /**
     * transactionID is a boxed Long here, unlike the primitive in confirmSimplTransaction. If null
     * is passed, Retrofit leaves the query parameter out entirely instead of sending an empty
     * value.
     */
    @GET("/v5/services/booking/reorder")
    Call<FetchRetryTransactionIDResponse> fetchRetryTransactionID(@Header("Authorization") String token,
                                                                  @Query("transactionID") Long transactionID);

    /**
     * Returns the same response type as fetchRetryTransactionID, so one parsing path can handle
     * both. The job ID, amount and mode travel as strings exactly as the caller formats them.
     */
    @GET("/v5/services/booking/paynow")
    Call<FetchRetryTransactionIDResponse> fetchTransactionID(@Header("Authorization") String token,
                                                             @Query("jobID") String jobID,
                                                             @Query("transactionAmount") String transactionAmount,
                                                             @Query("transactionMode") String transactionMode);

    //USER SERVICES------------------------------------------------------------------------------------------

    @GET("/v5/services/user/fetch")
    Call<ProfileDataResponse> fetchProfileData(@Header("Authorization") String token,
                                               @Query("userID") String userId);

    /**
     * Sends seven profile fields in a PUT form body. Any field passed as null is left out of the
     * body rather than sent as an empty value.
     */
    @FormUrlEncoded
    @PUT("v5/services/user/update")
    Call<UpdateUserDataResponse> saveProfileData(@Header("Authorization") String token,
                                                 @Field("userID") String userId,
                                                 @Field("userMobileNumber") String mobile,
                                                 @Field("userEmailAddress") String emailAddress,
                                                 @Field("userFullName") String name,
                                                 @Field("userGender") String gender,
                                                 @Field("userDOB") String dob,
                                                 @Field("userDOA") String doa);

    /**
     * Loads the home sync data for a city and a user. cityID is always sent because it is an int,
     * while a null userID is dropped from the query.
     */
    @GET("/v5/services/home/sync")
    Call<ServiceResponse> fetchServiceData(@Header("Authorization") String token,
                                           @Query("cityID") int cityId,
                                           @Query("userID") String userId);

    /**
     * The same PUT path also serves socialSignIn and socialSignUp. The three calls differ only in
     * the set of body fields, and this one sends a referral code without any social ID or type.
     */
    @FormUrlEncoded
    @PUT("/v5/services/start/update")
    Call<UpdateProfileResponse> updateProfile(@Header("Authorization") String token,
                                              @Field("userID") String userId,
                                              @Field("userMobileNumber") String mobile,
                                              @Field("userFullName") String name,
                                              @Field("userEmailAddress") String email,
                                              @Field("userReferralCode") String referralCode);

    /**
     * Sends the social account ID and its type to the social_login path. It gets back a
     * SocialLoginResponse rather than the UpdateProfileResponse that the sign-in and sign-up calls
     * receive.
     */
    @FormUrlEncoded
    @PUT("/v5/services/start/social_login")
    Call<SocialLoginResponse> checkLogin(@Header("Authorization") String token,
                                         @Field("id") String socialID,
                                         @Field("type") String type);

    /**
     * Sends the social ID and type with the user ID and mobile number, but no name, email or
     * referral code. That field set is what separates it from socialSignUp on the shared update
     * path.
     */
    @FormUrlEncoded
    @PUT("/v5/services/start/update")
    Call<UpdateProfileResponse> socialSignIn(@Header("Authorization") String token,
                                             @Field("userID") String userID,
                                             @Field("userSocialID") String socialID,
                                             @Field("type") String type,
                                             @Field("userMobileNumber") String mobile);

    /**
     * The fullest variant of the shared update call: it adds name, email and referral code on top
     * of the fields socialSignIn sends.
     */
    @FormUrlEncoded
    @PUT("/v5/services/start/update")
    Call<UpdateProfileResponse> socialSignUp(@Header("Authorization") String token,
                                             @Field("userID") String userID,
                                             @Field("userSocialID") String socialID,
                                             @Field("type") String type,
                                             @Field("userMobileNumber") String mobile,
                                             @Field("userFullName") String name,
                                             @Field("userEmailAddress") String email,
                                             @Field("userReferralCode") String referralCode);

    /**
     * Sends mobile, city, login method and mode as query parameters on a GET, so all of them
     * appear in the request URL. cityID is a primitive and is always included.
     */
    @GET("/v5/services/start/login")
    Call<OTPValidation> requestOTP(@Header("Authorization") String token,
                                   @Query("mobile") String mobile,
                                   @Query("cityID") int cityID,
                                   @Query("loginMethod") String loginMethod,
                                   @Query("mode") String mode);

    /**
     * Takes only the mobile number and mode, without the city and login method that requestOTP
     * sends.
     */
    @GET("v5/services/start/resendotp")
    Call<ResendOTPResponse> getResendOTP(@Header("Authorization") String token,
                                         @Query("mobile") String mobile,
                                         @Query("mode") String mode);

    /**
     * version is a long sent as decimal text, so 57 becomes version=57. It goes in one PUT to the
     * start path together with the push ID, platform and user ID.
     */
    @FormUrlEncoded
    @PUT("/v5/services/start")
    Call<UpdateAppInfoResponse> updatePushIDAndCheckUpdates(@Header("Authorization") String token,
                                                            @Field("userID") String userId,
                                                            @Field("platform") String platform,
                                                            @Field("pushID") String pushID,
                                                            @Field("version") long version);

    /**
     * Identifies the user by both mobile number and user ID. Either one passed as null is omitted
     * from the form body.
     */
    @FormUrlEncoded
    @PUT("/v5/services/start/logout")
    Call<StatusResponse> logUserOut(@Header("Authorization") String token,
                                    @Field("mobile") String mobile,
                                    @Field("userID") String userId);

    /**
     * The explicit value attribute in the PUT annotation is equivalent to the shorthand path form
     * used on the other methods. Only the user ID is sent besides the token.
     */
    @FormUrlEncoded
    @PUT(value = "/v5/services/user/updateAppRatingFlag")
    Call<StatusResponse> updateAppRatingFlag(@Header("Authorization") String authorization,
                                             @Field("userID") String userId);

    /**
     * categoryID is a primitive int, so it is always sent, and referenceStatus is passed through
     * as the caller's string. callReferAgent posts similar data to a customerapi path without the
     * Authorization header.
     */
    @FormUrlEncoded
    @POST("/v5/services/others/referagent")
    Call<StatusResponse> referAgent(@Header("Authorization") String token, @Field("agentMobile") String agentMobile,
                                    @Field("userID") String userID, @Field("agentName") String agentName,
                                    @Field("categoryID") int categoryID, @Field("referenceStatus") String referenceStatus);

    //ADDRESS SERVICES-----------------------------------------------------------------------------------------------------

    @GET("/v5/services/addresses/fetch")
    Call<FetchAddressResponse> fetchAddresses(@Header("Authorization") String token,
                                              @Query("userID") String userId,
                                              @Query("cityID") int cityId);

    /**
     * The address is chosen by addressID alone, and the area is an int ID. Unlike addAddress, no
     * userID field is sent.
     */
    @FormUrlEncoded
    @PUT("/v5/services/addresses/update")
    Call<UpdateAddressResponse> updateAddress(@Header("Authorization") String token,
                                              @Field("areaID") int areaId,
                                              @Field("address") String address,
                                              @Field("addressID") int addressId);

    /**
     * POSTs the user ID, an int area ID and the free-text address. Retrofit form-encodes the
     * address, so commas, spaces and slashes are escaped in transit.
     */
    @FormUrlEncoded
    @POST("/v5/services/addresses/create")
    Call<AddAddressResponse> addAddress(@Header("Authorization") String token,
                                        @Field("userID") String userId,
                                        @Field("areaID") int areaID,
                                        @Field("address") String address);

    /**
     * Retrofit's plain DELETE annotation cannot carry a body, but FormUrlEncoded needs one for the
     * addressID field. The generic HTTP annotation therefore declares DELETE with hasBody set to
     * true; with a plain DELETE, Retrofit would reject the method declaration.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "/v5/services/addresses/delete", hasBody = true)
    Call<DeleteAddressResponse> deleteAddress(@Header("Authorization") String token,
                                              @Field("addressID") int addressId);

    /**
     * Lists the areas for a city by int ID. The area IDs sent by addAddress and updateAddress are
     * also ints.
     */
    @GET("/v5/services/addresses/areas")
    Call<CityAreasResponse> fetchCityArea(@Header("Authorization") String token,
                                          @Query("cityID") int cityID);

    /**
     * cityName and pinCode are both query strings. A null for either is omitted, so the server
     * then receives only the other.
     */
    @GET("/v5/services/addresses/fallback")
    Call<CityValidation> validateCityJSON(@Header("Authorization") String token,
                                          @Query("cityName") String cityName,
                                          @Query("pinCode") String pinCode);

    //DASHBOARD SERVICES--------------------------------------------------------------------------------------------------------------------

    @GET("/v5/services/dashboard/status")
    Call<MyBookingsResponse> fetchUserJobsData(@Header("Authorization") String token,
                                               @Query("userID") String userID);

    /**
     * Uses a different dashboard path and response type from fetchUserJobsData, although both take
     * only the user ID.
     */
    @GET("/v5/services/dashboard/alljobs")
    Call<FetchOrdersResponse> fetchOrders(@Header("Authorization") String token,
                                          @Query("userID") String userID);

    /**
     * Keyed only by the job ID, with no user ID, and it sits under the others path rather than the
     * dashboard path.
     */
    @GET("/v5/services/others/callagent")
    Call<CallAgentResponse> callAgent(@Header("Authorization") String token,
                                      @Query("jobID") String jobID);

    /**
     * refundAmount travels as a string, so the amount is sent exactly as the caller formats it,
     * for example 150.00, with no numeric conversion. reason is free text that is form-encoded.
     */
    @FormUrlEncoded
    @PUT("v5/services/dashboard/cancel")
    Call<CancelJobResponse> cancelJob(@Header("Authorization") String token,
                                      @Field("userID") String userID,
                                      @Field("jobID") String jobID,
                                      @Field("refundAmount") String refundAmount,
                                      @Field("reason") String reason);

    /**
     * Shares the reschedule path with putRescheduledDatesAndTime, and both send a caller-chosen
     * step. This variant sends category and city and parses the reply as BookingDateResponse, the
     * same type fetchBookingDates returns.
     */
    @FormUrlEncoded
    @PUT("/v5/services/dashboard/reschedule")
    Call<BookingDateResponse> getRescheduledDatesAndTime(@Header("Authorization") String token,
                                                         @Field("step") int step,
                                                         @Field("categoryID") String categoryID,
                                                         @Field("cityID") int cityID);

    /**
     * The submitting reschedule variant sends the user, job, date and time choice. jobTime is a
     * primitive int and always present, while jobDate and jobFixedTime are strings in whatever
     * format the caller builds.
     */
    @FormUrlEncoded
    @PUT("/v5/services/dashboard/reschedule")
    Call<RescheduleResponse> putRescheduledDatesAndTime(@Header("Authorization") String token,
                                                        @Field("step") int step,
                                                        @Field("userID") String userID,
                                                        @Field("jobID") String jobID,
                                                        @Field("jobDate") String date,
                                                        @Field("jobTime") int time,
                                                        @Field("jobFixedTime") String fixedTime);

    //SUPPORT SERVICES----------------------------------------------------------------------------------------------------

    @GET("/v5/services/support/categories")
    Call<FetchSupportTicketCategoriesResponse> fetchSupportTicketsCategories(@Header("Authorization") String token);

    /**
     * Lists a user's tickets. Each ticket's entry ID is what fetchSupportTicketsConversation and
     * newSupportTicketReply take.
     */
    @GET("/v5/services/support/tickets")
    Call<SupportTicketsDataResponse> fetchSupportTickets(@Header("Authorization") String token,
                                                         @Query("userID") String userId);

    /**
     * entryID selects one ticket's conversation. newSupportTicketReply sends the same entryID
     * field when posting a reply.
     */
    @GET("/v5/services/support/chats")
    Call<SupportTicketsConversationDataResponse> fetchSupportTicketsConversation(@Header("Authorization") String token,
                                                                                 @Query("entryID") String entryId);

    /**
     * Each map entry becomes one multipart part named by its key, with the RequestBody as its
     * content. The caller therefore decides both the part names and their content types.
     */
    @Multipart
    @POST("/v5/services/support/image")
    Call<StatusResponse> uploadSupportTicketImage(@Header("Authorization") String token,
                                                  @PartMap() Map<String, RequestBody> map);

    /**
     * userType is passed through as a plain string field beside the user and entry IDs, alongside
     * the reply text.
     */
    @FormUrlEncoded
    @POST("/v5/services/support/reply")
    Call<StatusResponse> newSupportTicketReply(@Header("Authorization") String token,
                                               @Field("userID") String userId,
                                               @Field("entryID") String entryID,
                                               @Field("userType") String userType,
                                               @Field("replyAnswer") String replyAnswer);

    /**
     * jobID and categoryId are primitive ints and are always sent, so a ticket not tied to a job
     * still has to carry some number for jobID.
     */
    @FormUrlEncoded
    @POST("/v5/services/support/ticket")
    Call<StatusResponse> createNewSupportTicket(@Header("Authorization") String token,
                                                @Field("categoryID") int categoryId,
                                                @Field("userID") String userId,
                                                @Field("question") String question,
                                                @Field("description") String description,
                                                @Field("jobID") int jobID);

    //SERVICE RELATED SERVICES-------------------------------------------------------------------------------------------------

    @GET("/v5/services/Related/compare")
    Call<CompareServicesResult> fetchComparisonResult(@Header("Authorization") String token,
                                                      @Query("subcategoryIDOne") int subcategoryIdOne,
                                                      @Query("subcategoryIDTwo") int subcategoryIdTwo,
                                                      @Query("groupID") int groupID);

    /**
     * The comparison calls are keyed by IDs: this one by category, fetchSecondCompareList by a
     * subcategory ID, and fetchComparisonResult by two subcategory IDs plus a group ID.
     */
    @GET("/v5/services/related/prefill_first")
    Call<CompareServicesResponse> fetchFirstCompareList(@Header("Authorization") String token, @Query("categoryID") int categoryId);

    @GET("/v5/services/related/prefill_second")
    Call<CompareServicesResponse> fetchSecondCompareList(@Header("Authorization") String token, @Query("subcategoryID") int subcategoryId);

    /**
     * term is free text that Retrofit URL-encodes into the query string.
     */
    @GET("/v5/services/related/articles")
    Call<ArticleDataResponse> fetchArticleData(@Header("Authorization") String token,
                                               @Query("term") String term);

    /**
     * Fetches a single post by its int postID, and its response type is separate from the list
     * that fetchArticleData returns.
     */
    @GET("/v5/services/related/singleblog")
    Call<ArticleContentResponse> fetchArticleContent(@Header("Authorization") String token,
                                                     @Query("postID") int postID);

    /**
     * Videos are looked up by category alone, with no city.
     */
    @GET("/v5/services/related/videos")
    Call<ServiceVideoResponse> fetchServiceVideos(@Header("Authorization") String token,
                                                  @Query("categoryID") int categoryId);

    /**
     * cityID and categoryID are ints and always sent, while a null platformName would be dropped
     * from the query.
     */
    @GET("/v5/services/related/recommendations")
    Call<RecommendationsResponse> fetchRecommendationData(@Header("Authorization") String token,
                                                          @Query("cityID") int cityId,
                                                          @Query("categoryID") int categoryId,
                                                          @Query("platformName") String platformName);

    /**
     * Reviews are keyed by category only, so they are the same for every city.
     */
    @GET("/v5/services/feedbacks/reviews")
    Call<ServiceReviewResponse> fetchServiceReviews(@Header("Authorization") String token,
                                                    @Query("categoryID") int categoryId);

    /**
     * Looks up an agent by a string agentID rather than through a job.
     */
    @GET("/v5/services/portfolio/summary")
    Call<AgentProfileResponse> getPortfolioSummary(@Header("Authorization") String token,
                                                   @Query("agentID") String agentId);

    /**
     * Notifications are requested by city alone; no user ID is sent.
     */
    @GET("/v5/services/notifications")
    Call<NotificationData> fetchNotifications(@Header("Authorization") String token, @Query("cityID") int cityId);

    //MINUTES SERVICES-------------------------------------------------------------------------------------------------

    @GET("/v5/services/minutes/details")
    Call<MinutesResponse> getMinutesDetails(@Header("Authorization") String token,
                                            @Query("userID") String userId);

    /**
     * POSTs only the user ID to the redeem path, and no amount field is sent.
     */
    @FormUrlEncoded
    @POST("/v5/services/minutes/redeem")
    Call<RedeemCouponResponse> convertToCoupon(@Header("Authorization") String token,
                                               @Field("userID") String userId);


    //MISCELLANEOUS SERVICES---------------------------------------------------------------------------------------------------

    @FormUrlEncoded
    @POST("/customerapi/v4/getTransactionID.php")
    Call<TransactionIDResponse> callGetTransactionID(@Field("mobileNumber") String mobileNumber,
                                                     @Field("apiKey") String apiKey,
                                                     @Field("jobID") String jobID,
                                                     @Field("transactionAmount") String transactionAmount,
                                                     @Field("isRepeatService") String isRepeatService);

    /**
     * The string in orderJson is sent whole as the requestJSON form field and form-encoded, so
     * quotes and braces are escaped in transit. This path is outside the v5 tree but still carries
     * the Authorization header.
     */
    @FormUrlEncoded
    @POST("/pg/freecharge/generateChecksum.php")
    Call<FreechargeChecksumResponse> generateFreechargeChecksum(@Header("Authorization") String token,
                                                                @Field("requestJSON") String orderJson);

    /**
     * Referral data comes from the dwd_coupon path and is keyed only by user ID.
     */
    @GET("/v5/services/user/dwd_coupon")
    Call<UserReferralResponse> getUserReferralData(@Header("Authorization") String token,
                                                   @Query("userID") String userId);

    /**
     * jobRating is a primitive int and always sent, so 4 becomes jobRating=4. feedbackQuestions
     * carries the answers already serialized into one string by the caller.
     */
    @FormUrlEncoded
    @POST("/v5/services/feedbacks/feedback")
    Call<StatusResponse> submitJobFeedback(@Header("Authorization") String token,
                                           @Field("jobID") String jobId,
                                           @Field("jobRating") int rating,
                                           @Field("additionalComments") String comments,
                                           @Field("feedbackQuestions") String questionsJson);

    /**
     * Like callGetTransactionID, it authenticates with an apiKey field instead of the
     * Authorization header, and all four fields are strings, including the transaction ID.
     */
    @FormUrlEncoded
    @POST("/customerapi/v4/updateTransactionStatus.php")
    Call<SaveNewAddressResponse> callUpdateTransactionStatus(@Field("transactionID") String transactionID,
                                                             @Field("mobileNumber") String mobileNumber,
                                                             @Field("transactionStatus") String transactionStatus,
                                                             @Field("apiKey") String apiKey);

    /**
     * Posts agent referral data like referAgent, but with categoryID as a string and with neither
     * the Authorization header nor an apiKey field.
     */
    @FormUrlEncoded
    @POST("/customerapi/v4/referAgent.php")
    Call<SaveNewAddressResponse> callReferAgent(@Field("agentMobileNumber") String agentMobileNumber,
                                                @Field("userID") String userID, @Field("agentName") String agentName,
                                                @Field("categoryID") String categoryID);

    /**
     * Sits under the v5 invoices tree rather than services, and only the job ID is sent.
     */
    @GET("/v5/invoices/orders/sendreceipt")
    Call<ResendInvoiceResponse> resendInvoice(@Header("Authorization") String token,
                                              @Query("jobID") String jobID);

    /**
     * generateProfileRequest and generateDebitRequest share DebitRequestResponse, so one parsing
     * path handles both. The name and mobile number go out as query parameters and so appear in
     * the request URL.
     */
    @GET("v5/services/booking/phonepeProfileRequestData")
    Call<DebitRequestResponse> generateProfileRequest(@Header("Authorization") String token,
                                                      @Query("userID") String userId,
                                                      @Query("userFullName") String name,
                                                      @Query("userMobileNumber") String mobile);

    /**
     * transactionID and amount are strings placed unchanged into the query, for example
     * amount=499.00.
     */
    @GET("v5/services/booking/phonepeChecksumData")
    Call<DebitRequestResponse> generateDebitRequest(@Header("Authorization") String token,
                                                    @Query("userID") String userId,
                                                    @Query("transactionID") String transactionID,
                                                    @Query("amount") String amount);

    /**
     * Reports a transaction by ID and amount and parses the reply as GetTransactionStatusResponse.
     * No user ID is sent.
     */
    @GET("v5/services/booking/phonepeUpdateTransactionData")
    Call<GetTransactionStatusResponse> updateTransactionStatus(@Header("Authorization") String token,
                                                               @Query("transactionID") String transactionID,
                                                               @Query("amount") String amount);

    /**
     * A POST with form fields. The authorization parameter fills the same Authorization header
     * that the token parameter fills elsewhere.
     */
    @FormUrlEncoded
    @POST("v5/services/user/updateGstNumber")
    Call<UpdateGSTNumberResponse> updateGSTNumber(@Header("Authorization") String authorization,
                                                  @Field("userID") String userId,
                                                  @Field("gstNumber") String gstNumber);

    /**
     * Fetched by user ID from the feedbacks actions path, in the same feedbacks tree as
     * submitJobFeedback and fetchServiceReviews.
     */
    @GET("/v5/services/feedbacks/actions")
    Call<PendingActionsResponse> getPendingActions(@Header("Authorization") String token,
                                                   @Query("userID") String userId);

}
