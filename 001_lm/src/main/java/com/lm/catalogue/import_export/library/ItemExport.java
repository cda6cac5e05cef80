/*
 * Implements the export interface for item records by passing ids, the chosen fields and the file
 * name to an ExportItem constructor. MARC and non-MARC requests make the same call, so both give
 * the same output. Each returns true once the constructor returns, and every one-line and ISO 2709
 * variant returns false.
 */
package com.lm.catalogue.import_export.library;

import com.lm.catalogue.import_export.item.ExportItem;

import java.util.List;
import java.util.Vector;

public class ItemExport extends Export{

    public ItemExport() {
    }
    
    public boolean exportNonMarc(String file, Vector ids, SelectedList fields){
        List f = fields.getFieldsList();
        new ExportItem(ids, f, file);
        return true;
    }

    public boolean exportMarc(String file, Vector ids, SelectedList fields){
        List f = fields.getFieldsList();
        new ExportItem(ids, f, file);
        return true;
    }


    public boolean exportMarc(String file, Vector ids){
        new ExportItem(ids, file);
        return true;
    }

    public boolean exportNonMarc(String file, Vector ids){
        new ExportItem(ids, file);
        return true;
    }
    
    
    /**
     * This takes two arguments, so it overloads rather than overrides the three-argument
     * exportISO2709fromZ3950 inherited from Export, which stays callable and writes records.
     */
    public boolean exportISO2709fromZ3950(String file, Vector ids){
        return false;
    }

    public boolean exportISO2709(String file, Vector ids,String charEncoding){
        return false;
    }

    public boolean exportISO2709(String file, Vector ids){
        return false;

    }
    
    public boolean exportNonMarcOne(String file, Vector ids){
        return false;
    }

    public boolean exportNonMarcOne(String file, Vector ids, SelectedList fields){
        return false;
    }


    public boolean exportMarcOne(String file, Vector ids){
        return false;

    }

    public boolean exportMarcOne(String file, Vector ids, SelectedList fields){
        return false;

    }

    /**
     * exportISO2709All
     *
     * @param text String
     * @param charEncoding String
     * @return boolean
     */
    public boolean exportISO2709All(String text, String charEncoding) {
        return false;
    }
}
