/*
 * Formats phone numbers for display with the platform's PhoneNumberUtils and keeps the raw input
 * when formatting fails.
 */
package com.soltevex.teamleader.helper;

import android.telephony.PhoneNumberUtils;

/**
 * Phone number display helpers.
 */
public class PhoneUtils {

    /**
     * Formats a number for display by the conventions of the given region, e.g. "2025550123" with
     * "US" gives "(202) 555-0123". A number that can't be formatted is returned as given.
     */
    public static String formatPhoneNumber(String number, String regionIso) {
        String formatted = PhoneNumberUtils.formatNumber(number, regionIso);
        // formatNumber returns null when it can't format the number, and this falls back to the
        // input.
        return formatted != null ? formatted : number;
    }
}
