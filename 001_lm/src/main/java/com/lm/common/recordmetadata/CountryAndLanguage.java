/*
 * Builds [code, description] pairs for countries and languages from SearchRecField's code lists
 * for record type 'b' and the COUNTRY or LANG fields. The description language comes from Config
 * at call time, and main prints both lists after initializing Config.
 */
package com.lm.common.recordmetadata;

import com.lm.common.config.Config;

/**
 * This class provide static method for retrieving Country and Language information.
 */
public class CountryAndLanguage {

    /**
     * Private so that the static methods are used without an instance.
     */
    private CountryAndLanguage() {
    }

    public static String[][] getCountryList() {
        RecFieldCodeRecord[] list = SearchRecField.getInstance().getRecFieldCodeList('b', "COUNTRY");
        // One row per code, with column 0 holding the code and column 1 the description. An empty
        // code list yields a zero-length array.
        String[][] output = new String[list.length][2];
        // Compared ignoring case, and every other language falls back to Thai. For example, "EN"
        // gives English and "jp" gives Thai.
        if (Config.getLanguage().equalsIgnoreCase("en")) {
            for (int i = 0; i < list.length; i++) {
                output[i][0] = list[i].getCode();
                output[i][1] = list[i].getEngDesc();
            }
        } else {
            // default
            for (int i = 0; i < list.length; i++) {
                output[i][0] = list[i].getCode();
                output[i][1] = list[i].getThaiDesc();
            }
        }
        return output;
    }

    public static String[][] getLanguageList() {
        RecFieldCodeRecord[] list = SearchRecField.getInstance().getRecFieldCodeList('b', "LANG");
        String[][] output = new String[list.length][2];
        if (Config.getLanguage().equalsIgnoreCase("en")) {
            for (int i = 0; i < list.length; i++) {
                output[i][0] = list[i].getCode();
                output[i][1] = list[i].getEngDesc();
            }
        } else {
            // default
            for (int i = 0; i < list.length; i++) {
                output[i][0] = list[i].getCode();
                output[i][1] = list[i].getThaiDesc();
            }
        }
        return output;

    }

    public static void main(String args[]) {
        try {
            // Config is initialized first because getLanguage() is read below. A failure is only
            // printed, and the lists are still requested.
            Config.Initial();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[][] kk = getCountryList();
        for (int i = 0; i < kk.length; i++) {
            System.out.println(kk[i][0] + " - " + kk[i][1]);
        }
        System.out.println("\n");
        String[][] ll = getLanguageList();
        for (int i = 0; i < ll.length; i++) {
            System.out.println(ll[i][0] + " - " + ll[i][1]);
        }
    }
}
