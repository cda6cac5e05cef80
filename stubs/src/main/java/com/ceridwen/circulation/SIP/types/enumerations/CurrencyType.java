/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Currency (ISO 4217, 3 characters); only the value LM uses.
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public enum CurrencyType implements Coded {
    THAILAND_BAHT("THB");

    private final String code;

    private CurrencyType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
