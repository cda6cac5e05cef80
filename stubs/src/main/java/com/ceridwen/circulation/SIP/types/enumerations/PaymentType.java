/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Payment type (2 digits).
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public enum PaymentType implements Coded {
    CASH("00"), VISA("01"), CREDIT_CARD("02");

    private final String code;

    private PaymentType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
