/*
 * Gathers the server endpoint URLs and OAuth client values used by the rest services layer as
 * static members. Every server endpoint is a path appended to getBaseServerUrl(), which reads the
 * galrilix.server.url system property with a fallback default; the chat endpoint instead builds on
 * BASE_LAYER_URL, which reads the same property with a different fallback. The URL fields are
 * computed once when the class initializes, so setting the property after that does not change
 * them.
 */
package com.galrilix.galrilix.restservices;

public class ServerAPIFactory {

    /**
     * Read once when the class loads; if galrilix.server.url is set, this and getBaseServerUrl
     * both return that value, so the chat URL then points at the same host as the other endpoints.
     */
    public static final String BASE_LAYER_URL = System.getProperty("galrilix.server.url", "https://api.layer.com");

    /**
     * Public and non-final, so any code may reassign these refresh credentials at run time.
     */
    public static String REFRESH_CLIENT_ID = "YOUR_REFRESH_CLIENT_ID";
    public static String REFRESH_CLIENT_SECRET = "YOUR_REFRESH_CLIENT_SECRET";

    /**
     * Static initializers run in textual order and call getBaseServerUrl each time, so every
     * endpoint below uses the property value present when the class loads.
     */
    public static String OAUTH_REQUEST_TOKEN_URL = getBaseServerUrl() + "/oauth/v2/token";
    public static String GET_LAYER_TOKEN_URL = getBaseServerUrl() + "/api/v1.0/layer/token";

    public static String CREATE_MEDICINE_RECEIPT_URL = getBaseServerUrl() + "/api/v1.0/prescription/create";
    public static String UPDATE_MEDICINE_RECEIPT_URL = getBaseServerUrl() + "/api/v1.0/prescription/update";
    public static String DELETE_MEDICINE_RECEIPT_URL = getBaseServerUrl() + "/api/v1.0/prescription/delete";
    public static String GET_LIST_MEDICINE_RECEIPT_URL = getBaseServerUrl() + "/api/v2.0/prescriptions";
    /**
     * The %1$s placeholder takes the first String.format argument, so formatting with id 42 gives
     * the base URL, the prescriptions path and then /42.
     */
    public static String GET_MEDICINE_RECEIPT_BY_ID_URL = getBaseServerUrl() + "/api/v2.0/prescriptions/%1$s";
    public static String GET_MEDICINE_RECEIPT_IMAGE_URL = getBaseServerUrl() + "/api/v1.0/prescription/image/%1$s";

    public static String REQUEST_BUYING_URL = getBaseServerUrl() + "/api/v1.0/prescription/request-buying";
    public static String REQUEST_QUOTE_URL = getBaseServerUrl() + "/api/v1.0/prescription/request-quoting";

    // ==== User APIs ====
    public static String SIGNUP_USER_URL = getBaseServerUrl() + "/api/v1.0/patient/create";
    public static String REGISTER_USER_URL = getBaseServerUrl() + "/api/v1.0/patient/request-access";
    public static String LOGIN_USER_URL = getBaseServerUrl() + "/api/v1.0/patient/login";
    public static String UPDATE_PATIENT_INFO_URL = getBaseServerUrl() + "/api/v1.0/patient/update";
    public static String CHANGE_PASSWORD_URL = getBaseServerUrl() + "/api/v1.0/user/change-password";
    /**
     * Ends with a slash, unlike the other paths, so text appended to it starts a new path segment.
     */
    public static String GET_USER_INFO_BY_IDS_URL = getBaseServerUrl() + "/api/v1.0/multi_users/";
    public static String GET_USER_INFO_BY_ID_URL = getBaseServerUrl() + "/api/v1.0/user/info";

    // ==== Device and notification APIs ====
    public static String CREATE_DEVICE_WITH_USER_URL = getBaseServerUrl() + "/api/v1.0/device/create";
    public static String DELETE_DEVICE_WITH_USER_URL = getBaseServerUrl() + "/api/v1.0/device/delete";
    public static String GET_USER_NOTIFICATION_URL = getBaseServerUrl() + "/api/v1.0/user/activities";

    // ==== Medicine APIs ====
    public static String GET_MEDICINE_DETAIL_URL = getBaseServerUrl() + "/api/v1.0/medicines/%1$s";

    // ==== For chat APIs ====
    public static String GET_ALL_CONVERSATIONS_URL = BASE_LAYER_URL + "/apps/%1$s/users/%2$s/conversations";

    /*
     * public methods section
     */
    // ================================== Server interactive section. ==================

    /**
     * Use to get base of current domain url
     *
     * @return base url
     */
    public static String getBaseServerUrl() {
        // Reads the system property on each call, so unlike the precomputed fields it reflects a
        // property set later.
        return System.getProperty("galrilix.server.url", "https://api.medapp.example");
    }

    /**
     * Use to get the OAuth2.0 client id
     *
     * @return OAuth2.0 client id
     */
    public static String getOauthClientId() {
        // Both OAuth values are fixed strings returned on every call, independent of the base URL.
        return "YOUR_OAUTH_CLIENT_ID";
    }

    /**
     * Use to get the OAuth2.0 client secret
     *
     * @return OAuth2.0 client secret
     */
    public static String getOauthClientSecret() {
        return "YOUR_OAUTH_CLIENT_SECRET";
    }
}
