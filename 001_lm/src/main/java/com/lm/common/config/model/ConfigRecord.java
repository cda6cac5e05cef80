/*
 * Holds the application settings as plain fields: locale and encoding, database connection
 * details, client branch and location, feature switches, theme name, build version and sound
 * options. Each getter and setter only reads or writes its field, with no validation. set copies
 * most fields from another record in one step, and toString renders a labelled multi-line summary.
 */
package com.lm.common.config.model;

/*****************************************************************************
 * ConfigRecord.java
 * 應用程式設定的資料儲存物件<BR>
 * 設定檔"./config/config"中的各項資料，<BR>
 * 皆可以由此物件取得，或者由此物件設定
 *****************************************************************************/
public class ConfigRecord {

    /** IETF 國家代碼 */
    private String country;

    /** IETF 語言代碼 */
    private String language;

    /** JVM 所使用的 character encoding */
    private String fileEncoding;
    
    /** 系統資料庫類型 */
    private String dbType;

    /** 系統資料庫 JDBC driver */
    private String dbDriver;

    /** 系統資料庫使用時要填入的帳號 */
    private String dbUser;

    /** 系統資料庫使用時要填入的密碼 */
    private String dbPassword;

    /** 系統資料庫 JDBC database URL */
    private String dbAccessName;

    /** 系統資料庫預設的 baseName (主要 table 存放的 schema) */
    private String dbMainSchemas;
    
    /** 系統資料庫 IP */
    private String dbIp;

    /** 用戶所在圖資分館 */
    private String clientBranch;
    
    /** 用戶所在圖資位置 */
    private String clientLocation;

    /** 系統是否使用權限控制 */
    private boolean useAuthority;

    /** 系統是否為除錯模式 */
    private boolean debug;
    
    /** 系統主題檔檔名 */
    private String themeName;
    
    /** 系統版本號碼 */
    private String buildVersion;
    
    /**播放音樂*/
    private boolean playsound;
    /**
     * Sound file names indexed by code; getSoundFile reads soundCode[code] directly, so it throws
     * NullPointerException before setSoundFile has run and ArrayIndexOutOfBoundsException for a
     * code outside 0 to length-1.
     */
    private String[] soundCode;
    
    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getFileEncoding() {
        return fileEncoding;
    }

    public String getDbType() {
        return dbType;
    }

    public String getDbDriver() {
        return dbDriver;
    }

    public String getDbUser() {
        return dbUser;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public String getDbAccessName() {
        return dbAccessName;
    }

    public String getDbMainSchemas() {
        return dbMainSchemas;
    }

    public String getDbIp() {
        return dbIp;
    }

    public String getClientBranch() {
        return clientBranch;
    }
    
    public String getClientLocation() {
        return clientLocation;
    }

    /**
     * Returns the playsound flag, which is false until setPlaySound is called.
     */
    public boolean getPlaySound() {
        return playsound;
    }
    
    /**
     * Example: after setSoundFile(new String[]{"a.wav", "b.wav"}), getSoundFile(1) returns
     * "b.wav".
     */
    public String getSoundFile(int code) {
        return soundCode[code];
    }
    
    /**
     * debug and useAuthority are false until their setters are called.
     */
    public boolean isDebug() {
        return debug;
    }

    public boolean isUseAuthority() {
        return useAuthority;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFileEncoding(String fileEncoding) {
        this.fileEncoding = fileEncoding;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public void setDbAccessName(String dbAccessName) {
        this.dbAccessName = dbAccessName;
    }

    public void setDbMainSchemas(String dbMainSchemas) {
        this.dbMainSchemas = dbMainSchemas;
    }

    public void setDbIp(String dbIp) {
        this.dbIp = dbIp;
    }
    
    public void setClientBranch(String clientBranch) {
        this.clientBranch = clientBranch;
    }
    
    public void setClientLocation(String clientLocation) {
        this.clientLocation = clientLocation;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    
    public void setPlaySound(boolean playsound) {
        this.playsound = playsound;
    }
    
    /**
     * The array reference is stored as given, so later changes to the caller's array show through
     * getSoundFile.
     */
    public void setSoundFile(String[] soundCode) {
        this.soundCode = soundCode;
    }
    
    public void setUseAuthority(boolean useAuthority) {
        this.useAuthority = useAuthority;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    /**
     * A null argument leaves this record unchanged. Otherwise every field is copied except
     * useAuthority, themeName, playsound and soundCode, which keep the values this record already
     * had.
     */
    public void set(ConfigRecord configRecord) {
        if (configRecord != null) {
            this.country = configRecord.country;
            this.language = configRecord.language;
            this.fileEncoding = configRecord.fileEncoding;
            this.dbType = configRecord.dbType;
            this.dbDriver = configRecord.dbDriver;
            this.dbUser = configRecord.dbUser;
            this.dbPassword = configRecord.dbPassword;
            this.dbAccessName = configRecord.dbAccessName;
            this.dbMainSchemas = configRecord.dbMainSchemas;
            this.dbIp = configRecord.dbIp;
            this.clientBranch = configRecord.clientBranch;
            this.clientLocation = configRecord.clientLocation;
            this.debug = configRecord.debug;
            this.buildVersion = configRecord.buildVersion;
        }
    }

    /**
     * 轉換成字串
     */
    @Override
    public String toString() {
        // The summary leaves out dbUser, dbPassword, themeName and the sound settings, and puts
        // branch and location on one line, e.g. "Client-Branch/Location : Main/2F"; unset strings
        // print as "null".
        String str = "[Configuration]";
        str += "\nEnvironment-Country : " + this.country;
        str += "\nEnvironment-Language : " + this.language;
        str += "\nEnvironment-file.encoding : " + this.fileEncoding;
        str += "\nDB-Database : " + this.dbType;
        str += "\nDB-Driver : " + this.dbDriver;
        str += "\nDB-Connection : " + this.dbAccessName;
        str += "\nDB-MainSchema : " + this.dbMainSchemas;
        str += "\nDB-IP : " + this.dbIp;
        str += "\nClient-Branch/Location : " + this.clientBranch + "/" + this.clientLocation;
        str += "\nApplication-UseAuthority : " + this.useAuthority;
        str += "\nApplication-DebugMode : " + this.debug;
        str += "\nApplication-BuildVersion : " + this.buildVersion;       
        return str;
    }

    /**
     * @return 系統版本號碼
     */
    public String getBuildVersion() {
        return buildVersion;
    }

    /**
     * @param buildVersion 設定系統版本號碼
     */
    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

}
