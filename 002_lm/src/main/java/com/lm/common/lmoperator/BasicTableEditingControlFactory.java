package com.lm.common.lmoperator;

import com.lm.common.misc.view.FilterText;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Basic editing control factory for creating FilterText, Text, and Combo controls during cell editing process.
 */
public class BasicTableEditingControlFactory {

	
	/**
	 * creates a <code>FilterText</code> object for table cell editing control.
	 * @param table the table
	 * @param style the style
	 * @param row the row
	 * @param column the column
	 * @return a <code>FilterText</code> object for editing control.
	 */
	public FilterText createFilterText(Table table, int style, int row, int column) {
		// row and column are ignored here. They let an overriding factory choose a control per
		// cell.
		return new FilterText(table, style);
	}
	
	/**
	 * creates a <code>Text</code> object for table cell editing control.
	 * @param table the table
	 * @param style the style
	 * @param row the row
	 * @param column the column
	 * @return a <code>Text</code> object for editing control.
	 */
	public Text createText(Table table, int style, int row, int column) {
		return new Text(table, style);
	}
	
	
	/**
	 * creates a <code>Combo</code> object for table cell editing control.
	 * @param table the table
	 * @param style the style
	 * @param row the row
	 * @param column the column
	 * @return always <code>null</code> in this basic factory.
	 */
	public Combo createCombo(Table table, int style, int row, int column) {
		// Callers must handle null, because this factory offers no combo editor.
		return null;
	}
	
	
	 
	
}
