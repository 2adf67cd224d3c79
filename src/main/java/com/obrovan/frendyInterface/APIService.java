/*
 * Declares the Retrofit HTTP calls the app makes for connectivity checks, balance, account
 * verification, number purchase and renewal, and pack or plan management. Each method returns an
 * unexecuted Call<ResponseBody>, so the caller must execute or enqueue it and parse the raw body
 * itself. Paths resolve against the base URL of the Retrofit instance that builds this interface.
 * All arguments travel as query parameters, and Retrofit leaves out any @Query whose value is
 * null.
 */
package com.obrovan.frendyInterface;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @GET ("/")
    Call<ResponseBody> initRequestCheckInternet(@Query("url") String url);
    /**
     * Hits the root path like the other root calls; the server tells them apart only by their
     * query parameters, here method.
     */
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @GET ("/")
    Call<ResponseBody> initRequestBalance(@Query("method") String method,
                                         @Query("mobileNumber") String mobileNumber);
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @POST ("/")
    Call<ResponseBody> initRequestGoogleVerify(@Query("method") String method,
                                         @Query("account") String account,
                                         @Query("device") String device,
                                         @Query("signature") String signature,
                                         @Query("data") String data);
    /**
     * The card token and the save-card flag are sent as plain query parameters on a GET. Compare
     * rechargePackAndDeal further down, which takes the same kinds of values.
     */
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @GET("/cochin_test/frendy_aps/flexibeta/webServices/purchaseDid.json?")
    Call<ResponseBody> initPurchaseDid(@Query("account_id") String account_id,
                                            @Query("number_id") String number_id,
                                            @Query("mobileNumber") String mobileNumber,
                                            @Query("userCountryCode") String userCountryCode,
                                            @Query("autoDebit") String autoDebit,
                                            @Query("subscriberEmail") String subscriberEmail,
                                            @Query("credits") String credits,
                                            @Query("stripeToken") String stripeToken,
                                      @Query("stripeSaveCard") String stripeSaveCard);

    /**
     * Uses the same account_id and number_id pair as initPurchaseDid, so it can be called before a
     * purchase with the same identifiers.
     */
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @GET("/cochin_test/frendy_aps/flexibeta/webServices/purchaseDidCheck.json?")
    Call<ResponseBody> initCheckNumber(@Query("account_id") String account_id,
                                     @Query("number_id") String number_id);
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @GET("/cochin_test/frendy_aps/flexibeta/webServices/didRenewal.json?")
    Call<ResponseBody> initRenewPurchase(@Query("account_id") String account_id,
                                      @Query("number_id") String number_id,
                                        @Query("mobileNumber") String mobileNumber,
                                        @Query("userCountryCode") String userCountryCode);
    /**
     * Unlike the three calls above, this path has no cochin_test prefix, so it reaches a different
     * server directory under the same base URL.
     */
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @GET("/frendy_aps/flexibeta/webServices/fetchPacksAndDeals.json?")
    Call<ResponseBody> initRequestGetPackDeal(@Query("userCountryCode") String userCountryCode,
                                        @Query("iaccount") String iaccount);

    /**
     * The target address goes under the query key fdyurl, whereas initRequestCheckInternet uses
     * the key url.
     */
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @GET("/")
    Call<ResponseBody> initRequestWithParam(@Query("fdyurl") String url);

    /**
     * The caller supplies the whole path. Because encoded is left false, Retrofit percent-encodes
     * the value before putting it into the URL.
     */
    @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
    @GET(value = "{path}")
    Call<ResponseBody> initRequestWithPath(@Path(value = "path") String url);

    /*********************** Plans *********************/
    @GET(value = "/frendy_aps/flexibeta/webServices/fetchMyPlanHistory.json")
    Call<ResponseBody> getAllPlans(@Query("iaccount") String iaccount,
                                  @Query("userCountryCode") String userCountryCode);

    /**
     * Takes the same iaccount and userCountryCode as getAllPlans plus a packId, so a pack from the
     * plan list can be checked.
     */
    @GET(value = "/frendy_aps/flexibeta/webServices/checkPlanActivation.json")
    Call<ResponseBody> checkPlanActive(@Query("iaccount") String iaccount,
                                      @Query("userCountryCode") String userCountryCode,
                                      @Query("packId") String packId);

    /**
     * Covers a new-card payment, passing the stripeToken and the stripeSaveCard flag with the pack
     * and subscriber details.
     */
    @GET(value = "/frendy_aps/flexibeta/webServices/rechargePackAndDeal.json")
    Call<ResponseBody> rechargePackAndDeal(@Query("iaccount") String iaccount,
                                          @Query("packId") String packId,
                                          @Query("mobileNumber") String mobileNumber,
                                          @Query("stripeToken") String stripeToken,
                                          @Query("stripeSaveCard") String stripeSaveCard,
                                          @Query("userCountryCode") String userCountryCode,
                                          @Query("autoDebit") String autoDebit,
                                          @Query("subscriberEmail") String subscriberEmail,
                                          @Query("credits") String credits);

    /**
     * Same endpoint as rechargePackAndDeal but without stripeToken and stripeSaveCard. The server
     * therefore sees a request with no new card, meant for a saved card.
     */
    @GET(value = "/frendy_aps/flexibeta/webServices/rechargePackAndDeal.json")
    Call<ResponseBody> rechargePackAndDealForSavedCard(@Query("iaccount") String iaccount,
                                          @Query("packId") String packId,
                                          @Query("mobileNumber") String mobileNumber,
                                          @Query("userCountryCode") String userCountryCode,
                                          @Query("autoDebit") String autoDebit,
                                          @Query("subscriberEmail") String subscriberEmail,
                                          @Query("credits") String credits);

    /**
     * Changes only the autoDebit flag for the account. The value is passed through as a string
     * exactly as given.
     */
    @GET(value = "/frendy_aps/flexibeta/webServices/changeAutoDebit.json")
    Call<ResponseBody> changeAutoDebit(@Query("iaccount") String iaccount,
                                     @Query("autoDebit") String autoDebit);

    /**
     * Identifies the plan to deactivate by packId, the same key used when recharging and checking
     * activation.
     */
    @GET(value = "/frendy_aps/flexibeta/webServices/deactivatePlan.json")
    Call<ResponseBody> unSubscribe(@Query("iaccount") String iaccount,
                                  @Query("packId") String packId);


}
