/*
 * Builds a virtual checkbox table like the loan windows' list and fills it from three item records
 * through TableOperator.addListenerSetData. It opens the table, ticks and selects the first row,
 * and pumps events so the rows are painted. It then sets the item count to 0 and back, and checks
 * that row 2 is filled again from its record.
 */
package com.lm.circulation;

import static org.junit.Assert.assertEquals;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The loan windows (renew, claim returned) redraw their list after each action by
 * setting the item count to 0 and back; a shown, ticked list must survive it (it crashed).
 */
public class LoanListRefreshTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
		CirculationFixture.guiSettings();
	}

	@Test
	public void aShownTickedLoanListIsRedrawn() throws Exception {
		ArrayList<ItemTitleRecord> loans = new ArrayList<ItemTitleRecord>();
		for (int i = 0; i < 3; i++) {
			loans.add(ModelDbConnector.retrieveItem(CirculationFixture.item("Listed " + i)));
		}
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			// as RenewalDialog builds it
			Table table = new Table(shell, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
			// Eight columns are made so that getText(1) below has a column to read.
			for (int i = 0; i < 8; i++) {
				new TableColumn(table, SWT.NONE).setWidth(60);
			}
			TableOperator.addListenerSetData(table, loans);
			// An SWT.VIRTUAL table shows no rows until its item count is set.
			table.setItemCount(loans.size());
			shell.setSize(500, 200);
			shell.open();
			table.getItem(0).setChecked(true);
			table.select(0);
			// Fifty rounds of draining events and sleeping 5 ms, about 250 ms, let the opened
			// table paint and request its rows before the reset.
			for (int i = 0; i < 50; i++) {
				while (display.readAndDispatch()) {
				}
				Thread.sleep(5);
			}
			table.setItemCount(0);
			table.setItemCount(loans.size());
			// After the reset, column 1 of the third row must again show that record's
			// getValue(0).
			assertEquals(loans.get(2).getValue(0), table.getItem(2).getText(1));
		} finally {
			shell.dispose();
		}
	}
}
