/*
 * Groups the app's shared constants: the preference file name and key, user-facing message texts,
 * timing values and request codes, plus nested groups for server error codes, server endpoint
 * paths, request parameter names and authentication-medium codes. Fields declared in an interface
 * are implicitly public, static and final, so callers read them directly or through static
 * imports, as Utils does with EMPTY_STRING, PREFS_NAME, PROGRESS_TITLE and SUCCESS_TITLE. Some
 * RMConstants keys serve two roles in Utils. MOBILE_NUMBER_KEY names both a stored preference and
 * a request parameter. TOKEN_KEY is appended to a brand id to build the per-brand token preference
 * key.
 */
package com.fentatia.kei.utils;

public interface MVConstants {
    /**
     * Utils passes this as the default to SharedPreferences.getString, so a missing number or
     * token comes back as this value rather than null.
     */
    String EMPTY_STRING = "";
    /**
     * The product 40 * 1000 is 40000; the constant carries no unit of its own.
     */
    int OTP_TIMEOUT_DURATION = 40 * 1000;
    /**
     * These two ints are request codes; a result or permission callback matches them against the
     * code it receives.
     */
    int ZBAR_SCANNER_REQUEST = 0;
    int REQUEST_ID_MULTIPLE_PERMISSIONS = 4;

    //SharedPreference
    String PREFS_NAME = "Mobile_Verification_Settings";

    //MobileVerificationShared settings key
    String MOBILE_NUMBER_IS_VERIFIED = "mobile_number_is_verified";

    /**
     * The strings from here down are shown to the user as dialog titles, progress labels or error
     * texts.
     */
    String ERROR_CAMERA_UNAVAILABLE = "Rear Facing Camera Unavailable";
    String OOPS_TITLE = "Oops..";
    String SUCCESS_TITLE = "Success!";
    String PROGRESS_TITLE = "Please wait...";

    String PROGRESS_PRODUCT_VERIFICATION = "Product code verification in progress";
    String PROGRESS_PRODUCT_LIST_LOADING = "Please wait while product list is being loaded.";
    String ERROR_LOCATION_PERMISSION_DISABLED = "Enable location access from device setting";
    String ERROR_UNEXPECTED_RESPONSE = "Unexpected response received frome server";
    String ERROR_EMPTY_PRODUCT_CODE = "Please enter scratched code first.";
    /**
     * The trailing space lets a caller append a reason directly after the sentence.
     */
    String ERROR_PRODUCT_VERIFICATION_FAILED = "Product verification failed. ";
    String ERROR_BRAND_NOT_SELECTED = "Please select a brand first";

    int SPLASH_DURATION = 1000;
    String TESTFAIRY_TOKEN = "YOUR_TESTFAIRY_TOKEN";

    /**
     * Numeric codes that identify error conditions, kept apart from the user-facing texts above.
     */
    interface ErrorCodes {
        int REQUEST_PARAMETERS_NOT_FOUND = 1000;
    }

    /**
     * Each entry is a path starting with a slash and holds no scheme or host, so it must be joined
     * to a base address before a request is made.
     */
    interface ServerUrls {
        String GENERATE_OTP_URL = "/public/admin/data/api/otpgen";
        String VALIDATE_OTP_URL = "/public/admin/data/api/otpchk";
        String VALIDATE_PRODUCT_URL = "/public/admin/data/api/srandcode";
        String UPLOAD_IMAGE_URL = "/public/upload.php";
        String ERROR_LOG_URL = "/public/admin/logerror/api/mobileapplog";
        String BRAND_LIST_URL = "/public/admin/brandlist/api/brands";

        String STATE_LIST_URL = "/public/admin/misfunction/api/statelist";
        String DISTRICT_LIST_URL = "/public/admin/misfunction/api/distrcilist";
        String TEHSIL_LIST_URL = "/public/admin/misfunction/api/tehsillist";
        String CITY_LIST_URL = "/public/admin/misfunction/api/citylist";
        String SAVE_USER_DETAILS = "/public/admin/userdetail/api/saveuser";

