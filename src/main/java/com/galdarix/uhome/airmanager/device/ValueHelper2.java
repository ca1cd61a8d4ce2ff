/*
 * A version-driven variant of the reading conversions: the firmware version, parsed by stoi, alone
 * decides the temperature offset, the humidity adjustment and which score weights apply.
 * happyScore first converts the raw readings through getRealTemp and getRealHumi, so callers pass
 * raw values. Each step logs its inputs and result.
 */
package com.galdarix.uhome.airmanager.device;

import android.util.Log;

public class ValueHelper2 {

    static final String TAG = "ValueHelper2";
    private static final int bestSSD = 70;

    /**
     * Versions below 14110301, including any that fail to parse, subtract a further 4.5 after
     * scaling: 560 gives round(21.5) = 22, while newer versions give 26. The result is clamped to
     * 0..100.
     */
    public static int getRealTemp(int orgTemp, String version) {

        int temp = stoi(version);
        int realTemp = 0;
        if (temp < 14110301) {
            realTemp = (int) Math.round((orgTemp - 300) / 10.0 - 4.5);
        } else {
            realTemp = (int) Math.round((orgTemp - 300) / 10.0);
        }

        if (realTemp > 100) {
            realTemp = 100;
        } else if (realTemp < 0) {
            realTemp = 0;
        }

        Log.d(TAG, "getRealTemp # [version:" + version
                + ",orgin temp:" + orgTemp + ",res:" + realTemp + "]");
        return realTemp;
    }

    /**
     * For the three listed versions, humidity is multiplied by exp(14993.23 / (243.12 + T) /
     * (243.12 + T - 4.5)), with T the scaled temperature. Raw 560 and 500 give a factor near
     * 1.234, so 50 becomes 62. Other versions are only scaled and rounded, and all results clamp
     * to 0..100.
     */
    public static int getRealHumi(int orgTemp, int orgHumi, String version) {

        int temp = stoi(version);
        int realHumi = 0;

        if (temp == 14042601 || temp == 14050101 || temp == 14061001) {
            realHumi = (int) Math.round(orgHumi / 10.0 * Math.exp(14993.23
                             / (243.12 + (orgTemp - 300) / 10.0)
                            / (243.12 + ((orgTemp - 300) / 10.0 - 4.5))));
        } else {
            realHumi = (int) Math.round(orgHumi / 10.0);
        }

        if (realHumi > 100) {
            realHumi = 100;
        } else if (realHumi < 0) {
            realHumi = 0;
        }

        Log.d(TAG, "getRealHumi # [version:" + version
                + ",orgin temp:" + orgTemp + ",orgin humi:" + orgHumi
                + ",res:" + realHumi + "]");

        return realHumi;
    }

    public static int happyScore(final double orgTemp, final double orgHumi, final int pm25, final int voc, String version) {

        int temp = stoi(version);
        double result;
        // The casts truncate the double inputs to int before conversion, so any fractional part of
        // a raw reading is dropped.
        double realTemp = getRealTemp((int) orgTemp, version);
        double realHumi = getRealHumi((int) orgTemp, (int) orgHumi, version);

        double i_ssd = comfortScore(realTemp, realHumi, 0);
        double i_score = 100 - (i_ssd > bestSSD ? (i_ssd - bestSSD) * 3
                : (bestSSD - i_ssd) * 2);

        if (i_score < 0) {
            i_score = 0;
        }
        double pm_score = 100 - pm25 / 25 * 10;
        double voc_score = 100 - voc / 25 * 10;

        // Older versions weigh comfort 0.3, PM2.5 0.35 and VOC 0.35; newer ones weigh comfort 0.4
        // and PM2.5 0.6, ignoring voc. Both pm_score and voc_score lose 10 per full 25 through
        // integer division.
        if (temp < 14110301) {
            result = 0.3 * i_score + 0.35 * pm_score + 0.35 * voc_score;
        } else {
            result = 0.4 * i_score
                    + 0.6 * pm_score;
        }
        if (result > 100) {
            result = 100;
        } else if (result < 0) {
            result = 0;
        }

        Log.d(TAG, "happyScore # [version:" + version
                + ",orgin temp:" + orgTemp
                + ",orgin humi:" + orgHumi
                + ",real temp:" + realTemp
                + ",real humi:" + realHumi
                + ",pm25:" + pm25
                + ",voc:" + voc
                + ",res:" + result + "]");

        return (int) result;
    }

    private static double comfortScore(double t, double f, final int v) {
        if (t == 45) {
            t = 45.1;
        }

        double ssd = (18.18 + 1.818 * t) * (0.88 + 0.002 * f) + (t - 32)
                / (45 - t) - 3.2 * v + 18.2;
        if (ssd < 0) {
            ssd = 0;
        }

        return ssd;
    }

    /**
     * Returns 0 for any text that does not parse, null included, so such versions take the
     * older-version branches.
     */
    private static int stoi(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (Exception e) {

        }
        return i;
    }

}
