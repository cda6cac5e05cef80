/*
 * Base class for the MARC tag table editors. A subclass fixes the columns and passes MARC_CTRL or
 * MARC_DATA, which picks the tag pattern and warning used when a row is added and whether
 * indicator columns are read on export. Adding a row opens a small modal dialog at the mouse
 * cursor, and the dialog accepts a tag only when it matches the pattern and the tag lookup knows
 * it for the record type. A mouse-move listener keeps the table tooltip describing the cell under
 * the cursor, and toMarcTagDbList turns the rows back into MarcTagDb objects.
 */
package com.lm.common.recordmanager.lmrecordviewer.tagviewer;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.DialogSimple;
import com.lm.common.misc.RecordType;
import com.lm.common.misc.dialog.FadingMessenger;
import com.lm.common.misc.view.tableeditor.TableEditorComposite;
import com.lm.common.misc.view.tableeditor.TableEditorRecord;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmetadata.RecMarcIndRecord;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecMarcInd;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public abstract class AMarcTagComp extends TableEditorComposite {

	// marc record data
	protected static final SearchRecMarcTag searchMarcTag =SearchRecMarcTag.getInstance();
	protected static final SearchRecMarcInd searchMarcInd = SearchRecMarcInd.getInstance();
	/**
	 * Record type code passed to every tag and indicator lookup; set once by the constructor.
	 */
	protected char recordType = ' ';

	protected static final int MARC_CTRL = 0;
	protected static final int MARC_DATA = 1;
	/**
	 * Holds MARC_CTRL or MARC_DATA as given to the constructor, and is also the index into
	 * tagPatterns and tagWarnMessages, so only 0 and 1 are valid there.
	 */
	protected int marc_type = -1;

	/**
	 * Index 0 accepts only 001 to 009. Index 1 accepts a number from 10 upward with optional
	 * leading zeros, such as 010 or 245, and rejects 001 to 009.
	 */
	static final String[] tagPatterns = {"00[1-9]","0*[1-9][0-9]{1,2}"};
	static final String[] tagWarnMessages = {"Tag # should be 3-digits\nand between 001-009.","Tag 853-855 and 863-865 should be updated by system."};

	public AMarcTagComp(Composite parent, int mode, int columnCount, String title, int allowButtons, char recordType, int marc_type) {
		super(parent, mode, columnCount, title, allowButtons);
		this.recordType = recordType;
		this.marc_type = marc_type;
		// The listener reads the table's column count once when it is built, so the table must
		// already exist with its columns at this point.
		addMouseMoveListener();
	}

	@Override
	abstract protected String[] getColumnsName();

	@Override
	abstract protected int[] getColumnsWidth();

	@Override
	abstract protected boolean editable(int column, String firstColumn);

	@Override
	protected void prepareTextAfterCreate(Text text, int atCol, int atRow, TableItem infoAtRow) {
	}

	/**
	 * Asks for the tag of the new row and fills its first cells. Returning false means the row is
	 * not added, which happens on cancel or when a data tag 853-855 is entered.
	 */
	@Override
	protected boolean presetValues(final TableEditorRecord newRow) {
		super.presetValues(newRow);

		// Captured before the dialog opens, so the dialog and every warning are placed relative to
		// the mouse position at that moment.
		final Point cursorLocation = Display.getCurrent().getCursorLocation();

		final Shell parent = getShell();

		DialogSimple dlg = new DialogSimple(parent, SWT.APPLICATION_MODAL) {

			@Override
			protected void createExtend() {
				
				Composite com1 = new Composite(filledArea, SWT.NONE);
				com1.setLayout(new FormLayout());

				Label label = new Label(com1, SWT.NONE);
				FormData fd_label = new FormData();
				// The label and the text box meet at the horizontal centre: the label takes the 60
				// pixels to its left and the box the 60 pixels to its right.
				fd_label.top = new FormAttachment(50,-10);
				fd_label.bottom = new FormAttachment(50,12);
				fd_label.left = new FormAttachment(50,-60);
				fd_label.right = new FormAttachment(50,0);
				label.setLayoutData(fd_label);
				label.setText("Tag#");

				final Text text = new Text(com1, SWT.BORDER);
				FormData fd_text = new FormData();
				fd_text.top = new FormAttachment(50,-12);
				fd_text.bottom = new FormAttachment(50,12);
				fd_text.left = new FormAttachment(50,0);
				fd_text.right = new FormAttachment(50,60);
				text.setLayoutData(fd_text);
				// Input is capped at three characters, so a value such as 0245 can't be typed even
				// though the data pattern would match it.
				text.setTextLimit(3);
				text.setFocus();
				text.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						System.out.println(text.getText());
						if (e.keyCode == SWT.ESC) {
							shell.close();
						}else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
							// Enter does the same as OK. The tag must pass the pattern check and
							// then the lookup, and only then is result set and escape cleared
							// before the shell closes. Otherwise the dialog stays open and a
							// fading warning is shown.
							if(!warnThreeDigits(cursorLocation, text,tagPatterns[marc_type]))
							{
								if(verifyMarcTag(cursorLocation, text))
								{
									escape = false;
									result = text.getText();
									shell.close();										
								}
							}
						}						
					}
				});
				addOkSelect(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent event) {
						if(!warnThreeDigits(cursorLocation, text,tagPatterns[marc_type]))
						{
							if(verifyMarcTag(cursorLocation, text))
							{
								escape = false;
								result = text.getText();
								shell.close();										
							}
						}						
					}
				});
				addCancelSelect(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent event) {
						shell.close();
					}
				});
				shell.setLocation(cursorLocation);
				ConfigGui.setControlProperties(shell);	
			}

			// Returns true when the text fails the pattern, after showing the warning for this
			// marc_type, so callers go on only on false. In a control table 012 fails and 005
			// passes.
			final boolean warnThreeDigits(Point cursorLocation,Text text, String regex)
			{
				if (text.getText().matches(regex)){
					return false;
				}
				else {
					showFadingMessenger(text, tagWarnMessages[marc_type]);
					return true;
				}
			}

			// Returns true only when the tag lookup has a record for this tag and record type.
			// Otherwise it tells the user which record type lacks the tag.
			final boolean verifyMarcTag(Point cursorLocation, Text text)
			{	
				String tag = text.getText();
				RecMarcTagRecord marcTagRecord = searchMarcTag.getRecMarcTagRecord(recordType, tag);
				if (marcTagRecord != null) 
				{
					return true;
				}
				else 
				{
					showFadingMessenger(text, "Tag "+tag+" is not available for "+RecordType.getDescription(recordType));
					return false;
				}
			}
			
			private void showFadingMessenger(Text text, String message)
			{
				// The message shows for 2000 ms. Adding the text box position to the cursor
				// position, where the shell was placed, puts the message about 30 pixels below the
				// box.
				FadingMessenger msg = new FadingMessenger(shell, new String[] {message} , new int[]{2000},  cursorLocation.x+text.getLocation().x,  cursorLocation.y+text.getLocation().y+30 , -1, -1);
				msg.open();
			}

		};
		String result = dlg.open();

		// Cancel input-> don't add row
		if(result == null) return false;
		// preset new row
		else
		{
			// Data rows get both indicators preset to a single space. The 853-855 check is needed
			// here because the data tag pattern accepts those numbers.
			if (marc_type == MARC_DATA)
			{
				if(result.matches("85[3-5]"))
				{
					FadingMessenger msg = new FadingMessenger(getShell(), new String[] {"Tag 853-855 should be created and updated by system."} , new int[]{2500}, cursorLocation.x-200, cursorLocation.y+50,-1,-1);
					msg.open();
					return false;
				}
				newRow.setValue(0, result);
				newRow.setValue(1, " ");
				newRow.setValue(2, " ");
			}else{
				newRow.setValue(0, result);
			}
			return true;
		}
	}

	/**
	 * Keeps the table tooltip in step with the cell under the mouse. Positions outside the rows
	 * set an empty tooltip.
	 */
	protected void addMouseMoveListener() {
		table.addMouseMoveListener(new MouseMoveListener() {
			// Tells the four-column data table, where columns 1 and 2 are indicators, apart from
			// the two-column control table.
			private final int columnCount;
			{
				columnCount = table.getColumnCount();
			}
			@Override
			public void mouseMove(MouseEvent e) {
				// As used here, x is the column index and y the row index.
				Point p = TableOperator.getPosition(table, e);
				StringBuffer tipText=new StringBuffer();
				if(p.y>=0 && p.y<table.getItemCount()){
					TableItem item = table.getItem(p.y);
					String dataAtCurrentColumn = item.getText(p.x);
					if (p.x == 0/*Tag#*/) {
						// A description is looked up only for a three-digit tag, in Thai when the
						// configured language is th and in English otherwise.
						if(item.getText(0).matches("\\d{3}")){
							if(Config.getLanguage().equalsIgnoreCase("th")){
								tipText.append(searchMarcTag.getThaiDesc(recordType, item.getText(0)));
							}else{
								tipText.append(searchMarcTag.getEngDesc(recordType, item.getText(0)));
							}
						}else{
							tipText.append("Tag description is not found.");
						}
					} else if(columnCount == 4 && (p.x==1 || p.x==2)){
						// An indicator is one character, so an empty or longer cell reports no
						// indicator.
						if(dataAtCurrentColumn.length()==1)
						{
							// A blank indicator is looked up as '#', and the column number becomes
							// the position character. For example, a space in Ind2 of tag 245 is
							// looked up as position '2' with value '#'.
							char ind = item.getText(p.x).replaceFirst(" ", "#").charAt(0);
							char position = String.valueOf(p.x).charAt(0);// 1 or 2
							RecMarcIndRecord recMarcInd = searchMarcInd.getRecMarcIndRecord(recordType, item.getText(0), position, ind);

							if (recMarcInd != null) {
								tipText.append(ind+" - ");
								if(Config.getLanguage().equalsIgnoreCase("th")){
									tipText.append(searchMarcInd.getThaiDesc(recordType,item.getText(0),position,ind));
								}else{
									tipText.append(searchMarcInd.getEngDesc(recordType,item.getText(0),position,ind));
								}
							}else{
								tipText.append(ind+" is not available.");
							}
						}else{
							tipText.append("No indicator.");
						}
					}else if (p.x != -1 && p.x< columnCount) {
						System.out.println("dataAtCurrentColumn:"+dataAtCurrentColumn+" columnCount:"+columnCount+" Tag:"+item.getText(0));

						// Data without a leading subfield delimiter is shown as subfield a, so a
						// cell holding Title shows |aTitle.
						if(dataAtCurrentColumn.length()>0 && dataAtCurrentColumn.charAt(0)!='|')
						{
							// add rule for subfield is missing.
							tipText.append("|a");
						}
						tipText.append(dataAtCurrentColumn);
					}
				}
				table.setToolTipText(tipText.toString());
			}
		});
	}

	/**
	 * Each row becomes one MarcTagDb. The data comes from column 1 in control tables and column 3
	 * in data tables, and rows whose data is empty are left out.
	 */
	public ArrayList<MarcTagDb> toMarcTagDbList()
	{
		ArrayList<MarcTagDb> list = new ArrayList<MarcTagDb>();
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++)
		{
			TableItem item = items[i];
			String data= item.getText(1);
			if (marc_type == MARC_DATA)
			{
				data = item.getText(3);
			}
			if (data.length() != 0)
			{
				if (marc_type == MARC_CTRL)
				{
						// Control fields carry no indicators, so both are set to a space.
						list.add(new MarcTagDb(item.getText(0), ' ', ' ', data));					
				}else{					
					list.add(new MarcTagDb(item.getText(0), getIndicator(1, item), getIndicator(2, item), data));
				}
			}
		}
		return list;
	}

	/**
	 * Returns the first character of the indicator column, or a space when the cell is empty.
	 */
	protected char getIndicator(int indicatorNumber, TableItem item)
	{
		String text = item.getText(indicatorNumber);
		if (text.length() == 0) {
			return ' ';
		} else {
			return text.charAt(0);
		}
	}
}
