package com.melralor.au.torrens.adal;

import com.microsoft.aad.adal.AuthenticationResult;

/**
 * The app's registration with the identity service, and the result of the last sign-in.
 */
public class Constants {
    public static final String AUTHORITY_URL = "https://login.microsoftonline.com/common";
    public static final String CLIENT_ID = "<CLIENT_ID>";
    public static final String RESOURCE_ID = "https://graph.microsoft.com/";
    public static final String REDIRECT_URL = "urn:ietf:wg:oauth:2.0:oob";
    public static final String USER_HINT = "";
    public static final String EXTRA_QP = "";
    public static final String CORRELATION_ID = "";
    public static AuthenticationResult CURRENT_RESULT;
}
