/*
 * Declares the Retrofit endpoints of the hotel backend, which LFragment.initAPI turns into a live
 * implementation through APIClient.getClient(), so each path here is resolved against the base URL
 * from getBaseUrl. Answers typed Resp<T> go through LFragment.callAPI, and those typed BaseModel
 * or RegisterFCM go through callAPIBaseModel. Both routes end in enqueue, which treats a call as
 * successful only when the body's status is "200". The token is passed as the raw Authorization
 * header value, because nothing here adds a prefix to it.
 */
package com.module.api;

import com.google.gson.JsonObject;
import com.module.model.BaseModel;
import com.module.model.BillType;
import com.module.model.BookingAndOrderDetail;
import com.module.model.BookingAndOrderDetailList;
import com.module.model.BookingAndOrderListHotel;
import com.module.model.HotelAdminUser;
import com.module.model.HotelConciergeSetting;
import com.module.model.HotelCurrency;
import com.module.model.HotelLanguageList;
import com.module.model.LastVersion;
import com.module.model.PushNotification;
import com.module.model.RegisterFCM;
import com.module.model.Resp;
import com.module.model.UploadFileModel;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The hotel backend. Every call but login and last version carries the user's token.
 */
public interface APIService {

    /**
     * The login body is a JsonObject the caller builds, so this interface does not fix its keys.
     * The returned HotelAdminUser carries the token that the other calls send as Authorization.
     */
    @POST("hotel/login")
    Call<Resp<HotelAdminUser>> loginHotel(@Body JsonObject emailPassword);

    @GET("hotel/bill_type")
    Call<Resp<BillType>> getBillType(@Header("Authorization") String token);

    @GET("hotel/language")
    Call<Resp<HotelLanguageList>> getHotelLanguage(@Header("Authorization") String token);

    @GET("hotel/currency")
    Call<Resp<HotelCurrency>> getHotelCurrency(@Header("Authorization") String token);

    /**
     * Both values go out as plain integer query parameters, and this code gives them no meaning of
     * its own.
     */
    @GET("app/last_version")
    Call<Resp<LastVersion>> getLastVersion(@Query("os") int os, @Query("app_type") int appType);

    /**
     * RegisterFCM extends BaseModel but not Resp, so this call must use callAPIBaseModel; the same
     * holds for unRegisterTokenFCM.
     */
    @POST("fcm/register")
    Call<RegisterFCM> RegisterTokenFCM(@Header("Authorization") String token, @Body JsonObject body);

    @POST("fcm/unregister")
    Call<RegisterFCM> unRegisterTokenFCM(@Header("Authorization") String token, @Body JsonObject body);

    @POST("push/notification")
    Call<BaseModel> pushNotification(@Header("Authorization") String token, @Body PushNotification body);

    @Multipart
    @POST("chat/upload")
    Call<Resp<UploadFileModel>> uploadFileChat(@Header("Authorization") String token, @Part MultipartBody.Part file,
                                               @Query("hotel_id") int hotelId);

    @POST("bill/status")
    Call<BaseModel> setBillStatus(@Header("Authorization") String token, @Body JsonObject body);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null search sends no search
     * key at all. page and limit select one page of the result.
     */
    @GET("booking/list")
    Call<Resp<BookingAndOrderListHotel>> getAllNonExpiredBookingAndOrders(@Header("Authorization") String token,
                                                                          @Query("search") String search,
                                                                          @Query("page") int page,
                                                                          @Query("limit") int limit,
                                                                          @Query("lang_id") int langId);

    /**
     * Takes the same id and lang_id as getBookingAndOrderDetail, but it parses items as
     * BookingAndOrderDetailList.ListItem, so the caller must choose the endpoint that matches the
     * kind of bill.
     */
    @GET("booking/detail_list")
    Call<Resp<BookingAndOrderDetailList>> getBookingAndOrderDetailList(@Header("Authorization") String token,
                                                                       @Query("id") int id, @Query("lang_id") int langId);

    @GET("booking/detail")
    Call<Resp<BookingAndOrderDetail>> getBookingAndOrderDetail(@Header("Authorization") String token,
                                                               @Query("id") int id, @Query("lang_id") int langId);

    @GET("setting/concierge")
    Call<Resp<HotelConciergeSetting>> getSettingConcierge(@Header("Authorization") String token);

    /**
     * Sends no value, so the backend alone decides the new on/off state; read it back through
     * getSettingConcierge.
     */
    @POST("setting/toggle_noti_incomplete")
    Call<BaseModel> setToggleNotiIncomplete(@Header("Authorization") String token);

    /**
     * The delay goes as a query parameter, not as a body.
     */
    @POST("setting/noti_delay")
    Call<BaseModel> setDelayTimeNotification(@Header("Authorization") String token, @Query("minutes") int minutes);
}
