package com.lm.common.recordmetadata;

/**
 * This static class is for refresh data from Lib-Man database
 */
public class MetadataRefresher {

    private static MetadataData metaInstance;
    
    private static SearchRecField srfInstance;
    private static SearchRecMarcInd srmiInstance;
    private static SearchRecMarcSubfield srmsfInstance;
    private static SearchRecMarcTag srmtInstance;

    private MetadataRefresher() {
    }

    /**
     * This method should be called once when application starts. 
     * @return true means all Metadata initialized correctly.
     */
    public static boolean createMetadata() {
        // The instances are kept so refresh() reloads the same objects rather than fetching new
        // ones.
        metaInstance = MetadataData.getInstance();
        
        srfInstance = SearchRecField.getInstance();
        srmiInstance = SearchRecMarcInd.getInstance();
        srmsfInstance = SearchRecMarcSubfield.getInstance();
        srmtInstance = SearchRecMarcTag.getInstance();

        // The result reflects only the circulation item status load; the other loaders report
        // nothing here.
        return CircItemStatusAbility.initial();
    }

    /**
     * refresh full set of database
     * @return true means all Metadata refreshed correctly
     */
    public static boolean refresh() {
        // Before createMetadata() has run, refresh only creates.
        if (metaInstance == null) {
            return createMetadata();
        }
        metaInstance.refreshDataFromDB();

        srfInstance.refreshData();
        srmiInstance.refreshData();
        srmsfInstance.refreshData();
        srmtInstance.refreshData();

        // CircItemStatusAbility is static method
        return CircItemStatusAbility.refreshData();
    }
}
