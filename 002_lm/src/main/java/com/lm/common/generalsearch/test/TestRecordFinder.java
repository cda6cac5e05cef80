/*
 * Initialises Config and opens a RecordFinderDialog on a new shell, switching it to record type
 * 'i'. After the dialog closes, it prints the returned value, the selected row, the number of
 * record IDs and up to the first 20 IDs.
 */
package com.lm.common.generalsearch.test;

import com.lm.common.config.Config;
import com.lm.common.generalsearch.util.recordfinder.RecordFinderDialog;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class TestRecordFinder {
	
	public static String lmconfigFileName = "LMconfig.xml";
	
	public static void main(String[] args) {
		try {
			Config.Initial();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Shell shell = new Shell();
		RecordFinderDialog dlg = new RecordFinderDialog(shell, SWT.NONE, 'b', "com/lm/common/generalsearch/test/config.xml");
		dlg.setRecordType('i');
		int result = dlg.open();
		System.out.println("RESULT record id=" + result );
		int selectedNumber = dlg.getSelectedRowNumber();
		System.out.println("Row Number=" + selectedNumber);
		Vector allID = dlg.getAllRecordID();
		System.out.println("ALL LIST = "+allID.size());
		// The second bound caps the output at 20 lines even when the list is longer.
		for(int i=0; i< allID.size() && i < 20;i++) {
			System.out.println("ALL LIST #"+i+" : "+allID.get(i));
		}

	}

}
