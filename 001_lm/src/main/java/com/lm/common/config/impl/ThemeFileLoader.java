/*
 * Supplies the application's look as a ThemeRecord: fonts, and colors for text, tables and folder
 * tabs. The constructor picks ./config/theme/<name>.theme and falls back to default.theme when
 * that file is absent. convertValue resets the inherited mapping to built-in defaults, storing
 * each color as the string form produced by ConfigUtility.getColor or getColors. loadValue then
 * reads every key back, turning font names into fonts and color strings back into colors, and
 * stores them in a new ThemeRecord. getTheme returns null until loadValue has run.
 */
package com.lm.common.config.impl;

import com.lm.common.config.AttributeFile;
import com.lm.common.config.model.ThemeRecord;
import com.lm.common.lmoperator.text.FileOperator;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.eclipse.swt.graphics.Color;

/*****************************************************************************
 * ThemeFileLoader.java
 * 主題讀取的實作class
 *****************************************************************************/
public class ThemeFileLoader extends AttributeFile {

    private ThemeRecord theme;

    /**
     * 主題檔檔名(預設為default)
     */
    public ThemeFileLoader() {
        // The no-argument form loads the theme named "default", that is
        // ./config/theme/default.theme.
        this("default");
    }

    /**
     * 主題檔檔名<br>
     * 若檔案不存在，會自動以"default"
     */
    public ThemeFileLoader(String themename) {
        super(FileOperator.correctPath("./config/theme/" + themename + ".theme"));
        // Example: new ThemeFileLoader("dark") first points at ./config/theme/dark.theme; if
        // isExist reports it missing, the file field is replaced by ./config/theme/default.theme,
        // which is not itself checked for existence.
        if (isExist() == false) {
            file = new File(FileOperator.correctPath("./config/theme/" + "default" + ".theme"));
        }
        keyPhrase = "theme";
    }

    /**
     * 產生以themename為名的主題檔
     */
    public static boolean createTheme(String themename) throws IOException {
        File newFile = new File(FileOperator.correctPath("./config/theme/" + themename + ".theme"));
        // createNewFile returns false and leaves the file alone when it already exists, and throws
        // IOException when the file cannot be created, for example when ./config/theme does not
        // exist.
        return newFile.createNewFile();
    }

    @Override
    protected boolean convertValue() {
        // Create default value
        mapping.clear();
        // No values are parsed here; the mapping ends up holding only the defaults below.
        defaultValue();
        return true;
    }

    /**
     * Every key in themeKeys is given a value here. loadValue reads all of them and throws if one
     * is missing.
     */
    private void defaultValue() {
        mapping.put("App-DefaultFont", "Microsoft Sans Serif");
        mapping.put("App-FixFont", "Courier");
        mapping.put("App-Background", ConfigUtility.getColor(ConfigUtility.Grey));
        mapping.put("Text-Background", ConfigUtility.getColor(ConfigUtility.White));
        mapping.put("Text-BackgroundAlert", ConfigUtility.getColor(ConfigUtility.LightPink));
        mapping.put("Text-BackgroundInfo", ConfigUtility.getColor(ConfigUtility.LightCyan));
        mapping.put("Text-BackgroundWarn", ConfigUtility.getColor(ConfigUtility.LightYellow));
        mapping.put("Text-NormalColor", ConfigUtility.getColor(ConfigUtility.Black));
        mapping.put("Text-AlertColor", ConfigUtility.getColor(ConfigUtility.Red));
        mapping.put("Text-InfoColor", ConfigUtility.getColor(ConfigUtility.Blue));
        mapping.put("Table-Background", ConfigUtility.getColor(ConfigUtility.White));
        mapping.put("Table-SelectableRow", ConfigUtility.getColor(ConfigUtility.Sky));
        mapping.put("Table-NonSelectableRow", ConfigUtility.getColor(ConfigUtility.DarkGrey));
        mapping.put("Table-NormalRow", ConfigUtility.getColor(ConfigUtility.White));
        // Ten row colors are packed into this single entry as one string by getColors; loadValue
        // decodes it with the getColors(String) overload.
        mapping.put(
                "Table-MultiColorRow",
                ConfigUtility.getColors(new Color[]{ConfigUtility.LightRed, ConfigUtility.LightGreen,
                        ConfigUtility.LightPink, ConfigUtility.LightYellow, ConfigUtility.LightBlue,
                        ConfigUtility.LightOrange, ConfigUtility.LightCyan, ConfigUtility.LightPurple,
                        ConfigUtility.DarkGrey, ConfigUtility.White}));
        mapping.put("Table-AlertRow", ConfigUtility.getColor(ConfigUtility.LightRed));
        // Each tab gradient entry is a pair of colors, built from explicit RGB values through
        // SWTResourceManager rather than the named ConfigUtility colors.
        mapping.put("Folder-TabGradient0", ConfigUtility.getColors(new Color[]{
                SWTResourceManager.getColor(128, 255, 255), SWTResourceManager.getColor(0, 128, 255)}));
        mapping.put("Folder-TabGradient1", ConfigUtility.getColors(new Color[]{
                SWTResourceManager.getColor(255, 255, 128), SWTResourceManager.getColor(255, 128, 0)}));
        mapping.put("Folder-TabGradient2", ConfigUtility.getColors(new Color[]{
                SWTResourceManager.getColor(255, 128, 255), SWTResourceManager.getColor(255, 255, 255)}));
    }

