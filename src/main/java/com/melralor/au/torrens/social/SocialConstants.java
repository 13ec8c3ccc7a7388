/*
 * Holds the client and action names for the social list request and the grouping settings: group
 * by getCollege over two levels.
 */
package com.melralor.au.torrens.social;

public class SocialConstants
{
  public static final String SOCIAL_SIMPLE_MINI_DASH_CLIENT = "socialGetListClient";
  public static final String ACTION_GET_SOCIAL_LIST         = "ACTION_GET_SOCIAL_LIST";

  public static int TOTAL_GROUPED = 2;
  public static String[] METHOD_TO_GROUP = {"getCollege"};
}
