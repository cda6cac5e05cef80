package com.lm.circulation.maincirc.ui;

import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.common.config.LmConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * Base class for Main Circulation tab.
 * 
 */
public abstract class MainCircTab extends Composite {

	protected PatronSessionRecord patronSession;
	protected Table table = null;
	// bit mask of visible columns, taken from config entry 60 for this tab
	protected int columnVerify;

	protected static final int FROMRIGHT_COLUMN_10 = 0x0200;
	protected static final int FROMRIGHT_COLUMN_9 = 0x0100;
	protected static final int FROMRIGHT_COLUMN_8 = 0x0080;
	protected static final int FROMRIGHT_COLUMN_7 = 0x0040;
	protected static final int FROMRIGHT_COLUMN_6 = 0x0020;
	protected static final int FROMRIGHT_COLUMN_5 = 0x0010;
	protected static final int FROMRIGHT_COLUMN_4 = 0x0008;
	protected static final int FROMRIGHT_COLUMN_3 = 0x0004;
	protected static final int FROMRIGHT_COLUMN_2 = 0x0002;
	protected static final int FROMRIGHT_COLUMN_1 = 0x0001;

	/**
	 * Constructor of superclass of Main Circulation tabs.
	 * 
	 * @param parentTab
	 *            the tab where this composite will be placed.
	 * @param patronSession
	 *            Patron session that will be worked with this tab.
	 * @param tabIndex
	 *            index of this tab's entry in the column configuration.
	 */
	public MainCircTab(final CTabItem parentTab, final PatronSessionRecord patronSession, int tabIndex) {
		super(parentTab.getParent(), SWT.NONE);
		this.patronSession = patronSession;
		columnVerify = Integer.parseInt(LmConfig.getValue(60).split(",")[tabIndex]);
	}

	/**
	 * Responsible for full refresh = re query information from DB, update
	 * information to patronSession
	 */
	public abstract void refresh();

	/**
	 * close this tab, must do to necessary free resource
	 */
	public abstract void close();

	public PatronSessionRecord getPatronSession() {
		return patronSession;
	}

	public void addTableMenuDetectListener(Listener listener) {
		table.addListener(SWT.MenuDetect, listener);
	}

	public void addTableSelectionListener(SelectionListener sl) {
		table.addSelectionListener(sl);
	}

	public int getSelectedIndex() {
		return table.getSelectionIndex();
	}
	
	public int[] getSelectionIndices() {
		return table.getSelectionIndices();
	}
	
	/**
	 *  Return column size
	 * @param specifiedColumn
	 * @param preferredSize
	 * @return width of column
	 */
	protected int getColumnSize(int specifiedColumn, int preferredSize) {
		if ((columnVerify & specifiedColumn) == specifiedColumn) {
			return preferredSize;
		} else {
			return 0;
		}
	}
}
