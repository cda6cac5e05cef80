package com.lm.common.config.impl;

import com.lm.common.lmoperator.text.StringOperator;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * A utility for reading configuration file
 */
public class ConfigUtility{
    /**
     * Black color
     */
    public static final Color Black = SWTResourceManager.getColor(0x00,0x00,0x00);
    /**
     * White color
     */
    public static final Color White = SWTResourceManager.getColor(0xFF,0xFF,0xFF);
    /**
     * Grey color
     */
    public static final Color Grey = SWTResourceManager.getColor(0xD0,0xD0,0xD0);
    /**
     * Red color
     */
    public static final Color Red = SWTResourceManager.getColor(255,0,0);
    /**
     * Blue color
     */
    public static final Color Blue = SWTResourceManager.getColor(0,0,255);
    /**
     * Sky color
     */
    public static final Color Sky = SWTResourceManager.getColor(0xE6,0xFF,0xFF);
    /**
     * Dark grey color
     */
    public static final Color DarkGrey = SWTResourceManager.getColor(0xDA,0xDA,0xDA);
    
    public static final Color LightPink   = SWTResourceManager.getColor(255,158,255);
    public static final Color LightCyan   = SWTResourceManager.getColor(158,255,255);
    public static final Color LightYellow = SWTResourceManager.getColor(255,255,158);
    public static final Color LightPurple = SWTResourceManager.getColor(222,158,255);
    public static final Color LightBlue   = SWTResourceManager.getColor(158,158,255);
    public static final Color LightGreen  = SWTResourceManager.getColor(158,255,158);
    public static final Color LightOrange = SWTResourceManager.getColor(255,222,158);
    public static final Color LightRed    = SWTResourceManager.getColor(255,158,158);
    
    /**
     * Only exact values match, so a combined style such as SWT.BOLD | SWT.ITALIC falls to the
     * default and becomes 'N'. This returns upper-case letters, the form getFont(Font) writes.
     */
    private static char getFontStyle(int fontStyle){
        char style = 'n';
        switch (fontStyle){
            case SWT.NORMAL:
                style = 'N';
                break;
            case SWT.BOLD:
                style = 'B';
                break;
            case SWT.ITALIC:
                style = 'I';
                break;
            default:
                style = 'N';
                break;
        }
        return style;
    }
    
    /**
     * Expects lower-case letters. getFont(String) lowers the string first, so 'B' and 'b' both map
     * to SWT.BOLD, and any other letter gives SWT.NORMAL.
     */
    private static int getFontStyle(char fontStyle){
        int style = SWT.NORMAL;
        switch (fontStyle){
            case 'n':
                style = SWT.NORMAL;
                break;
            case 'b':
                style = SWT.BOLD;
                break;
            case 'i':
                style = SWT.ITALIC;
                break;
            default:
                style = SWT.NORMAL;
                break;
        }
        return style;
    }
    
    /**
     * Convert a color to a string in format RRGGBB.
     * 
     * @param color
     *            contains RGB detail.
     * @return a hex color string.
     */
    static String getColor(Color color){
        // Integer.toHexString gives lower-case digits with no leading zero, hence the fill to two
        // places. For example, red 255, green 0, blue 10 give "ff000a".
        String string = StringOperator.fillNumberZero(Integer.toHexString(color
            .getRed()), 2);
        string += StringOperator.fillNumberZero(Integer.toHexString(color
            .getGreen()), 2);
        string += StringOperator.fillNumberZero(Integer.toHexString(color
            .getBlue()), 2);
        return string;
    }
    
    /**
     * Convert an array of colors to a string in format RRGGBBRRGGBB...
     * 
     * @param color
     *            contains RGB detail.
     * @return a string of many hex color.
     */
    static String getColors(Color[] color){
        // An empty array gives "". Each color adds exactly six characters, which getColors(String)
        // relies on.
        String string = "";
        for (int i = 0; i < color.length; i++)
            string += getColor(color[i]);
        return string;
    }
    
    /**
     * Convert a string of format RRGGBB to a color.
     * 
     * @param hexString
     *            contains a color in RRGGBB
     * @return a color, or null if the string is not 6 characters long.
     */
    static Color getColor(String hexString){
        Color color = null;
        // Radix-16 parsing takes either letter case, so "D0D0D0" and "d0d0d0" both give
        // 208,208,208. Non-hex characters throw NumberFormatException instead of returning null.
        if (hexString.length() == 6) {
            int r = Integer.parseInt(hexString.substring(0, 2), 16);
            int g = Integer.parseInt(hexString.substring(2, 4), 16);
            int b = Integer.parseInt(hexString.substring(4, 6), 16);
            color = SWTResourceManager.getColor(r, g, b);
        }
        return color;
    }
    
    /**
     * Convert a string of any RRGGBB colors to an array of color. The string
     * must have a length that is a multiple of 6, otherwise null is returned.
     * 
     * @param hexString
     *            contains many color in format RRGGBB...
     * @return an array of color.
     */
    static Color[] getColors(String hexString){
        Color[] color = null;
        // An empty string passes this check and yields an empty array, not null. A 12-character
        // string gives two colors.
        if (hexString.length() % 6 == 0) {
            int length = hexString.length() / 6;
            color = new Color[length];
            for (int i = 0; i < length; i++) {
                color[i] = getColor(hexString.substring(i * 6, (i + 1) * 6));
            }
        }
        return color;
    }
    
    /**
     * Convert a font to a string of form (style)(size)_(name)
     * (style) = N:normal ,B:bold, I:italic
     * (size) = font size
     * (name) = font name
     * Example:
     * A font of Tahoma 10pt normal becomes N10_Tahoma.
     * 
     * @param font
     * @return a string font with above condition
     */
    static String getFont(Font font){
        String string = "";
        // Only the first FontData entry is written.
        FontData fontData = font.getFontData()[0];
        string += getFontStyle(fontData.getStyle());
        string += fontData.getHeight() + "_"; //$NON-NLS-1$
        string += fontData.getName();
        return string;
    }
    
    /**
     * Convert a string of form (style)(size)_(name) to a font.
     * 
     * @param strFont contains font details.
     * @return a font specify in strFont.
     */
    static Font getFont(String strFont){
        // The split is at the first '_': "B12_Tahoma" gives style 'b', size 12 and name "Tahoma".
        // The name may contain '_' but the size may not. A string with no '_' makes the size
        // substring throw.
        String fontName = strFont.substring(strFont.indexOf('_') + 1);
        String fontSize = strFont.substring(1, strFont.indexOf('_'));
        char fontStyle = strFont.toLowerCase().charAt(0);
        Font font = SWTResourceManager.getFont(fontName,
            Integer.parseInt(fontSize), getFontStyle(fontStyle));
        return font;
    }
}
