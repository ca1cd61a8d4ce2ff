// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): one named attribute of a device
// (a reading it reports or a value written to it).
package com.galdarix.uhome.usdk.api;

public class uSDKDeviceAttribute {
    private final String attrname;
    private final String attrvalue;

    public uSDKDeviceAttribute(String name, String value) {
        this.attrname = name;
        this.attrvalue = value;
    }

    public String getAttrname() {
        return attrname;
    }

    public String getAttrvalue() {
        return attrvalue;
    }

    @Override
    public String toString() {
        return attrname + "=" + attrvalue;
    }
}
