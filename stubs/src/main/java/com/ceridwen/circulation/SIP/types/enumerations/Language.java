/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Language (3 digits); only the values LM uses.
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public enum Language implements Coded {
    UNKNOWN("000"), ENGLISH("001");

    private final String code;

    private Language(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
