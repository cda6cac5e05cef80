/*
 * Shows the allowed codes of one record field as a two-column code and description table, and maps
 * the selected row back to its code record. Codes come from SearchRecField for the field's id.
 * Descriptions are Thai when the configured language is "th" and English otherwise. ITEM_STATUS
 * rows are filtered through CircItemStatusAbility, so the table may hold fewer rows than
 * recFieldCode.
 */
package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.common.config.Config;
import com.lm.common.recordmetadata.CircItemStatusAbility;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FixedFieldValueComposite extends Composite
{
	protected	RecFieldCodeRecord 	result;
	private 	RecFieldRecord 		recField;
	private		RecFieldCodeRecord[]	recFieldCode;
	public 		Table 				fixedFieldTable;
	/**
	 * code and description run parallel to recFieldCode, index for index.
	 */
	private		String[]			code;
	private		String[]			description;
	
	/**
	 * Create the composite
	 * @param parent
	 * @param myRecField
	 */
	public FixedFieldValueComposite(Composite parent, RecFieldRecord myRecField) 
	{
		super(parent,SWT.NONE);
		recField = myRecField;
		this.setLayout(new FillLayout());
		createContents();
	}

	protected void checkSubclass() 
	{
		// Disable check that prevents subclassing of SWT components
	}
	
	private void createContents() 
	{	
		fixedFieldTable = new Table(this,SWT.BORDER|SWT.FULL_SELECTION);
		fixedFieldTable.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		fixedFieldTable.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		fixedFieldTable.setLinesVisible(true);
		fixedFieldTable.setHeaderVisible(true);		
		
		TableColumn codeColumn = new TableColumn(fixedFieldTable,SWT.NONE);
		codeColumn.setWidth(60);
		codeColumn.setText("Code");
		
		TableColumn descColumn = new TableColumn(fixedFieldTable,SWT.NONE);
		descColumn.setWidth(165);
		descColumn.setText("Description");
		
		loadRecFieldCodeData();
	}
	
	/**
	 * Can be called again to refresh the list. Because of removeAll below, rows are replaced
	 * instead of piling up.
	 */
	public void loadRecFieldCodeData()
	{
		recFieldCode = SearchRecField.getInstance().getRecFieldCodeList(recField.getFieldId());
	 	code = new String[recFieldCode.length];
	 	description = new String[recFieldCode.length];
	 	
	 	for( int j=0; j<recFieldCode.length; j++ )
	 	{
	 		code[j]=recFieldCode[j].getCode();
	 		if(Config.getLanguage().equalsIgnoreCase("th"))
	 			description[j]=recFieldCode[j].getThaiDesc();
	 		else
	 			description[j]=recFieldCode[j].getEngDesc();
	 	}
		
	 	fixedFieldTable.removeAll();
		for( int i=0; i<recFieldCode.length; i++ )
		{
			// For ITEM_STATUS, a code is listed only when changeItemStatusTo accepts its first
			// character, while every other field lists all its codes.
			if( recField.getRFName().equals("ITEM_STATUS") ? CircItemStatusAbility.changeItemStatusTo(code[i].charAt(0)) : true )
			{
			TableItem item = new TableItem(fixedFieldTable,SWT.NONE);
			item.setText(0,code[i]);
			item.setText(1,description[i]);
			}
		}
	}
	
	public Table getFixedFieldTable()
	{
		return fixedFieldTable;
	}
	
	/**
	 * Needs a selected row, because getSelection()[0] fails when nothing is selected. Returns the
	 * first record whose code equals the row's code text, or null if none matches.
	 */
	public RecFieldCodeRecord getRecFieldCodeRecord()
	{
		RecFieldCodeRecord result = null;
		String selectedCode = fixedFieldTable.getSelection()[0].getText(0);
		
		for( int i=0; i<recFieldCode.length; i++ )
		{
			if( recFieldCode[i].getCode().equals(selectedCode) )
			{
				result = recFieldCode[i];
				break;
			}
		}
		
		return result;
	}	
}
