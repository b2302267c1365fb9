/*
 * Subclasses, instantiated reflectively through a no-argument constructor, must supply app ID and
 * key and may override the XMPP and HTTP server defaults.
 */
package com.dralero.ctimsdkshort.managers;

public abstract class CTIMSetting {

    public abstract String appID();

    public abstract String appkey();

    public String xmppHost() {
        return "203.0.113.20";
    }

    public int xmppPort() {
        return 15222;
    }

    public String xmppServiceName() {
        return "cbank";
    }

    public String mainServerUrl() {
        return "http://203.0.113.10:18080";
    }

    public String bizServerUrl() {
        return "http://203.0.113.10:19996";
    }
}
