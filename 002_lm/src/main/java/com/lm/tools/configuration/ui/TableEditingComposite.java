package com.lm.tools.configuration.ui;

import com.lm.common.lmoperator.view.TableOperator;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The Class TableEditingComposite.
 */
public class TableEditingComposite extends Composite {
	/** The table. */
	private Table table;
	
	/** The list. */
	private List list;
	
	/**
	 * Render data into table. This change data in List of DataRow into Table so that the user can edit the
	 * value in table.
	 *
	 * @param parent 		Composite that use to display a table.
	 * @param list_ 		A List.
	 */
	public TableEditingComposite(Composite parent, List list_) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		this.list = list_;
		
		// With VIRTUAL, rows are filled on demand when SWT sends SetData for them. The listener
		// added at the end of the constructor handles that.
		table = new Table(this, SWT.VIRTUAL | SWT.BORDER);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tblColId = new TableColumn(table, SWT.NONE);
		// Width 0 hides the id column while keeping it as column 0 of each row.
		tblColId.setWidth(0);
		tblColId.setText("LmConfigId");
		
		TableColumn tblColEnglishDesc = new TableColumn(table, SWT.NONE);
		tblColEnglishDesc.setWidth(200);
		tblColEnglishDesc.setText("English description");
		
		TableColumn tblColThaiDesc = new TableColumn(table, SWT.NONE);
		tblColThaiDesc.setWidth(200);
		tblColThaiDesc.setText("Thai description");
		
		TableColumn tblColValue = new TableColumn(table, SWT.NONE);
		tblColValue.setWidth(150);
		tblColValue.setText("Value");
		
		TableOperator.addListenerSetData(table, list_);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Refresh.
	 */
	public void refresh() {
		// Dropping to 0 first discards every existing virtual item, so all rows are requested
		// again even when the size is unchanged. The list is held by reference, so edits to it
		// show up here.
		table.setItemCount(0);
		table.setItemCount(list.size());
	}
}
