/*
 * Holds the chosen export column names and tag codes; BibExport treats a null or empty list as no
 * restriction.
 */
package com.lm.catalogue.import_export.library;

import java.util.List;

public class SelectedList {
    private List fields;
    private List tags;

    public void setFieldsList(List fields){
        this.fields = fields;
    }

    public void setTagsList(List tags){
        this.tags = tags;
    }

    public List getFieldsList(){
        return fields;
    }

    public List getTagsList(){
        return tags;
    }

}
