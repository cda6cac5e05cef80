/*
 * Console driver that feeds fixed sample strings through FormatSearchValue.normalizeSearchValue
 * and prints each input beside its output for manual comparison. The title samples run twice, once
 * with the ANY mode and once with EXACT, so the two results can be compared line by line. The ISBN
 * and LCCALL samples run only in EXACT mode.
 */
package com.lm.common.generalsearch.test;

import com.lm.common.generalsearch.impl.common.FormatSearchValue;

/**
 * Test Format Search Value
 * 
 */
public class TestFormatSearchValue
{
    /**
     * Takes no arguments and asserts nothing; all checking is done by reading the printed INPUT
     * and OUTPUT pairs.
     */
    public static void main(String[] arg)
    {
        // The title samples mix leading and trailing spaces, quoted phrases, minus-prefixed terms,
        // symbol runs, wildcard characters and one-character inputs.
        String[] inputTitle = new String[] {
                "  dear a s the -more -\"MORE\" - more 12 =_)*!@^ ^$( $_(@! asf \"YES\" ",
                "\"asthedfa\" \"the\" \"asthe\" \"theda\" \" dear is the an animal\" \"an\" \"some thing is a dear\" \"de-ar\" -a -the -an",
                "   testing parsing \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u037c\ufffd\u04b9 \"\ufffd\u043a\ufffd\ufffd\ufffd\u00f5\u0474\ufffd\u04e2\u0367 ICU\" \ufffd\ufffd\ufffd\u01e8\u0435\u0474\ufffd\ufffd\ufffd\ufffd\ufffd \"\ufffd\u0379\ufffd\" \ufffd\ufffd\ufffd\ufffd\ufffd\u00fa\ufffd\u04a7",
                "  testing parse NOT expression: -word - word -\"WORD\" - 'word' -de-ar ", "  hack* 100 % * S*",
                "a", "_", "%",
                "*", "?"
        };
        // The ISN samples include hyphenated and padded numbers, a 13-digit value, a short prefix
        // and a value led by symbols.
        String[] inputISN = new String[] { "  0-672-32-613-2 paper back  ",
                " 0672 ",
                "9780672326134",
                "9780672",
                "&*)%^^%067232"
        };
        // Call-number samples differ in case, dots, padding and trailing symbol noise.
        String[] inputLCCall = new String[] { "QA76.73.C153 HAR1997",
                "  qa7673  ",
                " QA76.73C *)(^^&%$*#$!@#^ "
        };

        String output;
        System.out.println("----------TITLE ANY----------");
        for (int i = 0; i < inputTitle.length; i++)
        {
            // The last argument is passed as true for every call in this driver, so only the field
            // name and mode change between the four loops.
            output = FormatSearchValue.normalizeSearchValue(inputTitle[i], "TITLE", "ANY", true);
            System.out.println("INPUT:>" + inputTitle[i]);
            System.out.println("OUTPUT>" + output);
        }

        System.out.println("----------TITLE EXACT----------");
        for (int i = 0; i < inputTitle.length; i++)
        {
            // Same inputs as the ANY loop, so each title appears once per mode.
            output = FormatSearchValue.normalizeSearchValue(inputTitle[i], "TITLE", "EXACT", true);
            System.out.println("INPUT:>" + inputTitle[i]);
            System.out.println("OUTPUT>" + output);
        }

        System.out.println("----------ISN----------");
        for (int i = 0; i < inputISN.length; i++)
        {
            // ISBN is the field name sent for the ISN samples; the ISN name appears only in the
            // header and array name.
            output = FormatSearchValue.normalizeSearchValue(inputISN[i], "ISBN", "EXACT", true);
            System.out.println("INPUT:>" + inputISN[i]);
            System.out.println("OUTPUT>" + output);
        }

        System.out.println("----------CALLNUMBER----------");
        for (int i = 0; i < inputLCCall.length; i++)
        {
            // LCCALL samples are only sent with EXACT.
            output = FormatSearchValue.normalizeSearchValue(inputLCCall[i], "LCCALL", "EXACT", true);
            System.out.println("INPUT:>" + inputLCCall[i]);
            System.out.println("OUTPUT>" + output);
        }

    }
}
