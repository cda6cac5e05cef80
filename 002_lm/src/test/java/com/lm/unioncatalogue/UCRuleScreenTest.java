package com.lm.unioncatalogue;

import static org.junit.Assert.assertEquals;

import com.lm.catalogue.import_export.CatalogueFixture;
import com.lm.tools.Screens;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

/**
 * The union catalogue rules list (UC Rule tab) is loaded again while its rows are on screen, as
 * after Refresh or a closed rule window: the shown rows are emptied and filled anew.
 */
public class UCRuleScreenTest {

	@Test(timeout = 120000)
	public void theShownRulesAreLoadedAgain() throws Exception {
		CatalogueFixture.startGui();
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		new UCRuleComposite(shell);
		shell.setBounds(0, 0, 800, 500);
		shell.open();
		Table rules = Screens.all(shell, Table.class).get(0);
		Screens.waitFor(display, () -> rules.getItemCount() == 10 && !display.readAndDispatch());

		// a rule clicked, as before Edit
		display.setCursorLocation(rules.toDisplay(rules.getItem(0).getBounds(1).x + 5, rules.getItem(0).getBounds(1).y + 5));
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
			Event click = new Event();
			click.type = type;
			click.button = 1;
			display.post(click);
		}
		Screens.waitFor(display, () -> rules.getSelectionIndex() == 0 && !display.readAndDispatch());
		Screens.click(Screens.button(shell, "Refresh"));
		Screens.waitFor(display, () -> !display.readAndDispatch());
		assertEquals(10, rules.getItemCount());
		assertEquals("1", rules.getItem(0).getText(0));
		shell.dispose();
	}
}
