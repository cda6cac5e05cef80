/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Item circulation status (2 digits).
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public enum CirculationStatus implements Coded {
    OTHER("01"), ON_ORDER("02"), AVAILABLE("03"), CHARGED("04"), CHARGED_NOT_TO_BE_RECALLED("05"), IN_PROCESS("06"),
    RECALLED("07"), ON_HOLD_SHELF("08"), AWAITING_RESHELVING("09"), IN_TRANSIT("10"), CLAIMED_RETURNED("11"), LOST("12"),
    MISSING("13");

    private final String code;

    private CirculationStatus(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
