package com.lm.common.recordmanager.recordeditor.template.impl;

import com.lm.common.recordmanager.recordeditor.ACommonAllGroupImplSuper;
import com.lm.common.recordmanager.recordeditor.IREView;

/**
 * 
 * The ATemplateGroupImplSuper class ABSTRACT class for Template for Bib
 * 
 */
public abstract class ATemplateGroupImplSuper extends ACommonAllGroupImplSuper {

    /**
     * Constructor of ATemplateGroupImplSuper
     * 
     * @param templateView
     */
    public ATemplateGroupImplSuper(IREView templateView) {
        // The view goes to the shared group base. setToViewMode below does nothing, so a template
        // group never switches itself into view mode.
        super(templateView);
        
    }

    /**
     * For Template set in not only View mode
     */
    public void setToViewMode() {
        //do nothing
    }

}
