/*
 * Wraps an LMRecordViewerComposite created under the given parent and passes show and dispose
 * straight to it, so show returns false only when the composite declines the record.
 */
package com.lm.common.recordmanager.lmrecordviewer;

import com.lm.common.record.LMRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class LMRecordViewer {
    private LMRecordViewerComposite composite;
    
    public LMRecordViewer(Composite parent, int mode, char recordtype){
	composite = new LMRecordViewerComposite(parent, SWT.NONE, mode, recordtype);
    }
    
    public boolean show(LMRecord lmrecord){
    if(!composite.show(lmrecord)){
            return false;
    }
	return true;
    }
    
    public void dispose(){
    	composite.dispose();
    }
    
}
