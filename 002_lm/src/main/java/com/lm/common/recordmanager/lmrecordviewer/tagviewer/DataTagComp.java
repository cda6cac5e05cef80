/*
 * Shows a record's data fields as Tag, Ind1, Ind2 and Data rows and exports them as MarcTagDb
 * objects. convertDataFields filters the fields by a tag list and stores its isException flag in
 * isNormal. When that flag is true, the Data editors set up by prepareTextAfterCreate rewrite
 * subfield 8 of a 86x row as the editor closes, taking the next number from getNextSubfield8.
 * Indicator editors also offer a right-click menu of known indicator values.
 */
package com.lm.common.recordmanager.lmrecordviewer.tagviewer;

import com.lm.common.misc.view.tableeditor.TableEditorRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmetadata.RecMarcIndRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.marc4j.marc.DataField;

public class DataTagComp extends AMarcTagComp {

	private static final int COLUMN_SIZE = 4;

	public DataTagComp(Composite parent, int mode,char recordType) {
		super(parent, mode, COLUMN_SIZE, "", 63, recordType,MARC_DATA);
	}
	
	@Override
	protected String[] getColumnsName() {
		return new String[] { "Tag", "Ind1", "Ind2", "Data" };

	}

	@Override
	protected int[] getColumnsWidth() {
		return new int[] {  50,  	50, 	50, 	250 };
	}

	/**
	 * Set only by convertDataFields. It decides whether Data editors renumber subfield 8, so it
	 * stays false until that method has been called.
	 */
	private boolean isNormal = false;
	/**
	 * With a null tagList every field is kept. Otherwise a 86x tag is kept or dropped by its
	 * subfield 8 alone, whatever the list holds. With isException true, a 863 whose subfield 8 is
	 * 1.2 is kept and one with 1001.2 is dropped; with false it is the reverse.
	 * Arrays.binarySearch needs tagList sorted.
	 */
	public ArrayList<TableEditorRecord> convertDataFields(LMRecord record,String[] tagList,boolean isException) {
		List<DataField> dataFields = record.getMarcField().getRecord().getDataFields();
		ArrayList<TableEditorRecord> rows = new ArrayList<TableEditorRecord>();

		isNormal = isException;

		for (int i = 0; i < dataFields.size(); i++) {

			MarcTagDb mdb = new MarcTagDb(dataFields.get(i));

			// excluded tags are skipped; 86x tags are shown depending on
			// whether their subfield 8 is below 1001 or not
			if(tagList!= null && ((isException && Arrays.binarySearch(tagList,mdb.getTag())>=0) || (!isException && Arrays.binarySearch(tagList,mdb.getTag())<0)  || (mdb.getTag().indexOf("86")==0)))
			{
				if(mdb.getTag().indexOf("86")!=0)continue;
				// A subfield 8 that is missing or not a number counts as below 1001, as the
				// editor then numbers it anew.
				boolean autoZone = (mdb.getData("8").matches("\\d+(\\.\\d+)?") && Double.parseDouble(mdb.getData("8"))>=1001 )? true:false;
				if(isException ? autoZone:!autoZone)continue;
			}
			TableEditorRecord row= new TableEditorRecord(COLUMN_SIZE);
			row.setValue(0, mdb.getTag());
			row.setValue(1, String.valueOf(mdb.getInd1()));
			row.setValue(2, String.valueOf(mdb.getInd2()));
			row.setValue(3, mdb.getDataWithSubfield());
			rows.add(row);
		}
		return rows;
	}

	public ArrayList<MarcTagDb> toDataFields() {
		return toMarcTagDbList();
	}

	@Override
	protected boolean editable(int column, String firstColumn) {
		// Ind1, Ind2 and Data are editable, except that no cell of a 853-855 row is, and the tag
		// column is not editable in any row.
		if(column>=1 && column<COLUMN_SIZE && !firstColumn.matches("85[3-5]"))return true;
		return false;
	}

