/*
 * Wraps the app's server requests behind one lazily created instance. Each method reads named
 * strings from the caller's map, checks the fields it needs and reports missing ones at once
 * through the listener's onFailure. It then builds a new map with those values plus the fixed KEY
 * and format, and often app_id and app_os, and sends it. Most methods create an Api proxy from the
 * injected Retrofit client, enqueue the call and turn the reply into AsyncHttpResponseHandler
 * callbacks: onSuccess gets the HTTP status and JSON bytes, onFailure gets
 * REQUEST_PARAMETERS_NOT_FOUND and message bytes. The static redeem and upload methods and the
 * logo fetch instead hand loopj RequestParams or a URL to NetworkController, which answers the
 * listener itself. The retrofit field must be injected into the singleton before any instance
 * method that calls retrofit.create runs.
 */
package com.fentatia.kei.networking;

import android.os.Build;
import android.util.Log;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import static com.fentatia.kei.utils.MVConstants.ErrorCodes.REQUEST_PARAMETERS_NOT_FOUND;

public class RequestManager {

    /**
     * Sent as app_id by the OTP request, product check, error log, brand list, redeem, upload and
     * address requests. It is public, static and not final, so any code that assigns it changes
     * the value for every request built afterwards. A map that has already been built keeps the
     * string it was given.
     */
    public static String APP_ID = "APP_ID_PLACEHOLDER";

    /**
     * Sent under the name KEY with every request this class builds; only the logo fetch, which
     * passes just a URL to NetworkController, leaves it out.
     */
    private static String SERVER_API_KEY = "API_KEY_PLACEHOLDER";
    /**
     * Sent as format with every request built here except the logo fetch; the Retrofit-based
     * methods all type their replies as JsonObject to match.
     */
    private static String SERVER_REPONSE_FORMAT = "json";
    /**
     * Holds the one instance handed out by getInstance; it stays null until the first call and the
     * same object is returned after that.
     */
    private static RequestManager requestManager;

    /**
     * Built once when the class is loaded and then reused as app_os by most requests. It has the
     * form "<manufacturer> <model> Android <release> <field name>". The last part is the name of
     * the Build.VERSION_CODES field whose value is SDK_INT.
     */
    private static String appOs = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " " + Utils.getVersionCodeName();

    /**
     * Filled by field injection, not by the private constructor, so it stays null until an
     * injector has populated this instance. Each instance method that calls retrofit.create needs
     * it set first, or that call throws NullPointerException after the input checks have already
     * passed. The static methods and the logo fetch never read it.
     */
    @Inject
    Retrofit retrofit;


    /**
     * Private so that instances come only from getInstance, and every caller shares the one object
     * whose injected retrofit field the instance methods use.
     */
    private RequestManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * until it has been injected, the object it returns has no Retrofit client.
     */
    public static RequestManager getInstance() {
        if (requestManager == null) {
            requestManager = new RequestManager();
        }
        return requestManager;
    }

