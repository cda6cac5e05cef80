/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Login (93); both algorithms start at "0" (not encrypted).
 */
package com.ceridwen.circulation.SIP.messages;

public class Login extends Message {

    public Login() {
        super("93",
                fixed("UIDAlgorithm", TEXT, 1),
                fixed("PWDAlgorithm", TEXT, 1),
                var("CN", "loginUserId", TEXT, true),
                var("CO", "loginPassword", TEXT, true),
                var("CP", "locationCode", TEXT, false));
        set("UIDAlgorithm", "0");
        set("PWDAlgorithm", "0");
    }

    /** The charset the message is read and written in (see Message.getCharset). */
    public String getCharsetEncoding() {
        return getCharset().name();
    }

    public String getLocationCode() {
        return text("locationCode");
    }

    public String getLoginPassword() {
        return text("loginPassword");
    }

    public String getLoginUserId() {
        return text("loginUserId");
    }

    public String getPWDAlgorithm() {
        return text("PWDAlgorithm");
    }

    public String getUIDAlgorithm() {
        return text("UIDAlgorithm");
    }

    public void setLocationCode(String value) {
        set("locationCode", value);
    }

    public void setLoginPassword(String value) {
        set("loginPassword", value);
    }

    public void setLoginUserId(String value) {
        set("loginUserId", value);
    }

    public void setPWDAlgorithm(String value) {
        set("PWDAlgorithm", value);
    }

    public void setUIDAlgorithm(String value) {
        set("UIDAlgorithm", value);
    }
}
