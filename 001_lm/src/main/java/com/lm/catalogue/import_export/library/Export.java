package com.lm.catalogue.import_export.library;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.marc4j.MarcStreamWriter;
import org.marc4j.MarcWriter;
import org.marc4j.marc.Record;

/**
 * Base for the bibliographic, item and patron exports. Each method takes a target file path and a
 * Vector of record ids and reports success as a boolean. Subclasses return false for formats they
 * do not produce.
 */
public abstract class Export {
   

    public Export() {
    }
    /**
     *
     * @param file String
     * @param ids Vector
     * @return boolean
     */
    public abstract boolean exportNonMarc(String file, Vector ids);

    /**
     *
     * @param file String
     * @param ids Vector
     * @param fields SelectedList
     * @return boolean
     */
    public abstract boolean exportNonMarc(String file, Vector ids, SelectedList fields);


    /**
     *
     * @param file String
     * @param ids Vector
     * @return boolean
     */
    public abstract boolean exportNonMarcOne(String file, Vector ids);

    /**
     *
     * @param file String
     * @param ids Vector
     * @param fields SelectedList
     * @return boolean
     */
    public abstract boolean exportNonMarcOne(String file, Vector ids, SelectedList fields);

    /**
     *
     * @param file String
     * @param ids Vector
     * @return boolean
     */
    public abstract boolean exportMarc(String file, Vector ids);

    /**
     *
     * @param file String
     * @param ids Vector
     * @param fields SelectedList
     * @return boolean
     */
    public abstract boolean exportMarc(String file, Vector ids, SelectedList fields);

    /**
     *
     * @param file String
     * @param ids Vector
     * @return boolean
     */
    public abstract boolean exportMarcOne(String file, Vector ids);

    /**
     *
     * @param file String
     * @param ids Vector
     * @param fields SelectedList
     * @return boolean
     */
    public abstract boolean exportMarcOne(String file, Vector ids, SelectedList fields);

    /**
     *
     * @param file String
     * @param ids Vector
     * @return boolean
     */
    public abstract boolean exportISO2709(String file, Vector ids);

    /**
     *
     * @param file String
     * @param ids Vector
     * @param charEncode String
     * @return boolean
     */
    public abstract boolean exportISO2709(String file, Vector ids, String charEncode);

    /**
     *
     * @param file String
     * @param charEncode String
     * @return boolean
     */
    public abstract boolean exportISO2709All(String file, String charEncode);
    
    /**
     *
     * @param file String
     * @param marcList Vector
     * @param charEncode String
     * @return boolean
     */
    public boolean exportISO2709fromZ3950(String file, Vector marcList,
                                          String charEncode) {
        // Records are written unchanged, in list order. Every element must be a marc4j Record;
        // otherwise the ClassCastException ends the export with false. A partly written file stays
        // on disk.
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            MarcWriter writer = new MarcStreamWriter(fout, charEncode);
            for (int i = 0; i < marcList.size(); i++) {
                writer.write((Record) marcList.get(i));
            }
            writer.close();
            fout.close();
            return true;

        }
        catch (Exception ex) {
            Logger.getLogger(getClass()).debug(ex.toString());
            if (fout != null) {
                try {
                    fout.close();
                }
                catch (IOException closeEx) {
                    Logger.getLogger(getClass()).debug(closeEx.toString());
                }
            }
            return false;
        }

    }
}
