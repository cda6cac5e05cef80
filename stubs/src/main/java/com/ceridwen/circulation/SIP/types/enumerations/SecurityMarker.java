/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Security marker (2 digits).
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public enum SecurityMarker implements Coded {
    OTHER("00"), NONE("01"), TATTLE_TAPE("02"), WHISPER_TAPE("03");

    private final String code;

    private SecurityMarker(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