        String UPLOAD_CHEQUE_IMAGE_URL = "/public/uploadcheque.php";
        String GET_USER_DETAIL_URL = "/public/admin/data/api/userinfo";
        String GET_AD_BANNER_URL = "/public/admin/nsuappads/api/adslist";
        String GET_POINT_HISTORY_URL = "/public/gratifunctions/pointhistory";
        String SEND_POINT_URL = "/public/gratifunctions/sendpoints";
        String POINT_RECEIVER_URL = "/public/gratifunctions/searchreceiveruser";
        String ACCEPT_POINT_RECEIVED_URL = "/public/gratifunctions/receivepoint";
        String CANCEL_SENT_POINT_URL = "/public/gratifunctions/undosentpoint";
        String REDEEM_POINTS_URL = "/public/gratifunctions/redeempoints";
        String REDEEM_HISTORY_URL = "/public/gratifunctions/redeemhistory";
    }

    /**
     * Names of request parameters. Utils also uses MOBILE_NUMBER_KEY as a preference key, and uses
     * TOKEN_KEY as a suffix after the brand id, so the stored token for brand "7" sits under
     * "7token_key".
     */
    interface RMConstants {
        String TOKEN_KEY = "token_key";
        String API_KEY = "KEY";
        String RESPONSE_FORMAT_KEY = "format";
        String BRAND_ID_KEY = "brand_id";
        String USER_NAME_KEY = "u_name";
        String EMAIL_KEY = "u_email";
        String MOBILE_NUMBER_KEY = "mobile_no";
        String TITLE_KEY = "title";
        String ANNIVERSARY_KEY = "anniversary";
        String EDUCATION_KEY = "education";
        String FULL_ADDRESS_KEY = "full_address";
        String DISTRICT_KEY = "district";
        String STATE_KEY = "state";
        String CITY_KEY = "city";
        String PIN_CODE_KEY = "pin_code";
        String BANK_NAME_KEY = "bank_name";
        String BANK_BRANCH_KEY = "bank_branch";
        String BANK_ACCOUNT_KEY = "bank_account_no";
        String BANK_IFSC_KEY = "ifsc_code";
        String ACC_TYPE_KEY = "account_type";
        String MODULE_NAME_KEY = "module_name";
        String IMEI_NUMBER_KEY = "imei_no";
        String LINE_NUMBER_KEY = "line_number";

        String LATITUDE_KEY = "lati";
        String LONGITUDE_KEY = "longi";
        String ERROR_TYPE_KEY = "error_type";
        String ERROR_CODE_KEY = "error_code";
        String ERROR_DESCRIPTION_KEY = "error_desc";
        String AUTH_MEDIUM_KEY = "auth_medium";
        String OTP_KEY = "otp";
        String APP_ID_KEY = "app_id";
        String PRODUCT_CODE_KEY = "code";
        String CUST_ID_KEY = "cust_id";
        String IMAGE_URL = "image_url";
        String APP_OS_KEY = "app_os";

        String REDEEM_POINTS_KEY = "redeem_point";
        String SEND_POINT = "send_point";
        String RECEIVER_MOBILE_NUMBER_KEY = "receiver_mobile_no";
        String ADHAR_KEY = "adhar_no";
        String PAN_KEY = "pan_no";
        String GENDER_KEY = "u_gender";
        String DOB_KEY = "u_dob";
        String LICENSE_KEY = "licence_no";
        String POINT_HISTORY = "point_history";
        String POINT_ID = "point_id";
        String HAVE_GIRL_CHILD = "have_girl_child";
        String SCHOOL_NAME = "school_name";
        String GIRL_NAME = "girl_name";
        String GIRL_AGE_YEAR = "girl_age_year";
        String GIRL_AGE_MONTH = "girl_age_month";
    }

    /**
     * Short codes for how a product was authenticated; Utils.sendErrorLogToServer sends a value
     * like these under AUTH_MEDIUM_KEY.
     */
    interface AuthenticationMethod {
        String AUTH_OCR = "OCR";
        String AUTH_NFC = "NFC";
        String AUTH_2D = "QRC";
        String AUTH_MAN = "MNL";
    }
}