    @Override
    protected boolean loadValue() {
        // put value to ThemeRecord
        theme = new ThemeRecord();
        // One family name feeds three fonts, and only the prefix before the underscore differs;
        // with the defaults ConfigUtility.getFont receives "N10_Microsoft Sans Serif",
        // "B10_Microsoft Sans Serif" and "B12_Microsoft Sans Serif".
        String normalFont = mapping.get("App-DefaultFont").toString();
        theme.setFontText(ConfigUtility.getFont("N10_" + normalFont));
        theme.setFontBold(ConfigUtility.getFont("B10_" + normalFont));
        theme.setFontHeader(ConfigUtility.getFont("B12_" + normalFont));
        // The fixed font is built from App-FixFont.
        theme.setFontFixed(ConfigUtility.getFont("N8_" + mapping.get("App-FixFont").toString()));
        // Each color key holds a string made by getColor(Color) in defaultValue, and
        // getColor(String) turns it back into a Color; a key dropped from defaultValue would make
        // the toString call here throw.
        theme.setBgBase(ConfigUtility.getColor(mapping.get("App-Background").toString()));
        theme.setBgText(ConfigUtility.getColor(mapping.get("Text-Background").toString()));
        theme.setBgTextAlert(ConfigUtility.getColor(mapping.get("Text-BackgroundAlert").toString()));
        theme.setBgTextInfo(ConfigUtility.getColor(mapping.get("Text-BackgroundInfo").toString()));
        theme.setBgTextWarn(ConfigUtility.getColor(mapping.get("Text-BackgroundWarn").toString()));
        theme.setColorTextNorm(ConfigUtility.getColor(mapping.get("Text-NormalColor").toString()));
        theme.setColorTextAlert(ConfigUtility.getColor(mapping.get("Text-AlertColor").toString()));
        theme.setColorTextInfo(ConfigUtility.getColor(mapping.get("Text-InfoColor").toString()));
        theme.setBgTable(ConfigUtility.getColor(mapping.get("Table-Background").toString()));
        theme.setBgRowSelectable(ConfigUtility.getColor(mapping.get("Table-SelectableRow").toString()));
        theme.setBgRowNonSelectable(ConfigUtility.getColor(mapping.get("Table-NonSelectableRow").toString()));
        theme.setBgRowPlain(ConfigUtility.getColor(mapping.get("Table-NormalRow").toString()));
        // Multi-color keys go through getColors so that the whole array is restored: ten colors
        // for rows and two for each tab level.
        theme.setBgRowMultiColor(ConfigUtility.getColors(mapping.get("Table-MultiColorRow").toString()));
        theme.setBgRowAlert(ConfigUtility.getColor(mapping.get("Table-AlertRow").toString()));
        theme.setColorTabLevel0(ConfigUtility.getColors(mapping.get("Folder-TabGradient0").toString()));
        theme.setColorTabLevel1(ConfigUtility.getColors(mapping.get("Folder-TabGradient1").toString()));
        theme.setColorTabLevel2(ConfigUtility.getColors(mapping.get("Folder-TabGradient2").toString()));
        return true;
    }

    /**
     * @return 主題設定物件
     */
    public ThemeRecord getTheme() {
        return theme;
    }

    /**
     * 主題資料的key
     */
    private String themeKeys = "App-DefaultFont,App-FixFont,App-Background,Text-Background,Text-BackgroundAlert,Text-BackgroundInfo,Text-BackgroundWarn,Text-NormalColor,Text-AlertColor,Text-InfoColor,Table-Background,Table-SelectableRow,Table-NonSelectableRow,Table-NormalRow,Table-MultiColorRow,Table-AlertRow,Folder-TabGradient0,Folder-TabGradient1,Folder-TabGradient2";

    /**
     * 轉成字串
     */
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("---Theme---");

        Set mapKey = this.mapping.keySet();
        String[] keys = this.themeKeys.split(",");
        // ModifiedDate is printed only when the mapping holds it; nothing in this class puts it
        // there.
        if (mapKey.contains("ModifiedDate")) {
            buff.append("\nModifiedDate:" + this.mapping.get("ModifiedDate"));
        }
        // Printing follows the order of themeKeys and stops at the first key missing from the
        // mapping; with the defaults in place all nineteen keys are listed.
        for (int i = 0; (i < keys.length) && mapKey.contains(keys[i]); i++) {
            buff.append("\n" + keys[i] + ":" + this.mapping.get(keys[i]));
        }
        return buff.toString();
    }

}
