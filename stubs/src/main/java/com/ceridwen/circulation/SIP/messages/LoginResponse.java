/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Login response (94).
 */
package com.ceridwen.circulation.SIP.messages;

public class LoginResponse extends Message {

    public LoginResponse() {
        super("94",
                fixed("ok", ONE_ZERO, 1));
    }

    public boolean isOk() {
        return flag("ok");
    }

    public void setOk(boolean value) {
        set("ok", value);
    }
}
