/*
 * Holds a single int result-code constant, RESULT_FROM_EASYLINK, equal to 1.
 */
package com.galdarix.uhome.airmanager.utils;

public class ActivityResultCode {
    public static final int RESULT_FROM_EASYLINK = 1;
}
