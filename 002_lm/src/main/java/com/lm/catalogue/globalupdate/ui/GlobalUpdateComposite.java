/*
 * Hosts the global update screens: a top panel and four views (input records, commands, preview,
 * statistics) stacked in the same area beneath it, with show(int) making only the chosen one
 * visible. The general search widget is built inside the input view's top holder. Search
 * listeners, enabling and record type changes are passed on to the search and the views. Preview
 * and statistics are rebuilt only on certain view changes, guided by the essence's update-new
 * flag.
 */
package com.lm.catalogue.globalupdate.ui;

import com.lm.catalogue.globalupdate.IGlobalUpdate;
import com.lm.common.config.ConfigGui;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class GlobalUpdateComposite extends Composite {
	private InputRecordComposite inputView;

	private CommandRecordComposite commandView;

	private PreviewChangeComposite previewView;

	private StatisticalReportComposite statView;

	private GlobalUpdatePanel panel;

	private IGeneralSearch generalSearch;

	private IGlobalUpdate globalupdate;

	public GlobalUpdateComposite(Composite parent, IGlobalUpdate globalupdate) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		ConfigGui.setControlProperties(this);
		this.globalupdate = globalupdate;

		// The panel takes a fixed 34-pixel strip at the top; all four views attach to its bottom
		// and fill the rest, so they overlap and only visibility tells them apart.
		FormData formPanel = new FormData();
		formPanel.top = new FormAttachment(0, 5);
		formPanel.bottom = new FormAttachment(0, 39);
		formPanel.left = new FormAttachment(0, 5);
		formPanel.right = new FormAttachment(100, -5);
		panel = new GlobalUpdatePanel(this, globalupdate);
		panel.setLayoutData(formPanel);

		inputView = new InputRecordComposite(this, globalupdate);
		FormData formControl = new FormData();
		formControl.top = new FormAttachment(panel, 5, SWT.BOTTOM);
		formControl.bottom = new FormAttachment(100, -5);
		formControl.left = new FormAttachment(0, 5);
		formControl.right = new FormAttachment(100, -5);
		inputView.setLayoutData(formControl);

		// The search widget is created inside the input view's top holder and fills it completely.
		generalSearch = GeneralSearch.createGeneralSearch(inputView.getTopHolder(), SWT.NONE, "com/lm/catalogue/globalupdate/gen_config.xml");
		generalSearch.setResultMode("NORMAL");
		FormData form = new FormData();
		form.top = new FormAttachment(0, 0);
		form.bottom = new FormAttachment(100, 0);
		form.left = new FormAttachment(0, 0);
		form.right = new FormAttachment(100, 0);
		generalSearch.getGeneralSearchComposite().setLayoutData(form);

		commandView = new CommandRecordComposite(this, globalupdate);
		FormData formControl1 = new FormData();
		formControl1.top = new FormAttachment(panel, 5, SWT.BOTTOM);
		formControl1.bottom = new FormAttachment(100, -5);
		formControl1.left = new FormAttachment(0, 5);
		formControl1.right = new FormAttachment(100, -5);
		commandView.setLayoutData(formControl1);

		previewView = new PreviewChangeComposite(this, globalupdate);
		FormData formControl2 = new FormData();
		formControl2.top = new FormAttachment(panel, 5, SWT.BOTTOM);
		formControl2.bottom = new FormAttachment(100, -5);
		formControl2.left = new FormAttachment(0, 5);
		formControl2.right = new FormAttachment(100, -5);
		previewView.setLayoutData(formControl2);

		statView = new StatisticalReportComposite(this, globalupdate);
		FormData formControl3 = new FormData();
		formControl3.top = new FormAttachment(panel, 5, SWT.BOTTOM);
		formControl3.bottom = new FormAttachment(100, -5);
		formControl3.left = new FormAttachment(0, 5);
		formControl3.right = new FormAttachment(100, -5);
		statView.setLayoutData(formControl3);
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}

	public void show(int view) {

        /*
        * Update the input selection before switching between composites
        */
        if (inputView.isVisible()) inputView.updateInputSelection();

		// View numbers: 0 input, 1 commands, 2 preview, 3 statistics; any other number leaves
		// visibility unchanged.
		switch (view) {
		case 0:
			show(inputView);
			break;
		case 1:
			show(commandView);
			break;
		case 2:
			// Leaving the command view with changed commands rebuilds the preview and clears the
			// flag; the preview is not yet visible then, so the else branch below shows it. Coming
			// from the input or statistics view shows the preview without rebuilding it.
			if (commandView.isVisible() && globalupdate.getEssence().isUpdateNew()) {
				preview();
				globalupdate.getEssence().setUpdateNew(false);
			}
			if (previewView.isVisible()) {
				// refresh the preview when previewView is already active
				globalupdate.getEssence().setUpdateNew(true);
				preview();
			} else {
				show(previewView);
			}
			break;
		case 3:
			// Statistics are recomputed only when coming from the preview; from other views the
			// last report is shown as it was.
			if (previewView.isVisible()) {
				statistic();
			}
			show(statView);
			break;
		default:
			show((Composite) null);
		}
	}

	private void show(Composite composite) {
		// A null composite, from an unknown view number, leaves every view as it was; otherwise
		// exactly one of the four becomes visible.
		if (composite != null) {
			inputView.setVisible(composite.equals(inputView));
			commandView.setVisible(composite.equals(commandView));
			previewView.setVisible(composite.equals(previewView));
			statView.setVisible(composite.equals(statView));
		}
	}

	public void addGeneralSearchListenner(ISearchListener searchListener) {
		this.generalSearch.addSearchListener(searchListener);
	}

	public void enableSearch(boolean enabled) {
		this.generalSearch.getGeneralSearchComposite().setEnabled(enabled);
		this.inputView.getResultTable().setEnabled(enabled);
	}

	public void showSearchedResult() {
		this.inputView.setTable();
	}

	public void changeRecordType(char recordType) {
		// The input table is reset before the search and the command view get the new type; the
		// command view clears its commands only if the type differs from its current one.
		this.inputView.setTable();
		this.generalSearch.changeRecordType(recordType);
		this.commandView.changeRecordType(recordType);
	}

	private void preview() {
		this.previewView.initial();
	}

	private void statistic() {
		this.statView.initial();
	}
}
