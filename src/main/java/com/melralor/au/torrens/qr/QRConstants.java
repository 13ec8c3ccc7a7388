/*
 * Shared strings for QR attendance: the entry and exit action names, a request name, and a
 * response key.
 */
package com.melralor.au.torrens.qr;

public class QRConstants {

    public static final String QR_ENTRY = "QR_ENTRY";
    public static final String QR_EXIT = "QR_EXIT";
    public static final String QR_GET_URL_CLIENT = "markAttendanceClient";
    public static final String QR_RESPONSE = "output";
}
