/*
 * Plain static strings, each built once when the class initializes by appending a path to
 * BASE_URL. None of them is final, so assigning BASE_URL later does not change the others. Callers
 * append an id to the entries ending in a slash. emailPattern is the platform's email matcher,
 * kept alongside the URLs.
 */
package com.torvonex.app.Constants;

/**
 * Backend URLs. All of them hang off one base URL, taken from the system property
 * "torvonex.api.base" and pointing at this machine when it is not set. The ones ending in "/" are
 * followed by an id.
 */
public class ApiEndpoints {
    /**
     * Read once when the class initializes, so the system property must be set before any endpoint
     * is first used. The value should end in a slash, because paths are appended without one.
     */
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

    public static String OFFERS_URL = BASE_URL + "offers";
    public static String AADHAAR_OTP_VERIFY_URL = BASE_URL + "aadhaar-otp-verify";
    /**
     * ReceiveALC posts here with a token header and mobile, amount and note form fields; the reply
     * carries data.status and data.errors.
     */
    public static String REQUEST_MONEY_URL = BASE_URL + "request-money";
    public static String HOTELS_URL = BASE_URL + "hotels";
    /**
     * VideoList fetches this with a plain GET; the reply lists data.videos.
     */
    public static String VIDEOS_URL = BASE_URL + "videos";
    public static String faqUrl = BASE_URL + "pages/faq";
    /**
     * PrivacyPolicy loads this through TermsActivity's url field.
     */
    public static String privacyUrl = BASE_URL + "pages/privacy";
    public static String AADHAAR_VERIFY_URL = BASE_URL + "aadhaar-verify";
    public static String BANK_DETAILS_URL = BASE_URL + "bank-details";
    public static String BANK_IMAGE_UPLOAD_URL = BASE_URL + "bank-image-upload";
    public static String CHARGE_CALCULATION_URL = BASE_URL + "charge-calculation";
    public static String DEACTIVATE_ACCOUNT_URL = BASE_URL + "deactivate-account";
    public static String FEEDBACK_URL = BASE_URL + "feedback";
    public static String GIFT_CARD_LIST_URL = BASE_URL + "gift-card-list";
    public static String GIFT_CARD_BUY_URL = BASE_URL + "gift-card-buy";
    public static String GOLD_BUY_URL = BASE_URL + "gold-buy";
    public static String GRIEVANCES_URL = BASE_URL + "pages/grievances";
    public static String IMAGE_BASE_URL = BASE_URL + "images/";
    public static String MERCHANT_DETAILS_URL = BASE_URL + "merchant-details/";
    public static String MERCHANT_LIST_URL = BASE_URL + "merchant-list/";
    public static String PAN_VERIFY_URL = BASE_URL + "pan-verify";
    public static String POSTPAID_PROVIDERS_URL = BASE_URL + "postpaid-providers";
    public static String PREPAID_PROVIDERS_URL = BASE_URL + "prepaid-providers";
    public static String QR_CODE_URL = BASE_URL + "qr-code";
    public static String RECHARGE_HISTORY_URL = BASE_URL + "recharge-history";
    /**
     * Builds the same string as requestListUrl, so both names point to one endpoint.
     */
    public static String REQUEST_LIST_URL = BASE_URL + "request-list";
    public static String REQUEST_STATUS_URL = BASE_URL + "request-status/";
    public static String SECTORS_URL = BASE_URL + "sectors/";
    public static String TRANSFER_URL = BASE_URL + "transfer";
    public static String USER_BY_LOYALTY_ID_URL = BASE_URL + "user-by-loyalty-id";
    public static String billProvidersUrl = BASE_URL + "bill-providers";
    /**
     * Not a URL: the platform's compiled email-address Pattern, shared by callers that match email
     * text.
     */
    public static java.util.regex.Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
    public static String inquiryUrl = BASE_URL + "inquiry";
    public static String liveRateUrl = BASE_URL + "live-rate";
    public static String marketplaceMerchantsUrl = BASE_URL + "marketplace-merchants/";
    public static String nearbyMerchantsUrl = BASE_URL + "nearby-merchants";
    public static String rechargeUrl = BASE_URL + "recharge";
    public static String requestListUrl = BASE_URL + "request-list";
    public static String resendMailUrl = BASE_URL + "resend-mail";
    public static String serviceProvidersUrl = BASE_URL + "service-providers";
    public static String servicesUrl = BASE_URL + "services";
    public static String transactionDetailUrl = BASE_URL + "transaction-detail/";
    public static String transactionsUrl = BASE_URL + "transactions";
    public static String transferCoinsUrl = BASE_URL + "transfer-coins";
    public static String updateProfileUrl = BASE_URL + "update-profile";
    public static String forgotPinUrl = BASE_URL + "forgot-pin";
    public static String walletBalanceUrl = BASE_URL + "wallet-balance";
}
