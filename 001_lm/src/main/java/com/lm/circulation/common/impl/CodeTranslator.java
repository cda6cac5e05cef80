/*
 * Turns single-letter codes for item status, fine charge type and fine payment type into display
 * text. Matching is case-sensitive, and each translator handles an unknown code in its own way.
 */
package com.lm.circulation.common.impl;

/**
 * This class to translate various kind of code.
 */
public class CodeTranslator {

    /**
     * Private, because only the static translators are used.
     */
    private CodeTranslator() {
    }

    /**
     * returns string according to item status
     * 
     */
    public static String getItemStatus(char status) {
        // The item status text keeps the code letter in front, as in "o - checked out". An unknown
        // letter gives an empty string.
        switch (status) {
            case 'a':
                return "a - avaliable";
            case 'h':
                return "h - on hold shelf";
            case 'f':
                return "f - on hold shelf but in library loan (checked out)";
            case 'i':
                return "i - in transit";
            case 'j':
                return "j - in transit and to hold shelf";
            case 'l':
                return "l - lost";
            case 'm':
                return "m - missing";
            case 'n':
                return "n - non-circulation";
            case 'o':
                return "o - checked out";
            case 'p':
                return "p - being repaired";
            case 'r':
                return "r - recalled (and checked out)";
            case 's':
                return "s - reserved (and checked out)";
            case 'u':
                return "u - library use only";
            default:
                return "";
        }


    }

    /**
     * returns string according to fine charge type
     * 
     */
    public static String getFineChargeType(char chargeType) {
        // Both 't' and any unknown letter map to "other", so the result cannot tell them apart.
        switch (chargeType) {
            case 'c':
                return "manual charge";
            case 'd':
                return "damage";
            case 'l':
                return "lost";
            case 'm':
                return "missing";
            case 'o':
                return "overdue";
            case 'p':
                return "photocopy";
            case 'r':
                return "reservation";
            case 't':
                return "other";
            default:
                return "other";
        }
    }

    /**
     * returns string according to fine pay type
     * 
     */
    public static String getFinePaidPayType(char payType) {
        // An unknown pay type gives the text "Type error" rather than an empty string or an
        // exception.
        switch (payType) {
            case 'p':
                return "partial payment";
            case 'f':
                return "full payment";
            case 'm':
                return "missing and found adjustment";
            case 'c':
                return "credit from user account";
            case 'a':
                return "manual adjustment";
            default:
                return "Type error";
        }
    }
}
