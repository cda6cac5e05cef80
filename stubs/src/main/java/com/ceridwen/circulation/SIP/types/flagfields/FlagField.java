/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. A fixed row of positional flags: position i is set when
 * character i is 'Y'.
 */
package com.ceridwen.circulation.SIP.types.flagfields;

public abstract class FlagField {

    private final boolean[] flags;
    private final char unset;

    protected FlagField(int length, char unset) {
        this.flags = new boolean[length];
        this.unset = unset;
    }

    public void set(int position) {
        flags[position] = true;
    }

    public boolean isSet(int position) {
        return flags[position];
    }

    /** Reads the wire form; characters past the end of the text stay unset. */
    public void parse(String text) {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = i < text.length() && Character.toUpperCase(text.charAt(i)) == 'Y';
        }
    }

    /** The wire form: 'Y' for a set position, the unset character otherwise. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (boolean f : flags) {
            sb.append(f ? 'Y' : unset);
        }
        return sb.toString();
    }
}
