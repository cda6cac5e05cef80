/*
 * Builds the layout for an advanced-search criteria panel and adds no behaviour. A bordered,
 * full-row-select table with seven headed columns fills the panel except for an 85-pixel strip on
 * the right and a 33-pixel strip at the bottom. Six flat buttons, each 75 by 24 pixels, are
 * stacked down the right strip. A check box sits in the bottom-left corner, and an empty
 * fill-layout composite runs from the check box to the table's right edge. No listeners or rows
 * are added here, and the table editor gets no control. The fields are protected so that code in a
 * subclass or the same package can wire behaviour onto the widgets.
 */
package com.lm.common.generalsearch.impl.view;

import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AdvancedComposite extends Composite {
	//Column for Table Criteria Model Grid
	public static final int COLUMN_NUMBER = 0;	
	/**
	 * Each index matches the order in which the columns are created in initial(), so index 0 is
	 * the "#" column and index 6 is "Value2".
	 */
	public static final int COLUMN_OPERATOR = 1;
	public static final int COLUMN_RECORDTYPE = 2;
	public static final int COLUMN_FIELD = 3;
	public static final int COLUMN_CONDITION = 4;	
	public static final int COLUMN_VALUE1 = 5;
	public static final int COLUMN_VALUE2 = 6;

	protected Table criteriaTable;
	/**
	 * The editor is bound to criteriaTable, but no control is given to it in this class.
	 */
	protected TableEditor editor;

	protected TableColumn numberTableColumn;
	protected TableColumn operatorTableColumn;
	protected TableColumn typeTableColumn;
	protected TableColumn fieldTableColumn;
	protected TableColumn conditionTableColumn;
	protected TableColumn value1TableColumn;
	protected TableColumn value2TableColumn;
	protected Button copyButton;
	protected Button pasteButton;
	protected Button appendButton;
	protected Button insertButton;
	protected Button deleteButton;
	protected Button resetButton;
	/**
	 * The check box sits at the bottom left, and recordListComp fills the space to its right.
	 */
	protected Button limitByRecordListButton;
	protected Composite recordListComp;

	public AdvancedComposite(Composite comp, int style) {
		super(comp, style);
		initial();
	}
	
	private void initial() {
		// The background and font come from the shared theme. The table alone uses fixed system
		// colours.
		this.setBackground(Config.getTheme().getBgBase());
		this.setLayout(new FormLayout());
		this.setFont(Config.getTheme().getFontText());

		criteriaTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		criteriaTable.setFont(Config.getTheme().getFontText());
		// Display.getCurrent() returns null off the UI thread, so this constructor must run on the
		// SWT UI thread.
		criteriaTable.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		criteriaTable.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		criteriaTable.setHeaderVisible(true);
		criteriaTable.setLinesVisible(true);
		{
			FormData criteriaTableLData = new FormData();
			// The bottom offset of -33 leaves room for the check box row, which spans from 29 to 5
			// pixels above the bottom. The right offset of -85 leaves the button column from -80
			// to -5, with a 5-pixel gap on each side.
			criteriaTableLData.bottom = new FormAttachment(100, -33);
			criteriaTableLData.top = new FormAttachment(0, 0);
			criteriaTableLData.right = new FormAttachment(100, -85);
			criteriaTableLData.left = new FormAttachment(0, 0);
			criteriaTable.setLayoutData(criteriaTableLData);
		}
		{
			// The widths 31+68+90+83+100+100+100 add up to 572 pixels. A narrower panel scrolls
			// the table horizontally rather than shrinking the columns.
			numberTableColumn = new TableColumn(criteriaTable, SWT.NONE);
			numberTableColumn.setWidth(31);
			numberTableColumn.setText("#");
		}
		{
			operatorTableColumn = new TableColumn(criteriaTable,
					SWT.NONE);
			operatorTableColumn.setWidth(68);
			operatorTableColumn.setText("Operator");
		}
		{
			typeTableColumn = new TableColumn(criteriaTable, SWT.NONE);
			typeTableColumn.setWidth(90);
			typeTableColumn.setText("Type");
		}
		{
			fieldTableColumn = new TableColumn(criteriaTable, SWT.NONE);
			fieldTableColumn.setWidth(83);
			fieldTableColumn.setText("Field");
		}
		{
			conditionTableColumn = new TableColumn(criteriaTable, SWT.NONE);
			conditionTableColumn.setWidth(100);
			conditionTableColumn.setText("Condition");
		}
		{
			value1TableColumn = new TableColumn(criteriaTable, SWT.NONE);
			value1TableColumn.setWidth(100);
			value1TableColumn.setText("Value1");
		}
		{
			value2TableColumn = new TableColumn(criteriaTable, SWT.NONE);
			value2TableColumn.setWidth(100);
			value2TableColumn.setText("Value2");
		}
		
		editor = new TableEditor(criteriaTable);
		// With both grab flags set, any control later given to the editor is stretched to fill the
		// whole cell instead of its preferred size.
		editor.grabHorizontal = true;
		editor.grabVertical = true;

		{
			copyButton = new Button(this, SWT.FLAT);
			copyButton.setFont(Config.getTheme().getFontBold());
			copyButton.setBackground(Config.getTheme().getBgBase());
			FormData copyButtonLData = new FormData();
			// Only copyButton is pinned to the top, 10 pixels down. Each later button hangs 5
			// pixels below the previous one, giving y ranges 10–34, 39–63, 68–92, 97–121, 126–150
			// and 155–179. Reordering the buttons means changing the anchor of the one that
			// follows.
			copyButtonLData.left = new FormAttachment(100, -80);
			copyButtonLData.height = 24;
			copyButtonLData.right = new FormAttachment(100, -5);
			copyButtonLData.top = new FormAttachment(0, 10);
			copyButton.setLayoutData(copyButtonLData);
			// The '&' marks the next letter as the keyboard mnemonic, so Alt+C, Alt+P, Alt+E,
			// Alt+I, Alt+D and Alt+R act on these buttons.
			copyButton.setText("&Copy");
		}
		{
			pasteButton = new Button(this, SWT.FLAT);
			pasteButton.setFont(Config.getTheme().getFontBold());
			pasteButton.setBackground(Config.getTheme().getBgBase());
			FormData pasteButtonLData = new FormData();
			pasteButtonLData.height = 24;
			pasteButtonLData.top = new FormAttachment(copyButton, 5,
					SWT.BOTTOM);
			pasteButtonLData.right = new FormAttachment(100, -5);
			pasteButtonLData.left = new FormAttachment(100, -80);
			pasteButton.setLayoutData(pasteButtonLData);
			pasteButton.setText("&Paste");
		}
		{
			appendButton = new Button(this, SWT.FLAT);
			appendButton.setFont(Config.getTheme().getFontBold());
			appendButton.setBackground(Config.getTheme().getBgBase());
			FormData appendButtonLData = new FormData();
			appendButtonLData.height = 24;
			appendButtonLData.top = new FormAttachment(pasteButton, 5,
					SWT.BOTTOM);
			appendButtonLData.right = new FormAttachment(100, -5);
			appendButtonLData.left = new FormAttachment(100, -80);
			appendButton.setLayoutData(appendButtonLData);
			appendButton.setText("App&end");
		}
		{
			insertButton = new Button(this, SWT.FLAT);
			insertButton.setFont(Config.getTheme().getFontBold());
			insertButton.setBackground(Config.getTheme().getBgBase());
			FormData insertButtonLData = new FormData();
			insertButtonLData.height = 24;
			insertButtonLData.top = new FormAttachment(appendButton, 5,
					SWT.BOTTOM);
			insertButtonLData.right = new FormAttachment(100, -5);
			insertButtonLData.left = new FormAttachment(100, -80);
			insertButton.setLayoutData(insertButtonLData);
			insertButton.setText("&Insert");
		}
		{
			deleteButton = new Button(this, SWT.FLAT);
			deleteButton.setFont(Config.getTheme().getFontBold());
			deleteButton.setBackground(Config.getTheme().getBgBase());
			FormData deleteButtonLData = new FormData();
			deleteButtonLData.height = 24;
			deleteButtonLData.top = new FormAttachment(insertButton, 5,
					SWT.BOTTOM);
			deleteButtonLData.right = new FormAttachment(100, -5);
			deleteButtonLData.left = new FormAttachment(100, -80);
			deleteButton.setLayoutData(deleteButtonLData);
			deleteButton.setText("&Delete");
		}
		{
			resetButton = new Button(this, SWT.FLAT);
			resetButton.setFont(Config.getTheme().getFontBold());
			resetButton.setBackground(Config.getTheme().getBgBase());
			FormData resetButtonLData = new FormData();
			resetButtonLData.height = 24;
			resetButtonLData.left = new FormAttachment(100, -80);
			resetButtonLData.top = new FormAttachment(deleteButton, 5,
					SWT.BOTTOM);
			resetButtonLData.right = new FormAttachment(100, -5);
			resetButton.setLayoutData(resetButtonLData);
			resetButton.setText("&Reset");
		}
		{
			limitByRecordListButton = new Button(this, SWT.CHECK | SWT.LEFT);
			limitByRecordListButton.setBackground(Config.getTheme().getBgBase());
			limitByRecordListButton.setFont(Config.getTheme().getFontText());
			FormData limitByRecordListButtonLData = new FormData();
			limitByRecordListButtonLData.bottom = new FormAttachment(100, -5);
			// Attaching the top at 100,-29 and the bottom at 100,-5 makes the check box 24 pixels
			// tall. With no right attachment, its width comes from its text.
			limitByRecordListButtonLData.top = new FormAttachment(100, -29);
			limitByRecordListButtonLData.left = new FormAttachment(0, 5);
			limitByRecordListButton
					.setLayoutData(limitByRecordListButtonLData);
			limitByRecordListButton.setText("Limit by record list");
		}
		{
			recordListComp = new Composite(this, SWT.NONE);
			FillLayout recordListCompLlayout = new FillLayout();
			// A FillLayout makes whatever child is later added fill this composite. Several
			// children would split the space equally.
			recordListComp.setLayout(recordListCompLlayout);
			recordListComp.setBackground(Config.getTheme().getBgBase());
			recordListComp.setFont(Config.getTheme().getFontText());
			FormData recordListCompLData = new FormData();

			// The vertical edges are tied to the check box, so both stay on one row. The right
			// edge follows the table, so it also ends 85 pixels from the panel edge.
			recordListCompLData.bottom = new FormAttachment(
					limitByRecordListButton, 0, SWT.BOTTOM);
			recordListCompLData.right = new FormAttachment(criteriaTable, 0,
					SWT.RIGHT);
			recordListCompLData.top = new FormAttachment(
					limitByRecordListButton, 0, SWT.TOP);
			recordListCompLData.left = new FormAttachment(
					limitByRecordListButton, 0, SWT.RIGHT);
			recordListComp.setLayoutData(recordListCompLData);
		}
	}
}
