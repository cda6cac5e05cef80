/*
 * Initialises configuration with 'a', then opens the export window even if initialisation threw.
 */
package com.lm.catalogue.import_export.holdings;

import com.lm.common.config.Config;

public class MainExportSerial {

	public MainExportSerial() {
	}

	public static void main(String[] args) {
		try {
			Config.initial('a');
		} catch (Exception e) {
			e.printStackTrace();
		}
		ExportApp dlg = new ExportApp();
		dlg.open();
	}

}
