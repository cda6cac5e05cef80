/*
 * Works the in-library use tab the way a barcode scanner would. The composite is built in a
 * throwaway shell, and its barcodeText field is reached by reflection. A barcode is typed and
 * Enter is fired, then the item's INTL_USE counter and its INLIBUSAGE rows are checked.
 */
package com.lm.circulation;

import static org.junit.Assert.assertEquals;

import com.lm.circulation.checkin.ui.InlibusageCheckinComposite;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

/** An item scanned in the in-library use tab is counted and its use logged. */
public class InLibraryUseTest {

	@BeforeClass
	public static void setUp() throws Exception {
		CirculationFixture.start();
		// Called alongside start() because this test builds a real SWT composite.
		CirculationFixture.guiSettings();
	}

	@Test
	public void aScannedItemIsCountedAsReadInTheLibrary() throws Exception {
		int item = CirculationFixture.item("Read in the library");
		String barcode = CirculationFixture.value("SELECT BARCODE FROM LMINST.ITEM WHERE ITEMID = ?", item);

		Shell shell = new Shell(Display.getDefault());
		try {
			InlibusageCheckinComposite tab = new InlibusageCheckinComposite(shell);
			// If barcodeText is renamed in InlibusageCheckinComposite, this lookup throws
			// NoSuchFieldException.
			Field field = InlibusageCheckinComposite.class.getDeclaredField("barcodeText");
			field.setAccessible(true);
			Text barcodeText = (Text) field.get(tab);
			// the scanner types the barcode and Enter (mode: in-library reading, the first)
			barcodeText.setText(barcode);
			// DefaultSelection is the event SWT sends for Enter in a Text, so this runs the tab's
			// scan handling at once.
			barcodeText.notifyListeners(SWT.DefaultSelection, null);
		} finally {
			// Disposed in finally so the shell is freed even when the scan throws; the database
			// asserts come after.
			shell.dispose();
		}
		assertEquals("1", CirculationFixture.value("SELECT INTL_USE FROM LMINST.ITEM WHERE ITEMID = ?", item));
		assertEquals("1", CirculationFixture.value("SELECT COUNT(*) FROM LMINST.INLIBUSAGE WHERE ITEMID = ?", item));
	}
}
