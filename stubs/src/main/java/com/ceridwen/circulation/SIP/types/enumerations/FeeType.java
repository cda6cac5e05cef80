/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Fee type (2 digits).
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public enum FeeType implements Coded {
    OTHER("01"), ADMINISTRATIVE("02"), DAMAGE("03"), OVERDUE("04"), PROCESSING("05"), RENTAL("06"), REPLACEMENT("07"),
    COMPUTER_ACCESS_CHARGE("08"), HOLD_FEE("09");

    private final String code;

    private FeeType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
