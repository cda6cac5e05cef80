/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Implemented by the enumerations: the code a value has on the wire.
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public interface Coded {
    String getCode();
}
