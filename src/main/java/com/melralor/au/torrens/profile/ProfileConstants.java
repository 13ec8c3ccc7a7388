/*
 * String keys and values for profile requests: a request name, a type key with public and private
 * values, and a client-list name.
 */
package com.melralor.au.torrens.profile;

public class ProfileConstants {
	public static final String GET_PROFILE = "getProfile";
	public static final String PROFILE_TYPE = "typeProfile";
	public static final String PROFILE_PUBLIC = "PUBLIC";
	public static final String PROFILE_PRIVATE = "PRIVATE";
	public static final String PROFILE_GET_PRIVATE_PROFILE_CLIENT = "profileGetListClient";

}
