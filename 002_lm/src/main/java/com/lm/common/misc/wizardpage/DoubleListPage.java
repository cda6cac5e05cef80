/*
 * Lets the user pick two different codes from one shared list. The left list shows every code, and
 * the right list, rebuilt on each left selection, shows every code except the one chosen on the
 * left. Each list item is labelled "code - description", and that label is the setData key under
 * which the code itself is stored, which getStringCode reads back. getNextPage blocks moving on
 * until both lists have a selection, except on the first call after construction or after a Back
 * step.
 */
package com.lm.common.misc.wizardpage;

import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Wizard page for selecting two different codes from two linked lists
 */

public class DoubleListPage extends WizardPage {
	protected List firstList;
	protected List secondList;

	/**
	 * These are copies of the caller's lists. Descriptions are read at the same index as codes, so
	 * firstDescriptions must be at least as long as firstCodes.
	 */
	protected ArrayList<String> firstCodes;
	protected ArrayList<String> firstDescriptions;

	/**
	 * Codes to preselect when the controls are built; null or an unknown code selects nothing.
	 */
	protected String firstSelected;
	protected String secondSelected;

	protected String firstLabelText;
	protected String secondLabelText;

	/**
	 * Lets the first getNextPage call through without checking, and is reset to true whenever
	 * getPreviousPage is called.
	 */
	protected boolean firstVisit = true;

	public DoubleListPage(String pagename, String title, String description, String firstLabelText,
			String secondLabelText, ArrayList<String> firstCodes, ArrayList<String> firstDescriptions, String firstSelected,
			String secondSelected) {
		super(pagename, title, null);
		setDescription(description);

		this.firstSelected = firstSelected;
		this.secondSelected = secondSelected;

		this.firstLabelText = firstLabelText;
		this.secondLabelText = secondLabelText;

		if (firstCodes != null)
			this.firstCodes = new ArrayList<String>(firstCodes);
		else
			this.firstCodes = new ArrayList<String>();

		if (firstDescriptions != null)
			this.firstDescriptions = new ArrayList<String>(firstDescriptions);
		else
			this.firstDescriptions = new ArrayList<String>();
	}

	public IWizardPage getNextPage() {
		if (!firstVisit) {
			// Both lists need a selection; otherwise an error is shown and returning null keeps
			// the wizard on this page.
			if (firstList.getSelectionCount() > 0 && secondList.getSelectionCount() > 0)
				return super.getNextPage();
			else {
				Messenger.error(getShell(), CommonMessage.getString("Text.pleasecheck2"));
				return null;
			}
		} else {
			firstVisit = false;
			return super.getNextPage();
		}
	}

	public IWizardPage getPreviousPage() {
		firstVisit = true;
		return super.getPreviousPage();
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FormLayout());

		/* first list */
		final Label firstLabel = new Label(container, SWT.CENTER | SWT.BORDER);
		FormData fd_firstLabel = new FormData();
		fd_firstLabel.top = new FormAttachment(0, 5);
		fd_firstLabel.left = new FormAttachment(0, 5);
		fd_firstLabel.bottom = new FormAttachment(0, 29);
		fd_firstLabel.right = new FormAttachment(50, -2);
		firstLabel.setLayoutData(fd_firstLabel);
		firstLabel.setText(firstLabelText);

		firstList = new List(container, SWT.V_SCROLL | SWT.BORDER);
		firstList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				secondList();
			}
		});
		FormData fd_firstList = new FormData();
		fd_firstList.top = new FormAttachment(firstLabel, 5, SWT.BOTTOM);
		fd_firstList.left = new FormAttachment(firstLabel, 0, SWT.LEFT);
		fd_firstList.bottom = new FormAttachment(100, -5);
		fd_firstList.right = new FormAttachment(firstLabel, 0, SWT.RIGHT);
		firstList.setLayoutData(fd_firstList);

		/* second list */
		final Label secondLabel = new Label(container, SWT.CENTER | SWT.BORDER);
		FormData fd_secondLabel = new FormData();
		fd_secondLabel.top = new FormAttachment(0, 5);
		fd_secondLabel.left = new FormAttachment(50, 3);
		fd_secondLabel.bottom = new FormAttachment(0, 29);
		fd_secondLabel.right = new FormAttachment(100, -5);
		secondLabel.setLayoutData(fd_secondLabel);
		secondLabel.setText(secondLabelText);

		secondList = new List(container, SWT.V_SCROLL | SWT.BORDER);
		FormData fd_secondList = new FormData();
		fd_secondList.top = new FormAttachment(secondLabel, 5, SWT.BOTTOM);
		fd_secondList.left = new FormAttachment(secondLabel, 0, SWT.LEFT);
		fd_secondList.bottom = new FormAttachment(100, -5);
		fd_secondList.right = new FormAttachment(secondLabel, 0, SWT.RIGHT);
		secondList.setLayoutData(fd_secondList);

		// populate data
		for (int i = 0; i < firstCodes.size(); i++) {
			String choice = firstCodes.get(i) + " - " + firstDescriptions.get(i);

			firstList.add(choice);
			firstList.setData(choice, firstCodes.get(i));
		}

		/* set initial condition */
		secondList.setVisible(false);

		// Preselection happens only when firstSelected is a known code; the right list is then
		// built and shown by secondList().
		int firstIndex = firstCodes.indexOf(firstSelected);
		if (firstIndex != -1) {
			firstList.select(firstIndex);
			secondList();

			// The right list omits the left choice, so later entries shift up one place. With
			// codes A, B, C, D, first B (index 1) and second D (index 3), the right list is A, C,
			// D and D sits at index 2. A second code equal to the first is ignored.
			int secondIndex = firstCodes.indexOf(secondSelected);
			if (secondIndex != -1 && secondIndex != firstIndex)
				secondList.select(secondIndex > firstIndex ? secondIndex - 1 : secondIndex);
		}

		setControl(container);
	}

	// fills the second list with every code except the one selected in the first list
	private void secondList() {
		// Rebuilding drops any earlier right-hand selection, so a new left choice always clears
		// it.
		secondList.removeAll();

		// populate data
		for (int i = 0; i < firstCodes.size(); i++) {
			String choice = firstCodes.get(i) + " - " + firstDescriptions.get(i);

			if (firstList.getSelectionIndex() != i) {
				secondList.add(choice);
				secondList.setData(choice, firstCodes.get(i));
			}
		}

		// The right list stays hidden while nothing is selected on the left.
		secondList.setVisible(firstList.getSelectionCount() == 1);
	}

	/**
	 * Returns the first character of the chosen code, or a space when there is none.
	 */
	public char getCharCode(int listNumber) {
		String code = getStringCode(listNumber);

		if (code != null && code.length() > 0)
			return code.charAt(0);
		else
			return ' ';
	}

	/**
	 * listNumber 1 reads the left list and any other value reads the right one. The right list is
	 * read only while the left has a selection, and null means no selection.
	 */
	public String getStringCode(int listNumber) {
		if (listNumber == 1) {
			if (firstList.getSelectionIndex() != -1) {
				String select = firstList.getSelection()[0];

				if (select != null)
					return firstList.getData(select).toString();
			}
		} else {
			if (firstList.getSelectionCount() == 0)
				return null;

			if (secondList.getSelectionIndex() != -1) {
				String select = secondList.getSelection()[0];

				if (select != null)
					return secondList.getData(select).toString();
			}
		}

		return null;
	}
}
