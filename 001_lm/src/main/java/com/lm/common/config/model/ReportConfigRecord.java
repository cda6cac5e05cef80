/*
 * Holds the five report settings as plain fields with getters and setters: logo and banner paths,
 * organization title and address, and barcode title. ReportConfigFileLoader.loadValue fills one
 * from its mapping. set copies another record into this one, and toString lists all five values.
 */
package com.lm.common.config.model;

/*****************************************************************************
 * ReportConfigRecord.java
 * 報表設定的資料儲存物件<BR>
 * 報表設定的各項資料，<BR>
 * 皆可以由此物件取得，或者由此物件設定
 *****************************************************************************/
public class ReportConfigRecord {
	/**公司Logo的相對路徑檔名*/
	private String logoPathFile;
	
	/**報表橫幅的相對路徑檔名*/
	private String bannerPathFile;
	
	/**組織名稱*/
	private String orgTitle;
	
	/**組織地址*/
	private String orgAddress;
	
	/**條碼標題*/
	private String barcodeTitle;
	
	/**
     * @return the logoPathFile
     */
    public String getLogoPathFile() {
        return logoPathFile;
    }

    /**
     * @param logoPathFile 設定 Logo 路徑檔名
     */
    public void setLogoPathFile(String logoPathFile) {
        this.logoPathFile = logoPathFile;
    }

    /**
     * @return the bannerPathFile
     */
    public String getBannerPathFile() {
        return bannerPathFile;
    }

    /**
     * @param bannerPathFile 設定橫幅路徑檔名
     */
    public void setBannerPathFile(String bannerPathFile) {
        this.bannerPathFile = bannerPathFile;
    }
    
    /**
     * @return the orgTitle
     */
    public String getOrgTitle() {
        return orgTitle;
    }

    /**
     * @param orgTitle 設定 OrgTitle
     */
    public void setOrgTitle(String orgTitle) {
        this.orgTitle = orgTitle;
    }
    
    /**
     * @return the orgAddress
     */
    public String getOrgAddress() {
        return orgAddress;
    }

    /**
     * @param orgAddress 設定 OrgAddress
     */
    public void setOrgAddress(String orgAddress) {
        this.orgAddress = orgAddress;
    }
    
    /**
     * @return the barcodeTitle
     */
    public String getBarcodeTitle() {
        return barcodeTitle;
    }

    /**
     * @param barcodeTitle 設定 BarcodeTitle
     */
    public void setBarcodeTitle(String barcodeTitle) {
        this.barcodeTitle = barcodeTitle;
    }

    /**
     * A null argument leaves this record unchanged; otherwise all five fields take the other
     * record's String references, which is enough because Strings are immutable.
     */
    public void set(ReportConfigRecord configRecord) {
        if (configRecord != null) {
            this.logoPathFile = configRecord.logoPathFile;
            this.bannerPathFile = configRecord.bannerPathFile;
            this.orgTitle = configRecord.orgTitle;
            this.orgAddress = configRecord.orgAddress;
            this.barcodeTitle = configRecord.barcodeTitle;
        }
    }

    /**
     * 轉換成字串
     */
    @Override
    public String toString() {
        // Each label matches the mapping key ReportConfigFileLoader uses for the same field, e.g.
        // "\nOrganization-OrgTitle : OrgTitle" with the default title; unset fields print as
        // "null".
        String str = "[Configuration]";
        str += "\nImagesPath-Logo : " + this.logoPathFile;
        str += "\nImagesPath-Banner : " + this.bannerPathFile;
        str += "\nOrganization-OrgTitle : " + this.orgTitle;
        str += "\nOrganization-OrgAddress : " + this.orgAddress;
        str += "\nBarcode-BarcodeTitle : " + this.barcodeTitle;
        return str;
    }
	

}
