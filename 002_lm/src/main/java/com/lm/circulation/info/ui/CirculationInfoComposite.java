/*
 * Lays out the circulation info screen. A record-type combo and a general search panel sit across
 * the top, a CircNonmarcRecordComposite shows the record's fields down to half the height, and a
 * CircItemDetailComposite fills the rest. The chosen record type is pushed to the search and to
 * both child composites together, and refresh(recordId) makes both children load and redraw the
 * same record. Search results reach the outside through listeners added with addSearchListener.
 */
package com.lm.circulation.info.ui;

import com.lm.common.config.ConfigGui;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.RecordType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CirculationInfoComposite extends Composite {
	private CircItemDetailComposite circItemDetailComposite;
	private CircNonmarcRecordComposite nonMarcRecordComposite;

		private IGeneralSearch generalSearch;
		private Combo typeCombo;
		
		private char recordType;
		/**
		 * This is the percentage of the composite's height where the record table ends and the
		 * detail part begins.
		 */
		private int upperPartBottom = 50;
	/**
	 * Create the composite.
	 * @param parent
	 */
	public CirculationInfoComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		Label typeLabel = new Label(this, SWT.NONE);
		FormData formTypeLabel = new FormData();
		formTypeLabel.top = new FormAttachment(0, 12);
		formTypeLabel.bottom = new FormAttachment(0, 34);
		formTypeLabel.left = new FormAttachment(0, 5);
		formTypeLabel.right = new FormAttachment(0, 90);
		typeLabel.setLayoutData(formTypeLabel);
		typeLabel.setText(
				CommonMessage.getString("Text.recordtype"));
		
		typeCombo = new Combo(this, SWT.NONE);
		typeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The first character of the chosen text becomes the record type code. The record
				// table and the search handler act only on 'i' and 'p'.
				changeRecordType(typeCombo.getText().charAt(0));
			}
		});
		FormData formTypeCombo = new FormData();
		formTypeCombo.top = new FormAttachment(0, 10);
		formTypeCombo.bottom = new FormAttachment(0, 34);
		formTypeCombo.left = new FormAttachment(typeLabel, 5, SWT.RIGHT);
		formTypeCombo.right = new FormAttachment(typeLabel, 85, SWT.RIGHT);
		typeCombo.setLayoutData(formTypeCombo);
		// Index 0 is items and index 1 is patrons, and the constructor's select(0) relies on this
		// order for its default.
		typeCombo.add(RecordType.getDescriptionFull('i'));
		typeCombo.add(RecordType.getDescriptionFull('p'));
		
		//search
		Composite searchHolder = new Composite(this, SWT.NONE);
		FormData fd_searchHolder = new FormData();
		fd_searchHolder.left = new FormAttachment(typeCombo, 5, SWT.RIGHT);
		fd_searchHolder.right = new FormAttachment(100, -5);
		fd_searchHolder.top = new FormAttachment(0, 5);
		fd_searchHolder.bottom = new FormAttachment(0, 35);
		searchHolder.setLayoutData(fd_searchHolder);
		searchHolder.setLayout(new FormLayout());
		
		// Search behaviour is configured by the bundled gen_config.xml resource.
		generalSearch = GeneralSearch.createGeneralSearch(searchHolder, 
				SWT.NONE, "com/lm/circulation/info/gen_config.xml");
		generalSearch.setResultMode("NORMAL");
		FormData form = new FormData();
		form.top = new FormAttachment(0, 0);
		form.bottom = new FormAttachment(100, 0);
		form.left = new FormAttachment(0, 0);
		form.right = new FormAttachment(100, 0);

		generalSearch.getGeneralSearchComposite().setLayoutData(form);
		
		//item record
		nonMarcRecordComposite = new CircNonmarcRecordComposite(this);
		FormData fd_itemRecordComposite = new FormData();
		fd_itemRecordComposite.bottom = new FormAttachment(upperPartBottom, 0);
		fd_itemRecordComposite.right = new FormAttachment(100, -5);
		// The record table is attached below the search holder and ends at upperPartBottom
		// percent, so the detail part below gets the remaining height.
		fd_itemRecordComposite.top = new FormAttachment(searchHolder, 5, SWT.BOTTOM);
		fd_itemRecordComposite.left = new FormAttachment(0, 5);
		nonMarcRecordComposite.setLayoutData(fd_itemRecordComposite);
		nonMarcRecordComposite.setLayout(new FormLayout());
		
		//item circulation transactions
		circItemDetailComposite = new CircItemDetailComposite(this);
		FormData fd_itemCircTranComposite = new FormData();
		fd_itemCircTranComposite.bottom = new FormAttachment(100, -5);
		fd_itemCircTranComposite.right = new FormAttachment(100, -5);
		fd_itemCircTranComposite.top = new FormAttachment(nonMarcRecordComposite, 5, SWT.BOTTOM);
		fd_itemCircTranComposite.left = new FormAttachment(0, 5);
		circItemDetailComposite.setLayoutData(fd_itemCircTranComposite);
		circItemDetailComposite.setLayout(new FormLayout());
		ConfigGui.setControlProperties(this);
		// This runs last because changeRecordType calls into the search and both child composites,
		// which must already exist. It gives all parts the same starting type.
		typeCombo.select(0);
		this.changeRecordType(typeCombo.getText().charAt(0));
	}

	@Override
	public void dispose() {
		super.dispose();
	}	

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void addSearchListener(ISearchListener searchListener){
		generalSearch.addSearchListener(searchListener);
	}
	
	/**
	 * Keeps the search, the record table and the detail part on one type, so a later refresh
	 * queries the same kind of record that the search returned.
	 */
	private void changeRecordType(char recordType){
		this.recordType = recordType;
		generalSearch.changeRecordType(recordType);
		nonMarcRecordComposite.changeRecordType(recordType);
		circItemDetailComposite.changeRecordType(recordType);
		
	}
	
	/**
	 * For the record table, refresh only redraws what load fetched, so each child loads before it
	 * refreshes.
	 */
	public void refresh(int recordId){
		nonMarcRecordComposite.load(recordId);
		nonMarcRecordComposite.refresh();		
		circItemDetailComposite.load(recordId);
		circItemDetailComposite.refresh();
	}
	
	/**
	 * The search listener reads this to choose between the item and patron selection dialogs.
	 */
	public char getRecordType() {
		return recordType;
	}
}
