/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. SC/ACS status protocol version (4 characters).
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public enum ProtocolVersion implements Coded {
    VERSION_1_00("1.00"), VERSION_2_00("2.00");

    private final String code;

    private ProtocolVersion(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
