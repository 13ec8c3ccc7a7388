/*
 * String names for auth login clients, the multi-profile login response key and a profile-change
 * action.
 */
package com.melralor.au.torrens.home;

public class HomeConstants {

    public static final String AUTH_LOGIN_LIGHT_CLIENT = "authLoginLightClient";
    public static final String AUTH_LOGIN_MULTIPROFILE_CLIENT = "authLoginMultiprofileClient";
    public static final String LOGIN_MULTIPROFILE_RESPONSE = "loginMultiprofileResponse";
    public static final String CHANGE_PROFILE = "CHANGE_PROFILE";

}