    /**
     * Asks the server to start an OTP exchange for a device and mobile number. It needs non-empty
     * imei_no and mobile_no and a non-null brand_id. A rejected input is reported before this
     * method returns; a sent request is answered later through the Retrofit callback.
     */
    public void generateOtp(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        // A null map skips every step below and goes to the generic failure in the else branch, so
        // the listener still hears back exactly once.
        if (requestParameters != null) {
            // Keys that are absent read as null from the HashMap, so a missing imei_no and one
            // mapped to null are treated the same by the check below.
            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");

            Utils.logDebug("", "IMEI Number: " + imeiNumber);

            // length() <= 0 rejects the empty string as well as null, so {imei_no="",
            // mobile_no="98", brand_id="1"} fails here. brand_id is only tested for null, so
            // brand_id="" passes and is sent. The rejection calls onFailure and returns, so no
            // request is built.
            if ((imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                // The headers and Throwable arguments are null in every failure this file reports
                // by itself, so a listener can rely only on the status code and the message bytes.
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            // A new map is built instead of forwarding the caller's map, so only these seven
            // fields reach the Api method and any extra entries the caller added are dropped.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);

            // Creates the Api proxy from the injected client each time the method runs; nothing is
            // cached between calls.
            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.generateOtp(requestParams);
            // enqueue sends the request on another thread and returns at once, so generateOtp
            // returns before the server answers and the listener learns the outcome only through
            // this callback.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // Retrofit gives a non-null body() only for a 2xx status whose body parsed
                        // as JSON; for other statuses body() is null and errorBody() holds the raw
                        // text. A 200 reply with a JSON object therefore reaches onSuccess with
                        // code 200, while a 404 reaches onFailure with
                        // REQUEST_PARAMETERS_NOT_FOUND instead of 404.
                        if (response.body() != null) {
                            // The JsonObject is turned back into text with toString and encoded as
                            // UTF-8. The listener therefore gets JSON re-serialised by Gson, not
                            // the exact bytes the server sent, and spacing in the original reply
                            // is lost.
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            // errorBody().string() reads the whole error body and can throw
                            // IOException, which is handled below. Its text is encoded with
                            // getBytes() and no charset, so the platform default applies instead
                            // of the explicit UTF-8 used for successes.
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            // Reached when the status was 2xx but no body was parsed, as with a
                            // 204 reply, because Retrofit then leaves both body() and errorBody()
                            // null. The listener gets the generic failure even though the HTTP
                            // status was a success.
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        // UnsupportedEncodingException is a subclass of IOException, so this
                        // handler has to come before the IOException one. In the other order the
                        // second clause would be unreachable and the file would not compile.
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        // Only this IOException path prints a stack trace; the encoding path above
                        // and the transport failure below report without one.
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Retrofit calls this when no HTTP response was obtained, such as on a network
                    // error, or when building the request or processing the reply threw. The
                    // Throwable t is not passed on, so the listener sees the same message as for a
                    // null parameter map.
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            // Same status and message as the transport failure above, so the listener cannot tell
            // a null map from a failed call by the arguments alone.
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }


    }

    /**
     * Sends the OTP the user entered, along with the same device and mobile number used to request
     * it. otp, imei_no and mobile_no must all be non-empty and brand_id non-null. Unlike
     * generateOtp, this request carries neither app_id nor app_os.
     */
    public void validateOtp(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String otp = requestParameters.get("otp");
            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");

            // Same rule as in generateOtp with otp added: {otp="", imei_no="1", mobile_no="2",
            // brand_id="3"} is rejected, while {otp="1234", imei_no="1", mobile_no="2",
            // brand_id=""} passes.
            if ((imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || (otp == null || otp.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number,otp and imei number are required".getBytes(), null);
                return;
            }

            // Only these six entries are set; nothing else from the caller's map is forwarded.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("otp", otp);
            requestParams.put("brand_id", brandId);
            requestParams.put("format", SERVER_REPONSE_FORMAT);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.validateOtp(requestParams);
            // The reply is mapped as in generateOtp: a parsed body goes to onSuccess with the real
            // status code, and anything else goes to onFailure with REQUEST_PARAMETERS_NOT_FOUND.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            // A 401 reply with a text body reaches the listener here as
                            // REQUEST_PARAMETERS_NOT_FOUND plus that text, so the body is the only
                            // place the original status can still show up.
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Sends a product code together with the device's position. Only imei_no, mobile_no, token_key
     * and auth_medium must be non-empty. code, lati, longi and brand_id are read but never
     * checked, so a map without them still produces a request, with those four entries holding
     * null.
     */
    public void validateProduct(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String latitude = requestParameters.get("lati");
            String longitude = requestParameters.get("longi");
            String brandId = requestParameters.get("brand_id");
            String tokenKey = requestParameters.get("token_key");
            String productCode = requestParameters.get("code");
            String imei = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String authMedium = requestParameters.get("auth_medium");

            // token_key and auth_medium get the same non-empty rule as the identity fields here:
            // {token_key=""} is rejected, whereas getUserDetails lets an empty token_key through.
            if ((imei == null || imei.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || (tokenKey == null || tokenKey.length() <= 0) || (authMedium == null || authMedium.length() <= 0)) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number,otp and imei number are required".getBytes(), null);
                return;
            }

            // Twelve entries in all: eight values from the caller, plus KEY, format, app_id and
            // app_os from this class's static fields.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("token_key", tokenKey);
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("imei_no", imei);
            requestParams.put("code", productCode);
            requestParams.put("longi", longitude);
            requestParams.put("lati", latitude);
            requestParams.put("brand_id", brandId);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);
            requestParams.put("auth_medium", authMedium);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.validateProduct(requestParams);
            // The request goes out asynchronously; validateProduct returns before any reply, and
            // the callback below passes the result on.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            // For a 200 reply with a JSON object, the listener gets 200 and the
                            // object's compact JSON text as UTF-8 bytes.
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Sends an error record to the server. error_desc, mobile_no, token_key and auth_medium must
     * be non-empty. The other four error fields are optional and go into the map as whatever the
     * caller supplied, null included. No imei_no is read or sent by this method.
     */
    public void sendErrorLogsToServer(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String mobileNumber = requestParameters.get("mobile_no");
            String errorType = requestParameters.get("error_type");
            String errorCode = requestParameters.get("error_code");
            String moduleName = requestParameters.get("module_name");
            String lineNumber = requestParameters.get("line_number");
            String tokenKey = requestParameters.get("token_key");
            String errorDescription = requestParameters.get("error_desc");
            String authMedium = requestParameters.get("auth_medium");

            // An error record without a description is refused before sending: {error_desc="",
            // mobile_no="9", token_key="t", auth_medium="a"} fails here.
            if ((errorDescription == null || errorDescription.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || (tokenKey == null || tokenKey.length() <= 0) || (authMedium == null || authMedium.length() <= 0)) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number,otp, auth medium and imei number are required".getBytes(), null);
                return;
            }

            // Caller values and the fixed KEY, format, app_id and app_os are merged into one new
            // map of twelve entries.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("token_key", tokenKey);
            requestParams.put("error_type", errorType);
            requestParams.put("error_code", errorCode);
            requestParams.put("module_name", moduleName);
            requestParams.put("line_number", lineNumber);
            requestParams.put("error_desc", errorDescription);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);
            requestParams.put("auth_medium", authMedium);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.sendErrorLogsToServer(requestParams);
            // Replies are turned into listener calls the same way as every other Retrofit request
            // in this class.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            // The error text is forwarded unchanged, so a caller logging failures
                            // sees the server's own error body.
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * To fetch the Brand list from the server
     */
    public void getBrandListFromServer(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {


        // Writes the base address into the shared ConfigData before anything else. The address
        // therefore changes on every call, including calls that fail the checks below, and other
        // code that later reads ConfigData's baseURL sees this value.
        ConfigData.sharedConfigData().baseURL = "https://api.example";
        if (requestParameters != null) {
            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");

            // Only null is rejected: unlike most checks in this class, an empty imei_no or
            // mobile_no passes and is sent. No brand_id or token_key is read here.
            if ((imeiNumber == null) || (mobileNumber == null)) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number,app id, app os and imei number are required".getBytes(), null);
                return;
            }

            // Six entries: KEY, imei_no, app_id, app_os, mobile_no and format.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.getBrandListFromServer(requestParams);
            // The reply is mapped to the listener as in the other Retrofit requests, with a parsed
            // body going to onSuccess.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * To fetch the brand logo from remote server
     */
    public void getBrandLogoFromServer(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        // Unlike the other instance methods, this one never reads retrofit, so it works even
        // before injection.
        if (requestParameters != null) {
            String brandLogoUrl = requestParameters.get("image_url");
            // Only a null image_url is rejected; an empty string is handed to NetworkController
            // unchanged.
            if (brandLogoUrl == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Image URL is required".getBytes(), null);
                return;
            }
            // NetworkController does the download with a null second argument, and the same
            // listener receives its success or failure directly, without the reply mapping used
            // elsewhere in this class. No KEY or format is added.
            NetworkController.getImage(brandLogoUrl, null, responseListener);

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /*
    * Fetch the logged in user details from the server with respect to token key
    * */
    public void getUserDetails(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        // Reads the signed-in user's details using the caller's token_key and device identity.
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");
            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");

            // token_key must be non-null but may be empty, unlike imei_no and mobile_no;
            // {token_key="", imei_no="1", mobile_no="2", brand_id="3"} passes this check.
            if (tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            // getBannerUrls and getUserPointHistoryRecords send the same six fields, and the two
            // points-transfer methods send them with one or two extras added; only the Api method
            // called differs.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.getUserDetails(requestParams);
            // The result reaches the listener later through this callback; getUserDetails has
            // already returned by then.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            // Any non-2xx status ends here with the server's error text and
                            // REQUEST_PARAMETERS_NOT_FOUND as the code.
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Same inputs and checks as getUserDetails, but the request goes through the Api method
     * getAdBannerUrl.
     */
    public void getBannerUrls(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");

            // brand_id is checked only for null, so brand_id="" is sent as an empty value.
            if (tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.getAdBannerUrl(requestParams);
            // As with the other Retrofit requests, the listener is called only from this callback
            // once the request has been sent.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Same inputs, checks and six request fields as getUserDetails, sent through
     * getUserPointHistoryRecords on the Api.
     */
    public void getUserPointHistoryRecords(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");

            // A missing token_key, or an empty or missing imei_no or mobile_no, stops the request
            // here and reports the failure synchronously.
            if (tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.getUserPointHistoryRecords(requestParams);
            // Reply handling matches the other Retrofit calls; only the Api method used to build
            // the call differs.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Same request as getUserDetails plus receiver_mobile_no, which must be non-null but may be
     * empty.
     */
    public void getPointReceiverUserDetails(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");
            String receiverMobileNo = requestParameters.get("receiver_mobile_no");

            // receiver_mobile_no="" passes because only null is tested, so the server receives an
            // empty receiver number.
            if (receiverMobileNo == null || tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);
            // The receiver's number is sent alongside the sender's own mobile_no; both travel in
            // the same map.
            requestParams.put("receiver_mobile_no", receiverMobileNo);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.getPointReceiverUserDetails(requestParams);
            // The outcome reaches the listener through the callback below, as with the other
            // Retrofit requests.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Sends points to another mobile number. send_point and receiver_mobile_no must be non-null,
     * but their content is not checked: send_point="abc" or "-5" is sent as given, and no range or
     * number check is made here.
     */
    public void sendPointsToUser(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        // Only the parameter names are logged, the token key stays out of the log
        Log.e("", "sendPointsToUser Parameters: " + (requestParameters == null ? null : requestParameters.keySet()));

        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");
            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");
            String receiverMobileNo = requestParameters.get("receiver_mobile_no");
            String pointsToSend = requestParameters.get("send_point");

            // Six conditions are joined by ||, so any one missing field rejects the request; they
            // all share one failure message.
            if (pointsToSend == null || receiverMobileNo == null || tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            // Eight entries: the six shared with getUserDetails plus receiver_mobile_no and
            // send_point.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);
            requestParams.put("receiver_mobile_no", receiverMobileNo);
            requestParams.put("send_point", pointsToSend);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.sendPointsToUser(requestParams);
            // The listener hears back once, from this callback, after the transfer request has
            // been answered or has failed.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Saves the profile fields the caller supplied. Only imei_no, mobile_no and brand_id are
     * checked; token_key and the profile and bank fields are copied as they are, null included.
     * The endpoint used depends on the name list held by the shared ConfigData user, not on the
     * map passed in.
     */
    public void saveUserDetails(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");
            String tokenKey = requestParameters.get("token_key");
            String uName = requestParameters.get("u_name");
            String uGender = requestParameters.get("u_gender");
            String uEmail = requestParameters.get("u_email");
            String uDob = requestParameters.get("u_dob");
            String custId = requestParameters.get("cust_id");
            String title = requestParameters.get("title");
            String fullAddress = requestParameters.get("full_address");
            String city = requestParameters.get("city");
            String district = requestParameters.get("district");
            String pincode = requestParameters.get("pin_code");
            String state = requestParameters.get("state");
            String education = requestParameters.get("education");
            String anniversary = requestParameters.get("anniversary");
            String licenceNo = requestParameters.get("licence_no");
            String adharNo = requestParameters.get("adhar_no");
            String panNo = requestParameters.get("pan_no");
            String bankAccountNo = requestParameters.get("bank_account_no");
            String bankAccountType = requestParameters.get("account_type");
            String bankName = requestParameters.get("bank_name");
            String ifscCode = requestParameters.get("ifsc_code");
            String branch = requestParameters.get("bank_branch");

            // token_key is not part of this check, so a map without it still produces a request
            // with token_key holding null.
            if ((imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || (brandId == null)) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            // All profile and bank fields are put even when absent, so a missing u_email reaches
            // the Api method as a null entry.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("brand_id", brandId);
            requestParams.put("token_key", tokenKey);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("u_name", uName);
            requestParams.put("u_gender", uGender);
            requestParams.put("u_email", uEmail);
            requestParams.put("u_dob", uDob);
            requestParams.put("cust_id", custId);
            requestParams.put("title", title);
            requestParams.put("full_address", fullAddress);
            requestParams.put("city", city);
            requestParams.put("district", district);
            requestParams.put("pin_code", pincode);
            requestParams.put("state", state);
            requestParams.put("education", education);

            // anniversary is the only field left out when it is null or empty, so the map then has
            // no such key at all instead of holding an empty value.
            if (anniversary != null && anniversary.length() > 0)
                requestParams.put("anniversary", anniversary);

            requestParams.put("licence_no", licenceNo);
            requestParams.put("adhar_no", adharNo);
            requestParams.put("pan_no", panNo);
            requestParams.put("bank_account_no", bankAccountNo);
            requestParams.put("account_type", bankAccountType);
            requestParams.put("bank_name", bankName);
            requestParams.put("ifsc_code", ifscCode);
            requestParams.put("bank_branch", branch);

            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call;
            // The shared ConfigData supplies the child lists, which are read when the call is
            // created below, so they must already be filled when this method runs.
            final ConfigData configData = ConfigData.sharedConfigData();

            // A non-null, non-empty name list selects the second endpoint. With two names, for
            // example, have_girl_child is set to "Y" and the four lists are passed alongside the
            // map. A null or empty list falls through to the plain saveUserDetails call, and then
            // have_girl_child is not set at all.
            if (configData.user.getNameList() != null && configData.user.getNameList().size() > 0) {
                requestParams.put("have_girl_child", "Y");
                // The name, year, month and school lists are passed as four separate arguments
                // next to the map; each getter is called here, when the call is built.
                call = ApiInterface.saveUserDetailsWithBabyDetails(requestParams, configData.user.getNameList(), configData.user.getYearList(), configData.user.getMonthList(), configData.user.getSchoolNameList());

                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            if (response.body() != null) {
                                // The listener is called from this branch's own callback, which
                                // maps the reply the same way as the plain request below.
                                responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                            } else if (response.errorBody() != null) {
                                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                            } else {
                                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                            }
                        } catch (UnsupportedEncodingException e) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                });
                // Returning here keeps the plain saveUserDetails request below from being sent as
                // well; without it both requests would go out and the listener would be called
                // twice.
                return;
            }

            // Reached only when the name list is null or empty; the map holds no have_girl_child
            // entry in that case.
            call = ApiInterface.saveUserDetails(requestParams);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Static, so it works without getInstance or an injected Retrofit client. The checks match
     * getUserDetails, and app_id and app_os are added. The request goes through
     * NetworkController.get, whose result reaches the listener directly.
     */
    public static void redeemHistory(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");

            if (tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            // loopj RequestParams replaces the HashMap here because the NetworkController calls
            // take that type.
            RequestParams requestParams = new RequestParams();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);

            // Nothing is enqueued in this class, so none of the reply mapping used by the Retrofit
            // methods applies; the status and body the listener sees come from NetworkController.
            NetworkController.get("/public/gratifunctions/redeemhistory", requestParams, responseListener);

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Static like redeemHistory. It also requires a non-null redeem_point, whose content is not
     * checked: "0" or "" passes and is sent as is.
     */
    public static void redeemPoints(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");
            String redeemPoint = requestParameters.get("redeem_point");

            // Missing redeem_point is tested first, but any one of the six conditions rejects the
            // request with the same message.
            if (redeemPoint == null || tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);
            requestParams.put("redeem_point", redeemPoint);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);


            // A GET through NetworkController with the fixed redeem path; like the other static
            // methods, it does not need an instance of this class.
            NetworkController.get("/public/gratifunctions/redeempoints", requestParams, responseListener);

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Static and independent of Retrofit. It needs token_key, imei_no and mobile_no but no
     * brand_id, and it posts only the identity fields and the fixed values.
     */
    public static void uploadImage(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");

            // token_key is checked only for null, while imei_no and mobile_no must also be
            // non-empty.
            if (tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0)) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);


            // A POST rather than a GET, sent through NetworkController to the upload path; the
            // listener gets NetworkController's result as is.
            NetworkController.post("/public/upload.php", requestParams, responseListener);

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /* Address related API functions */

    public void fetchStateList(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        // Fetches the state list using the caller's identity; unlike the district and city
        // requests, no parent place is sent.
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");

            // Same check as getUserDetails; the address lookups below reuse it unchanged.
            if (tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            // Eight entries, adding app_id and app_os to the six that getUserDetails sends.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);


            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.fetchStateList(requestParams);
            // The state list reaches the listener as JSON bytes through onSuccess; every kind of
            // failure is reported with REQUEST_PARAMETERS_NOT_FOUND.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Fetches cities for a state. The caller gives the state under the key state and it is sent as
     * state_id; it is not checked, so a missing state sends state_id as null.
     */
    public void fetchCityList(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");
            // Read under the caller's key state, so a map that uses state_id instead leaves this
            // null.
            String stateId = requestParameters.get("state");

            if (tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);
            // The key is renamed here: the caller's state becomes state_id in the request.
            requestParams.put("state_id", stateId);


            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.fetchCityList(requestParams);
            // Reply handling matches fetchStateList; only the Api method and the extra state_id
            // differ.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Request builder for fetching district list
     */
    public void fetchDistrictList(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        // Same inputs and checks as fetchCityList, including the state to state_id renaming, but
        // the request goes through fetchDistrictList on the Api.
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");
            // Not part of the check below, so it may be null or empty and is still sent.
            String stateId = requestParameters.get("state");

            if (tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);
            // The same renaming as in fetchCityList: the caller's state value is sent as state_id.
            requestParams.put("state_id", stateId);


            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.fetchDistrictList(requestParams);
            // The listener is called once from this callback with either the district list or a
            // failure.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

    /**
     * Request builder for fetch tehsil list
     */
    public void fetchTehsilList(HashMap<String, String> requestParameters, final AsyncHttpResponseHandler responseListener) {
        // Fetches tehsils for a district, using the same identity checks as the other address
        // lookups.
        if (requestParameters != null) {
            String tokenKey = requestParameters.get("token_key");

            String imeiNumber = requestParameters.get("imei_no");
            String mobileNumber = requestParameters.get("mobile_no");
            String brandId = requestParameters.get("brand_id");
            // The caller's district value is sent as district_id below; it is optional and not
            // checked, so an absent district sends null.
            String districtId = requestParameters.get("district");

            if (tokenKey == null || (imeiNumber == null || imeiNumber.length() <= 0) || (mobileNumber == null || mobileNumber.length() <= 0) || brandId == null) {
                responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Mobile number are imei number are required".getBytes(), null);
                return;
            }

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("KEY", SERVER_API_KEY);
            requestParams.put("brand_id", brandId);
            requestParams.put("imei_no", imeiNumber);
            requestParams.put("mobile_no", mobileNumber);
            requestParams.put("format", SERVER_REPONSE_FORMAT);
            requestParams.put("token_key", tokenKey);
            requestParams.put("app_id", APP_ID);
            requestParams.put("app_os", appOs);
            // The key is renamed from the caller's district to district_id, following the same
            // pattern as state and state_id.
            requestParams.put("district_id", districtId);


            Api ApiInterface = retrofit.create(Api.class);
            Call<JsonObject> call = ApiInterface.fetchTehsilList(requestParams);
            // Replies are mapped as in every other Retrofit request here: a parsed body goes to
            // onSuccess with the HTTP code, and everything else goes to onFailure.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            responseListener.onSuccess(response.code(), null, response.body().toString().getBytes("utf-8"));
                        } else if (response.errorBody() != null) {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, response.errorBody().string().getBytes(), null);
                        } else {
                            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                        }
                    } catch (UnsupportedEncodingException e) {
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
                }
            });

        } else {
            responseListener.onFailure(REQUEST_PARAMETERS_NOT_FOUND, null, "Request parameters are not available".getBytes(), null);
        }
    }

}