	@Override
	protected void prepareTextAfterCreate(final Text text,final int atCol,final int atRow,final TableItem infoAtRow) {
		// custom menu
		text.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				// Only the indicator columns get the menu. Its entries are the indicator values
				// for this row's tag, with the column as position, looked up with record type 'h'.
				// Choosing one puts its code in the text box.
				if(atCol == 1 || atCol == 2)
				{
					Menu menu = new Menu(text.getShell(), SWT.POP_UP);

					RecMarcIndRecord[] ind = searchMarcInd.getRecMarcIndRecords('h', infoAtRow.getText(0), String.valueOf(atCol).charAt(0));

					for (int i = 0; i < ind.length; i++)
					{
						final String indCode = String.valueOf(ind[i].getValue());

						final MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText(indCode+" - "+ind[i].getDefaultDesc());
						item.setData(String.valueOf(ind[i].getValue()));

						item.addSelectionListener(new SelectionAdapter()
						{
							public void widgetSelected(SelectionEvent e)
							{
								text.setText(indCode);
							}
						});
					}
					menu.setLocation(e.x, e.y);
					menu.setVisible(true);
				}
				return;
			}
		});

		if (isNormal && atCol==3) {

			// When the Data editor is disposed, the row's stored Data is checked. For a 86x tag,
			// subfield 8 is moved to the front and renumbered, unless it already has the form
			// link.seq with a value below 1001.
			text.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent event) {

					TableItem item = table.getItem(atRow);
					String tag = item.getText(0);

					if(tag.indexOf("86")!=0)return;

					String data = item.getText(3);
					int indexOf8 = data.indexOf("|8");
					if(indexOf8>-1)
					{
						int endSubfield8 = data.indexOf("|",indexOf8+1);
						if(endSubfield8 == -1)endSubfield8 = data.length();
						// Only the text up to the next | counts as subfield 8, and dataWithout8 is
						// the rest with that subfield cut out.
						String subfield8 = data.substring(indexOf8+2,endSubfield8);
						String dataWithout8 = data.substring(0,indexOf8) + data.substring(endSubfield8);

						if(subfield8.matches("\\d+\\.\\d+"))
						{
							// subfield8 values below 1001 are kept as is
							if(Double.parseDouble(subfield8) >= 1001)
							{
								// The link before the dot is kept and only the sequence is raised.
								// With 1001.2 here and 1001.4 in another 863 row, the data becomes
								// |81001.5 followed by the rest.
								data = "|8"+getNextSubfield8(tag,subfield8.substring(0,subfield8.indexOf(".")),atRow)+dataWithout8;
							}
						}else{
							// A subfield 8 without the link.seq form, such as 5, gets a fresh
							// value based on the largest link among rows with the same tag.
							data = "|8"+getNextSubfield8(tag,null,atRow)+dataWithout8;
						}
						item.setText(3, data);
					}else{
						data = "|8"+getNextSubfield8(tag,null,atRow)+data;
						item.setText(3, data);
					}
				}
			});
		}
	}

	/**
	 * skipRow is excluded so the edited row does not count itself. With a numeric linkStr this
	 * returns linkStr "." (highest sequence + 1). Otherwise it raises the sequence of the largest
	 * subfield 8 among same-tag rows (at least 1.0), for example 1001.2 gives "1001.3", 1.9 and
	 * 1.10 give "1.11" and no rows gives "1.1". A non-numeric subfield 8 in another row makes
	 * parseDouble throw.
	 */
	private String getNextSubfield8(String tag,String linkStr,int skipRow){
		// seq and max hold the best link and its sequence found so far. Because max starts at 1.0,
		// the result stays on link 1 when no row has a higher link.
		int seq=0;
		double max = 1.0;
		boolean maxFromAll = true;
		if(linkStr!=null && linkStr.matches("\\d+")){
			maxFromAll=false;
		}
		TableItem[] items = table.getItems();
		for (int i = 0 ; i< items.length;i++) {
			if(i==skipRow)continue;
			if(items[i].getText(0).equals(tag))
			{
				String data = items[i].getText(3);
				int indexOf8 = data.indexOf("|8");
				if(indexOf8>-1)
				{
					int endSubfield8 = data.indexOf("|",indexOf8+1);
					if(endSubfield8 == -1)endSubfield8 = data.length();
					String subfield8 = data.substring(indexOf8+2,endSubfield8);
					if(maxFromAll)
					{
						// Link and sequence compare as whole numbers, so 1.10 comes after 1.9.
						double link = Math.floor(Double.parseDouble(subfield8));
						int rowSeq = subfield8.indexOf(".")==-1 ? 0 : Integer.parseInt(subfield8.substring(subfield8.indexOf(".")+1));
						if(link>max || (link==max && rowSeq>seq)){
							max = link;
							seq = rowSeq;
						}
					}else{
						// Rows whose data holds |8 followed by this link and a dot are counted.
						// For link 1001, a row with |81001.4 raises seq to 4.
						if(data.indexOf("|8"+linkStr+".")!=-1){
							seq=Math.max(seq, Integer.parseInt(subfield8.substring(subfield8.indexOf(".")+1)));
						}
					}
				}
			}
		}
	
		// String.valueOf of a whole double keeps a .0, so 1001.0 with seq 2 becomes 1001.3.
		String maxStr = String.valueOf(max);
		if(maxFromAll)
		{
			int dotIndex = maxStr.indexOf(".");
			if(dotIndex!=-1)
			{
				// The whole part is kept and the highest sequence of that link is incremented.
				maxStr= maxStr.substring(0,dotIndex+1)+(seq+1);
			}else{
				maxStr= maxStr + ".1";
			}
		}else{
			maxStr = linkStr +"."+String.valueOf(seq+1);
		}
	
		return maxStr;
	}
}
