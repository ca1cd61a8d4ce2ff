/*
 * Turns raw sensor numbers into displayed temperature and humidity and folds them, with PM2.5 and
 * VOC, into a comfort score from 0 to 100. The correction formulas depend on a firmware version
 * string and a device type id, both matched as exact strings. All scores share comfortScore, whose
 * index is measured against bestSSD.
 */
package com.galdarix.uhome.airmanager.device;

import android.text.TextUtils;

public class ValueHelper {

    /**
     * The target comfort index: scores lose 3 points per unit above it and 2 per unit below.
     */
    static int bestSSD = 70;

    /**
     * Raw readings are offset by 300 and scaled down by ten, so 560 becomes 26. Zero is treated as
     * no reading and returns 0.
     */
    public static int correctTemp(double oTemp, String ver, String typeid) {
        int result = 0;

        if (oTemp == 0) {
            result = 0;
        } else {
            int version = 0;
            // A version that does not parse leaves 0, which falls into the older-version branch
            // below.
            try {
                version = Integer.parseInt(ver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("101c120024000810140d00118003940000000000000000000000000000000000".equals(typeid)) {
                // Only for this type id, versions up to 14101101 subtract 4 more, so 560 gives 22
                // instead of 26.
                if (version > 14101101) {
                    result = (int) Math.round((((oTemp - 300) / 10.0) * 1 - 0));
                } else {
                    result = (int) Math.round((((oTemp - 300) / 10.0) * 1 - 4));
                }
            } else if ("101c120024000810140d00118003944600000000000000000000000000000000".equals(typeid)) {
                result = (int) Math.round((((oTemp - 300) / 10.0) * 1 - 0));
            } else {
                int showTemp = (int) Math.round(((oTemp - 300) / 10.0) * 1 - 0);
                result = showTemp;
            }
        }
        return result;
    }

    /**
     * Only the first type id, with one of the three listed versions, gets the temperature-based
     * adjustment; every other case uses the plain scaled reading.
     */
    public static int correctHumidity(double oHum, double oTemp,
                                      String ver, String typeid) {

        int hum = 0;
        if ("101c120024000810140d00118003940000000000000000000000000000000000".equals(typeid)) {
            if (TextUtils.equals(ver, "14042601") || TextUtils.equals(ver, "14050101") || TextUtils.equals(ver, "14061001")) {
                hum = makeHumi(oTemp, oHum, ver, typeid);
            } else {
                hum = humi(oHum);
            }
        } else if ("101c120024000810140d00118003944600000000000000000000000000000000".equals(typeid)) {
            hum = humi(oHum);
        } else {
            hum = humi(oHum);
        }
        return hum;
    }

    /**
     * Scales by ten, rounds half up and clamps to 0..100, so 455 gives 46. Zero returns 0.
     */
    private static int humi(double oHum) {
        int hum = 0;
        if (oHum == 0) {
            hum = 0;
        } else {
            double rounded = Math.round(oHum / 10);
            if (rounded < 0) {
                rounded = 0;
            }
            if (rounded > 100) {
                rounded = 100;
            }
            hum = (int) rounded;
        }
        return hum;
    }

    /**
     * Starts from the scaled humidity and multiplies it by exp(4283.78 * (raw temp - corrected
     * temp - 1) / (raw temp + 243.12) / (corrected temp + 243.12)). Example: oTemp 560 and oHum
     * 500 with these versions give raw 26.0 and corrected 22, a factor near 1.197, so 50 becomes
     * 60.
     */
    private static int makeHumi(double oTemp, double oHum, String ver,
                                String typeid) {
        int hum = 0;
        if (oHum == 0) {
            hum = 0;
        } else {
            // Any exception inside prints its stack trace and yields 0.
            try {
                hum = (int) Math.round(oHum / 10);
                int tmp = correctTemp(oTemp, ver, typeid);
                double tmp_ = (oTemp - 300) / 10.0;
                double aHum = 4283.78 * (tmp_ - tmp - 1) / (tmp_ + 243.12) / (tmp + 243.12);
                hum = (int) Math.round(hum * Math.exp(aHum));
                if (hum < 0) {
                    hum = 0;
                }
                if (hum > 100) {
                    hum = 100;
                }

            } catch (Exception e) {
                e.printStackTrace();
                hum = 0;
            }
        }
        return hum;
    }

    private static int getRealTempCompensation(int temp) {
        return (int) Math.round((temp - 300) / 10.0);
    }

    private static int getRealHumi(int humi) {
        int realHumi = (int) Math.round(humi / 10.0);
        if (realHumi > 100) {
            realHumi = 100;
        } else if (realHumi < 0) {
            realHumi = 0;
        }
        return realHumi;
    }

    /**
     * Weighs comfort 0.4 and PM2.5 0.6. Example: i_t 26 and i_f 50 give an index near 82.02, which
     * is 12.02 above bestSSD, so comfort scores 100 - 36.07 = 63.93. pm25 60 scores 80, and the
     * result is 25.57 + 48 = 73.57, truncated to 73.
     */
    private static int happyScore15(final double i_t, final double i_f, final int pm25) {

        double i_ssd = comfortScore(i_t, i_f, 0);
        double i_score = 100 - (i_ssd > bestSSD ? (i_ssd - bestSSD) * 3 : (bestSSD - i_ssd) * 2);
        if (i_score < 0) {
            i_score = 0;
        }
        // pm25 / 25 is integer division, so the score drops 10 per full 25: 60 and 74 both give
        // 80. pm_score itself is not clamped; only the weighted result is held to 0..100.
        double pm_score = 100 - pm25 / 25 * 10;

        double result = 0.4 * i_score + 0.6 * pm_score;

        if (result > 100) {
            result = 100;
        } else if (result < 0) {
            result = 0;
        }

        return (int) result;
    }

    /**
     * The type id tested first uses the two-factor score. The other listed id and any unknown id
     * choose between the two three-factor variants by whether i_t is above 60.
     */
    public static int happyScore(final double i_t, final double i_f, final int pm25, final int voc, String typeid) {
        if (TextUtils.equals(typeid, "101c120024000810140d00118003944600000000000000000000000000000000")) {
            return happyScore15(i_t, i_f, pm25);
        } else if (TextUtils.equals(typeid, "101c120024000810140d00118003940000000000000000000000000000000000")) {
            if (i_t > 60) {
                return happyScoreBigThat60(i_t, i_f, pm25, voc);
            } else {
                return happyScoreElse(i_t, i_f, pm25, voc);
            }
        }
        if (i_t > 60) {
            return happyScoreBigThat60(i_t, i_f, pm25, voc);
        } else {
            return happyScoreElse(i_t, i_f, pm25, voc);
        }
    }

    /**
     * Weighs comfort 0.3, PM2.5 0.35 and VOC 0.35, scoring VOC in the same steps of 10 per full 25
     * as PM2.5.
     */
    private static int happyScoreBigThat60(final double i_t, final double i_f, final int pm25, final int voc) {
        double i_ssd = comfortScore(i_t, i_f, 0);
        double i_score = 100 - (i_ssd > bestSSD ? (i_ssd - bestSSD) * 3
                : (bestSSD - i_ssd) * 2);
        if (i_score < 0) {
            i_score = 0;
        }
        double pm_score = 100 - pm25 / 25 * 10;
        double voc_score = 100 - voc / 25 * 10;

        double result = 0.3 * i_score + 0.35 * pm_score + 0.35 * voc_score;

        if (result > 100) {
            result = 100;
        } else if (result < 0) {
            result = 0;
        }

        return (int) result;
    }

    /**
     * Uses the same weights as happyScoreBigThat60: comfort 0.3, PM2.5 0.35 and VOC 0.35.
     */
    private static int happyScoreElse(final double i_t, final double i_f, final int pm25, final int voc) {
        double i_ssd = comfortScore(i_t, i_f, 0);
        double i_score = 100 - (i_ssd > bestSSD ? (i_ssd - bestSSD) * 3
                : (bestSSD - i_ssd) * 2);
        if (i_score < 0) {
            i_score = 0;
        }
        double pm_score = 100 - pm25 / 25 * 10;
        double voc_score = 100 - voc / 25 * 10;

        double result = 0.3 * i_score + 0.35 * pm_score + 0.35 * voc_score;

        if (result > 100) {
            result = 100;
        } else if (result < 0) {
            result = 0;
        }

        return (int) result;
    }

    /**
     * A comfort index from temperature t, humidity f and v, which the callers pass as 0. A t of 45
     * is nudged to 45.1 because (t - 32) / (45 - t) would divide by zero. Negative results clamp
     * to 0. Example with t 26 and f 50: 65.448 * 0.98 - 0.316 + 18.2 is about 82.02.
     */
    private static double comfortScore(double t, double f, final int v) {
        if (t == 45) {
            t = 45.1;
        }

        double ssd = (18.18 + 1.818 * t) * (0.88 + 0.002 * f) + (t - 32) / (45 - t) - 3.2 * v + 18.2;
        if (ssd < 0) {
            ssd = 0;
        }

        return ssd;
    }
}
