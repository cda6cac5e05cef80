/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. SC status code (1 character).
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public enum StatusCode implements Coded {
    OK("0"), PRINTER_OUT_OF_PAPER("1"), ABOUT_TO_SHUT_DOWN("2");

    private final String code;

    private StatusCode(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
