/*
 * Shows the template's fixed fields through a FixedFieldComposite that is rebuilt whenever the
 * record type changes, and copies values both ways between it and the TemplateEditorModel. On each
 * call, refreshFixField writes the model's 'f' fields into the composite by name. When the
 * composite loses focus, the model's fixed fields are replaced with the composite's non-empty
 * values. refresh and getHeight use the composite, which exists only after refreshFixField has
 * built it.
 */
package com.lm.catalogue.template.editor.view;

import com.lm.catalogue.template.common.ITemplateEditorView;
import com.lm.catalogue.template.common.data.TemplateDetailData;
import com.lm.catalogue.template.common.event.UpdateLayoutAdapter;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldComposite;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class TemplateEditorFixFieldView extends Composite implements
		ITemplateEditorView {
	private SearchRecField searchRecField = SearchRecField.getInstance();

	private TemplateEditorModel model;

	private FixedFieldComposite fixfieldComposite;

	/**
	 * Record type the composite was built for; it starts as ' ', so the first refreshFixField
	 * builds the composite unless the model's type is itself ' '.
	 */
	private char currentRecordType = ' ';

	public TemplateEditorFixFieldView(Composite parent,
			TemplateEditorModel model) {
		super(parent, SWT.NONE);

		this.model = model;

		createContents();

		addController();
	}

	private void createContents() {
		this.setLayout(new FormLayout());
		this.setBackground(Config.getTheme().getBgBase());
	}

	private void addController() {
	}

	public Composite getComposite() {
		return null;
	}

	/**
	 * refreshFixField runs first so the composite exists before mode 102 disables it or any other
	 * mode enables it.
	 */
	public void refresh() {
		refreshFixField();
		if(model.getMode() == 102){
			fixfieldComposite.setEnabled(false);
		}else{
			fixfieldComposite.setEnabled(true);
		}
	}

	public void refreshHead() {
	}

	public void refreshFixField() {
		// rebuild the fixed field composite whenever the record type changes
		if(currentRecordType != model.getTemplateRecordType()){
			currentRecordType = model.getTemplateRecordType();
			
			if (fixfieldComposite != null && !fixfieldComposite.isDisposed()) {
				fixfieldComposite.dispose();
			}
			fixfieldComposite = new FixedFieldComposite(this, SWT.NONE,
					model.getTemplateRecordType(), true);
			
			FormData fdFF = new FormData();
			fdFF.top = new FormAttachment(0, 0);
			// The bottom is fixed at the composite's table height, which is the same value
			// getHeight reports.
			fdFF.bottom = new FormAttachment(0, fixfieldComposite
					.getTableHeight());
			fdFF.left = new FormAttachment(0, 0);
			fdFF.right = new FormAttachment(100, 0);
			fixfieldComposite.setLayoutData(fdFF);

			fixfieldComposite.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					// Clearing first makes the model hold exactly the non-empty values now shown;
					// each fixed name is mapped to a field id for the current record type.
					model.clearFixField();

					for (int i = 0; i < fixfieldComposite.size(); i++) {
						if (fixfieldComposite.getFixedFieldValue(i) != null
								&& !fixfieldComposite.getFixedFieldValue(i)
										.equals("")) {
							model
									.addFixField(
											searchRecField
													.getFieldIdFromCandidateKey(model
															.getTemplateRecordType(),
															fixfieldComposite
																	.getFixedName(i)),
											fixfieldComposite
													.getFixedFieldValue(i));
						}
					}
				}
			});
			// In mode 100, a synthetic FocusOut runs the listener above at once, so the model
			// takes the new composite's initial values.
			if(model.getMode() == 100){
				fixfieldComposite.notifyListeners(SWT.FocusOut, new Event());
			}
			notifyUpdataParentLayout();		
		}
		
		// Runs on every call, not only after a rebuild: each model fixed field of type 'f' is
		// written into the composite under its record-field name.
		for (int i = 0; i < model.sizeOfFixField(); i++) {
			TemplateDetailData detail = model.getFixField(i);
			if (detail.getFieldType() == 'f') {
				fixfieldComposite.setFixedFieldValueByRFName(detail
						.getDefaultValue(), searchRecField.getRFName(detail
						.getFieldId()));
			}
		}
	}

	public void refresh008Field() {
	}

	public void refreshControlField() {
	}

	public void refreshMarcField() {
	}

	public void refreshNonMarcField() {
	}

	public int getHeight() {
		return fixfieldComposite.getTableHeight();
	}

	private List updateAdapters = new ArrayList();

	public void addUpdateParentLayout(UpdateLayoutAdapter e) {
		this.updateAdapters.add(e);
	}

	public void notifyUpdataParentLayout() {
		Iterator i = this.updateAdapters.iterator();

		while (i.hasNext()) {
			((UpdateLayoutAdapter) i.next()).update();
		}
	}

	public int showMessage(int type, List messages) {
		return 0;
	}
	
	public int showMessage(int type, String message) {
		return 0;
	}
}
