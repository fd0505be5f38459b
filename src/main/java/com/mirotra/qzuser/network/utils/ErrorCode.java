/*
 * Integer status codes compared against the numeric code field of service responses; zero means
 * success, and unreadable codes fall back to UNKNOWN.
 */
package com.mirotra.qzuser.network.utils;

public class ErrorCode {
  public static final int UNKNOWN = -1;

  public static final int SUCCESS = 0;

  public static final int INVALID_SESSION_KEY = 1024;

  public static final int USER_FORBIDDEN = 4096;

  public static final int INVALID_SIG = 2048;

  public static final int FEED_REMOVED = 51;

  public static final int FEED_ALREADY_LIKED = 52;

  public static final int NETWORK_ERROR = -99;

  public static final int NETWORK_UNAVAIABLE = -98;
}
