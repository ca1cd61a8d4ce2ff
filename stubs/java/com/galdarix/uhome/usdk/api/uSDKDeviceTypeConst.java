// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): device kinds and their type codes.
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceTypeConst {
    FRIDGE("00000001"),
    SPLIT_AIRCONDITION("00000002"),
    PACKAGE_AIRCONDITION("00000003"),
    PULSATOR_WASHING_MACHINE("00000005"),
    DRUM_WASHING_MACHINE("00000006"),
    WATER_HEATER("00000008"),
    GAS_WATER_HEATER("00000024"),
    WINE_CABINET("00000020"),
    SMART_HOME("00000011"),
    UNKNOWN("00000000");

    private final String value;

    uSDKDeviceTypeConst(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The kind a type identifier names: its second group of 8 hex digits is the type code. */
    static uSDKDeviceTypeConst fromTypeIdentifier(String typeIdentifier) {
        if (typeIdentifier != null && typeIdentifier.length() >= 16) {
            String code = typeIdentifier.substring(8, 16);
            // The air boxes carry their kind in the product part of the identifier.
            if (typeIdentifier.startsWith("101c1200")) {
                return SMART_HOME;
            }
            for (uSDKDeviceTypeConst type : values()) {
                if (type.value.equals(code)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
