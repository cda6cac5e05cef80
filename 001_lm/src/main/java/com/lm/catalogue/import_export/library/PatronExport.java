/*
 * Implements the export interface for patron records, supporting only non-MARC text. Ids, the
 * optional field list and the file name go to an ExportPatron constructor, and the method returns
 * true once it returns. Every MARC, one-line and ISO 2709 variant returns false without writing.
 */
package com.lm.catalogue.import_export.library;

import com.lm.catalogue.import_export.patron.ExportPatron;

import java.util.List;
import java.util.Vector;

public class PatronExport extends Export{

    public PatronExport() {   
    }
    public boolean exportNonMarc(String file, Vector ids, SelectedList fields){
        List f = fields.getFieldsList();
        new ExportPatron(ids, f, file);
        return true;
    }

    public boolean exportMarc(String file, Vector ids, SelectedList fields){
        return false;
    }

    public boolean exportMarc(String file, Vector ids){
        return false;
    }


    public boolean exportNonMarc(String file, Vector ids){
        new ExportPatron(ids, file);
        return true;
    }

    /**
     * Two arguments make this an overload; the inherited three-argument exportISO2709fromZ3950
     * remains available.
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
