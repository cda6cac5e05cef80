/*
 * Holds the paths of the report template (.jrxml) files used by catalogue reports. Each is a
 * relative path beginning with ./, so where it points depends on the base directory the caller
 * resolves it against.
 */
package com.lm.catalogue.reporttemplate;

public class CatalogueReportCfg {

  public static final String GBL_UPD_RESULT_JRTMPL = "./reporttemplate/catalogue/GblUpdResult.jrxml";
  public static final String REC_BROWSE_SEARCHRESULT_JRTMPL = "./reporttemplate/catalogue/RecBrowseSearchResult.jrxml";
  public static final String TEMP_EDITOR_LIST_FORRE_JRTMPL = "./reporttemplate/catalogue/TempEditorListForRE.jrxml";
  /**
   * The three barcode types and the three spine barcode types each have their own file, so a new
   * type needs its own constant and template.
   */
  public static final String RB_BARCODE_TYPE1_JRTMPL = "./reporttemplate/catalogue/BarcodeType1.jrxml";
  public static final String RB_BARCODE_TYPE2_JRTMPL = "./reporttemplate/catalogue/BarcodeType2.jrxml";
  public static final String RB_BARCODE_TYPE3_JRTMPL = "./reporttemplate/catalogue/BarcodeType3.jrxml";
  public static final String RB_BARCODESPINE_TYPE1_JRTMPL = "./reporttemplate/catalogue/BarcodeSpineType1.jrxml";
  public static final String RB_BARCODESPINE_TYPE2_JRTMPL = "./reporttemplate/catalogue/BarcodeSpineType2.jrxml";
  public static final String RB_BARCODESPINE_TYPE3_JRTMPL = "./reporttemplate/catalogue/BarcodeSpineType3.jrxml";
  public static final String RB_SPINE_LABEL_JRTMPL = "./reporttemplate/catalogue/SpineLabel.jrxml";
  public static final String RB_BARCODE_TABLE_LIST_JRTMPL = "./reporttemplate/catalogue/BarcodeTableList.jrxml";
  /**
   * These spine label paths drop the RB_ prefix and _JRTMPL suffix used above, so search for them
   * by these exact names.
   */
  public static final String SPINE_LABEL_3 = "./reporttemplate/catalogue/SpineLabel3.jrxml";
  public static final String SPINE_LABEL_4 = "./reporttemplate/catalogue/SpineLabel4.jrxml";
  public static final String SPINE_LABEL_5 = "./reporttemplate/catalogue/SpineLabel5.jrxml";
  public static final String SPINE_LABEL_6 = "./reporttemplate/catalogue/SpineLabel6.jrxml";
  public static final String HEADING_CHANGE = "./reporttemplate/catalogue/HeadingChange.jrxml";
}
