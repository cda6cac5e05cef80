/*
 * Connects the circulation info view's search panel to record selection. When a search finishes,
 * the result set is shown in an item picker or a patron picker, chosen by the view's current
 * record type, and the id picked there reloads the view. The start of a search and any search
 * error are only logged.
 */
package com.lm.circulation.info.impl;

import com.lm.circulation.common.ui.ItemSelectionDialog;
import com.lm.circulation.info.ui.CirculationInfoComposite;
import com.lm.circulation.maincirc.impl.PatronSelectionDialog;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;

import java.sql.ResultSet;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class CirculationInfoEvent{
	
	public CirculationInfoEvent(final CirculationInfoComposite view){
		view.addSearchListener(new ISearchListener() {
			@Override
			public void searchBegin(IGeneralSearch generalSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
				Logger.getLogger(this.getClass()).info("EXPRESSION=>"+generalSearch.getSearchExpression());
			}

			@Override
			public void searchDone(IGeneralSearch generalSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH DONE");
				
				String id = null;
				
				ResultSet rs = generalSearch.getResultSet();
				// A record type other than 'i' or 'p' opens no dialog, so id stays null and
				// nothing is reloaded.
				if (view.getRecordType()=='i'){
					ItemSelectionDialog itemSelect = 
						new ItemSelectionDialog(view.getShell(), rs);
					id = itemSelect.open();
				}else if (view.getRecordType()=='p'){
					PatronSelectionDialog patronSelect = 
						new PatronSelectionDialog(view.getShell(), rs, 
								ResourceBundle.getBundle(
										"com.lm.circulation.maincirc.message.ResourceBundle",
										Config.getLocale()));
					id = patronSelect.open();
				}
				// The id is parsed with Integer.parseInt, so the reload needs a numeric string
				// from the dialog.
				if (id!=null){
					view.refresh(Integer.parseInt(id));
				}
				// The statement is released last because rs was handed to the dialog above.
				DbConfig.getInstance().releaseStatement(rs);
			}

			@Override
			public void searchError(IGeneralSearch generalSearch,
					String messageCode) {
				Logger.getLogger(this.getClass()).error(messageCode);
			}
		});
	}

}
