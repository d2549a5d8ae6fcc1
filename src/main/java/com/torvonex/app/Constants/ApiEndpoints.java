package com.torvonex.app.Constants;

/**
 * Backend URLs. All of them hang off one base URL, taken from the system property
 * "torvonex.api.base" and pointing at this machine when it is not set.
 */
public class ApiEndpoints {
    public static String BASE_URL = System.getProperty("torvonex.api.base", "http://127.0.0.1:8080/api/");

    public static String COUNTRIES_URL = BASE_URL + "countries";
    /** Followed by a country id. */
    public static String STATES = BASE_URL + "states/";
    /** Followed by a state id. */
    public static String CITIES = BASE_URL + "cities/";
    public static String loginUrl = BASE_URL + "login";
    public static String REGISTER = BASE_URL + "register";
    public static String CHECK_EMAIL = BASE_URL + "check-email";
    /** With type "cash" it answers whether the number is registered, without it whether the number is free. */
    public static String CHECK_MOBILE_URL = BASE_URL + "check-mobile";
    public static String generateOtpUrl = BASE_URL + "generate-otp";
    public static String VERIFY_OTP_URL = BASE_URL + "verify-otp";
    public static String FORGOT_PASSWORD_URL = BASE_URL + "forgot-password";
    public static String changePasswordUrl = BASE_URL + "change-password";
    public static String USER_DETAILS_URL = BASE_URL + "user-details";
    public static String termsUrl = BASE_URL + "pages/terms";
}
