/*
 * Holds one city's location record as plain public fields, filled by the raw-file parser and by
 * the city database helper; toString lists every field for logging.
 */
package com.galdarix.uhome.airmanager.city;

public class City {
    public String cityId;
    public String cityNameEn;
    public String cityNameCn;
    public String districtEn;
    public String districtCn;
    public String provinceEn;
    public String provinceCn;
    public String countryEn;
    public String countryCn;
    public String stationType;
    /**
     * Latitude and longitude are set only by the raw-file parser; the database has no columns for
     * them, so cities read back from it leave both null.
     */
    public String latitude;
    public String longitude;

    @Override
    public String toString() {
        return "City [cityId=" + cityId + ", cityNameEn=" + cityNameEn
                + ", cityNameCn=" + cityNameCn + ", districtEn=" + districtEn
                + ", districtCn=" + districtCn + ", provinceEn=" + provinceEn
                + ", provinceCn=" + provinceCn + ", countryEn=" + countryEn
                + ", countryCn=" + countryCn + ", stationType=" + stationType
                + ", latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
