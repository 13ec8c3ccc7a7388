/*
 * Holds the string keys shared by the login code: response field names, action ids passed to
 * executeTask, service names, and single sign-on keys and endpoints.
 */
package com.melralor.au.torrens.publicinfo;

public class LoginConstants {
    /**
     * Field names looked up in service responses.
     */
    public static final String LOGIN_RESPONSE = "loginResponse";
    public static final String USER_ID_BB = "userIdBB";
    public static final String HELP_RESPONSE = "helpResponse";
    public static final String INFORMATION = "information";



    /**
     * Action ids; LoginAdal passes ACTION_LOGIN together with AUTH_LOGIN_CLIENT.
     */
    public static final String ACTION_LOGIN = "ACTION_LOGIN";
    public static final String ACTION_REGISTER = "ACTION_REGISTER";
    public static final String ACTION_HOW_TO_LOGIN = "ACTION_HOW_TO_LOGIN";
    public static final String ACTION_GET_ME = "ACTION_GET_ME";
    /**
     * Service names passed as serviceName alongside an action.
     */
    public static final String AUTH_LOGIN_CLIENT = "authLoginClient";
    public static final String REGISTER_CLIENT = "registerUserClient";
    public static final String AUTH_LOGIN_HELP = "authLoginHelp";

    public static final String ACTION_RESTORE_PASSWORD = "ACTION_RESTORE_PASSWORD";
    public static final String RESTORE_PASSWORD_CLIENT = "passwordRecoverClient";
    public static final String ACTION_GET_PHOTO = "ACTION_GET_PHOTO";
    public static final String ACTION_DAILY_LOGIN = "ACTION_DAILY_LOGIN";

    //SSO
    public static final String SAML_SESSION_INDEX = "SAML_SESSION_INDEX";
    /**
     * Keys and endpoints used by the SAML single sign-on flow.
     */
    public static final String SAML_USER_NAME = "SAML_USER_NAME";
    public static final String URL_SAML_LOGIN = "https://sso.example/saml2/login";
    public static final String URL_SAML_LOGOUT = "https://sso.example/saml2/logout";

    public static final String ACTION_MULTIPROFILE = "ACTION_MULTIPROFILE";


}
