/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. SC status (99): status code, print width, protocol version.
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.ProtocolVersion;
import com.ceridwen.circulation.SIP.types.enumerations.StatusCode;

public class SCStatus extends Message {

    public SCStatus() {
        super("99",
                fixed("statusCode", StatusCode.class, 1, "0"),
                fixed("maxPrintWidth", NUM, 3),
                fixed("protocolVersion", ProtocolVersion.class, 4, "2.00"));
    }

    public void setMaxPrintWidth(int value) {
        set("maxPrintWidth", value);
    }

    public void setProtocolVersion(ProtocolVersion value) {
        set("protocolVersion", value);
    }

    public void setStatusCode(StatusCode value) {
        set("statusCode", value);
    }
}
