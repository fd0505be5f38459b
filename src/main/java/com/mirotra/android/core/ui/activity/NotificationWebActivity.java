package com.mirotra.android.core.ui.activity;

/**
 * Web page opened from a link notification (NotificationBuilder.getEventIntent_LINK, String extra
 * "webstr"). It does exactly what WebBrowerActivity does; the separate class only gives the
 * notification its own activity entry.
 */
public class NotificationWebActivity extends WebBrowerActivity {
}
