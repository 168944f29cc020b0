/*
 * Retrofit service interface in which each method maps to one HTTP endpoint and returns an
 * unexecuted Call<JsonObject> for the caller to execute or enqueue. GET methods send their
 * arguments as query parameters from a map, and POST methods send them as form-encoded fields.
 * Every response is parsed by Gson into a generic JsonObject, so callers pick fields out by key.
 */
package com.fentatia.kei.networking;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface Api {

    /**
     * Interface fields are implicitly public static final; paths below that begin with a slash
     * resolve from the host root of the Retrofit instance's base URL, replacing any path on that
     * base.
     */
    String BASE_URL = "https://backend-primary.example";

    /**
     * Each map entry becomes one query parameter, and Retrofit rejects a null key or value in the
     * map.
     */
    @GET("/public/admin/nsuappads/api/adslist")
    Call<JsonObject> getAdBannerUrl(@QueryMap Map<String, String> jsonStringQueryMap);

    @FormUrlEncoded
    @POST("/public/admin/userdetail/api/saveuser")
    Call<JsonObject> saveUserDetails(@FieldMap Map<String, String> jsonStringQueryMap);

    /**
     * This method posts to the same endpoint as saveUserDetails but adds four array fields, and
     * Retrofit sends one field per list element, e.g. girl_name[]=A&girl_name[]=B. The lists
     * travel independently, so the caller must keep them aligned by index.
     */
    @FormUrlEncoded
    @POST("/public/admin/userdetail/api/saveuser")
    Call<JsonObject> saveUserDetailsWithBabyDetails(@FieldMap Map<String, String> jsonStringQueryMap,
                                           @Field("girl_name[]") ArrayList<String> girl_name,
                                           @Field("girl_age_year[]") ArrayList<String> girl_age_year,
                                           @Field("girl_age_month[]") ArrayList<String> girl_age_month,
                                           @Field("school_name[]") ArrayList<String> school_name);

    @GET("/public/admin/data/api/otpgen")
    Call<JsonObject> generateOtp(@QueryMap Map<String, String> jsonStringQueryMap);

    /**
     * With no leading slash, this path is resolved relative to the full base URL, path included,
     * unlike the others.
     */
    @GET("image_url")
    Call<JsonObject> getBrandLogoFromServer(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/admin/data/api/otpchk")
    Call<JsonObject> validateOtp(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/admin/misfunction/api/statelist")
    Call<JsonObject> fetchStateList(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/admin/misfunction/api/citylist")
    Call<JsonObject> fetchCityList(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/admin/misfunction/api/distrcilist")
    Call<JsonObject> fetchDistrictList(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/admin/misfunction/api/tehsillist")
    Call<JsonObject> fetchTehsilList(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/admin/data/api/srandcode")
    Call<JsonObject> validateProduct(@QueryMap Map<String, String> jsonStringQueryMap);

    /**
     * Only string form fields are sent here, so any image content must already be encoded as text
     * in the map.
     */
    @FormUrlEncoded
    @POST("/public/upload.php")
    Call<JsonObject> uploadImage(@FieldMap Map<String, String> jsonStringQueryMap);

    @GET("/public/admin/brandlist/api/brands")
    Call<JsonObject> getBrandListFromServer(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/admin/data/api/userinfo")
    Call<JsonObject> getUserDetails(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/gratifunctions/pointhistory")
    Call<JsonObject> getUserPointHistoryRecords(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/gratifunctions/searchreceiveruser")
    Call<JsonObject> getPointReceiverUserDetails(@QueryMap Map<String, String> jsonStringQueryMap);

    /**
     * Sending, cancelling and accepting points are all issued as GET requests with their
     * parameters in the query string.
     */
    @GET("/public/gratifunctions/sendpoints")
    Call<JsonObject> sendPointsToUser(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/admin/logerror/api/mobileapplog")
    Call<JsonObject> sendErrorLogsToServer(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/gratifunctions/undosentpoint")
    Call<JsonObject> cancelPointSent(@QueryMap Map<String, String> jsonStringQueryMap);

    @GET("/public/gratifunctions/receivepoint")
    Call<JsonObject> acceptPointReceived(@QueryMap Map<String, String> jsonStringQueryMap);

}
