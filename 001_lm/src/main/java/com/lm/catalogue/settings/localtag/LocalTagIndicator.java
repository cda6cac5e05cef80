package com.lm.catalogue.settings.localtag;

import com.lm.common.recordmetadata.RecMarcIndRecord;

/**
 * One indicator value of a local tag (a RECMARCIND row). It is a RecMarcIndRecord whose
 * setters are open, so the local tag screens can fill and edit it.
 */
public class LocalTagIndicator extends RecMarcIndRecord {

    public void setRecType(char recType) {
        super.setRecType(recType);
    }

    public void setTag(String tag) {
        super.setTag(tag);
    }

    public void setPosition(char position) {
        super.setPosition(position);
    }

    public void setValue(char value) {
        super.setValue(value);
    }

    public void setEngDesc(String engDesc) {
        super.setEngDesc(engDesc);
    }

    public void setThaiDesc(String thaiDesc) {
        super.setThaiDesc(thaiDesc);
    }
}
