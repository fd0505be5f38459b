/*
 * Holds two public string constants, an SMS app key and an SMS secret key.
 */
package com.mirotra.qzuser.modules.register;

public class RegisterConstants {
    public static final String SMSAPPKEY = "YOUR_SMS_APP_KEY";
    public static final String SMSSECRETKEY = "YOUR_SMS_SECRET_KEY";
}
