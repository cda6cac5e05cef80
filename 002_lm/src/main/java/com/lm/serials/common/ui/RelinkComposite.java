/*
 * Keeps a growing list of brief bibliographic panels. The constructor adds the panel for the given
 * bib id, each later add asks the user to pick a bib through a search dialog, and
 * getSelectedRecords loads a full record for each panel.
 */
package com.lm.serials.common.ui;

import com.lm.common.config.ConfigGui;
import com.lm.common.misc.dialog.search.SearchBibDialog;
import com.lm.common.misc.view.IncrementalComposite;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.ui.recordinfo.BibBriefComposite;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Relink Composite
 */
public class RelinkComposite extends IncrementalComposite{

	
	private int bibid;
	private boolean justOpened;
	private final int BIB_COMPOSITE_HEIGHT = 60;
	
	/**
	 * The constructor of RelinkComposite class
	 * @param parent
	 * @param style
	 * @param bibid
	 */
	public RelinkComposite(Composite parent, int style, int bibid){
		
		super(parent, style, true, true, "From bibliographic(s)");
		this.bibid = bibid;
		justOpened = true;
		
		doAdd();
	}

	@Override
	protected Composite prepareAdd() {
		
		int searchedBibid = -1;
		
		// The first call, made by doAdd in the constructor, uses the passed bib id without a
		// dialog; clearing the flag makes every later add open the search dialog.
		if(justOpened){
			searchedBibid = bibid;
			justOpened = false;
		}
		else{

			// Search an bib record
			SearchBibDialog searchDialog = new SearchBibDialog(getShell(), SWT.NONE);
			searchedBibid = searchDialog.open();
		}
		
		// -1 means no bib was chosen, and returning null adds no panel.
		if(searchedBibid != -1)
		{
			
			BibBriefComposite bbCom = new BibBriefComposite(container, SWT.BORDER,String.valueOf(searchedBibid)
					, getShell().getSize().x-50);
			ConfigGui.setControlProperties(bbCom);
			bbCom.setSize(10, BIB_COMPOSITE_HEIGHT);
			
			return bbCom;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Add all selected records
	 * @return
	 */
	public ArrayList<LMRecord> getSelectedRecords(){
		
		ArrayList<LMRecord> records = new ArrayList<LMRecord>();
		
		// Returns null as soon as any bib fails to load (loadRecord returns anything but 1), and
		// the records loaded so far are discarded.
		for(int i = 0; i < children.size(); i++)
		{
			BibBriefComposite bibCom = (BibBriefComposite)children.get(i);
			
			LMRecord record = LMRecordFactory.createLMRecord('b');
			record.setRecordId(Integer.parseInt(bibCom.getBibid()));
			if((RecordOperator.loadRecord(record)) != 1)
			{
				return null;
			}
			
			records.add(record);
		}
		
		return records;
	}

}
