/*
 * Holds one shared resource bundle for reservation text. initial() must run first, because
 * messages stays null until then and getString would throw NullPointerException.
 */
package com.lm.circulation.reservation.common;

import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

public class ReservationMessages {

    private static ResourceBundle messages;

    private ReservationMessages() {

    }

    public static void initial() {
        messages = ResourceBundle.getBundle("com.lm.circulation.reservation.message.MessagesBundle",
                new Locale(Config.getLanguage(), Config.getCountry()));
    }

    public static String getString(final String key) {
        return messages.getString(key);
    }
}
