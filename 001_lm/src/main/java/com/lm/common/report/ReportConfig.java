/*
 * Reads the organisation logo and banner paths, title, address and barcode title from Config once,
 * when the class is first loaded, and holds them as constants. ReportBuilder copies them into each
 * new parameter map, so later changes in Config are not seen.
 */
package com.lm.common.report;

import com.lm.common.config.Config;
import com.lm.common.config.impl.ReportConfigFileLoader;

public class ReportConfig {
    private static ReportConfigFileLoader configReport;
    
    public static final String logoFilePath = Config.getLogoPathFile();
    
    public static final String bannerFilePath = Config.getBannerPathFile();
    public static final String orgTitle = Config.getOrgTitle();
    public static final String orgAddr = Config.getOrgAddress();
    public static final String barcodeTitle = Config.getBarcodeTitle();
}
