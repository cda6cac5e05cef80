/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Media type (3 digits).
 */
package com.ceridwen.circulation.SIP.types.enumerations;

public enum MediaType implements Coded {
    OTHER("000"), BOOK("001"), MAGAZINE("002"), BOUND_JOURNAL("003"), AUDIO_TAPE("004"), VIDEO_TAPE("005"), CD_CDROM("006"),
    DISKETTE("007"), BOOK_WITH_DISKETTE("008"), BOOK_WITH_CD("009"), BOOK_WITH_AUDIO_TAPE("010");

    private final String code;

    private MediaType(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
