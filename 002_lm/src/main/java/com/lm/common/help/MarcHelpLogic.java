/*
 * Fills one of three help tables on HelpOnline with lookup rows for a code, using the type letter
 * to choose location, country or language. Each branch first clears all three tables, then fetches
 * rows through DbHelpVerify. It adds one TableItem per row, with the code in column 0 and a
 * description in column 1, striped by row index. Any exception is printed and reported as a false
 * result.
 */
package com.lm.common.help;

import com.lm.common.config.Config;
import com.lm.common.recordmetadata.RecFieldCodeRecord;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;

public class MarcHelpLogic {

    /**
     * Stays null until setEnvironment runs; writeTable does not read it.
     */
    public static ResourceBundle messages;

	public static void setEnvironment() {        
        messages = ResourceBundle.getBundle("com.lm.common.help.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
    }	

	
	/**
	 * Type "l" fills the location table, "c" the country table, and any other value the language
	 * table; a null type throws inside the try and yields false.
	 */
	public static boolean writeTable(String type , String code ) {
		
		boolean isPassed = true;
		RecFieldCodeRecord myRecFieldCode[] = null;
		ArrayList dataDisplay = new ArrayList();

		try {
			if (type.equals("l")) {
				HelpOnline.tableLocation.removeAll();
				HelpOnline.tableCountry.removeAll();
				HelpOnline.tablelanguage.removeAll();				
				// Rows come back by being appended to dataDisplay, not as a return value.
				DbHelpVerify.SelectLocation(code , dataDisplay);				
				HelpRecordDisplay record = new HelpRecordDisplay();
				for (int i = 0; i < dataDisplay.size(); i++) {
					record = (HelpRecordDisplay) dataDisplay.get(i);
					TableItem tableItem = new TableItem(HelpOnline.tableLocation, SWT.NONE);
					tableItem.setText(0, record.getLocId());
					tableItem.setText(1, record.getLocName());
					tableItem.setBackground(Config.getTheme().getBgRowStrip(i));
				}				
				dataDisplay.size();
			} else if(type.equals("c")){
				HelpOnline.tableLocation.removeAll();
				HelpOnline.tableCountry.removeAll();
				HelpOnline.tablelanguage.removeAll();				
				myRecFieldCode = DbHelpVerify.selectCountry(code);				
			
				// Rows are read only up to the first null entry, so an array of length 5 holding
				// entries at 0 to 2 gives three table rows.
				for (int i = 0; i < myRecFieldCode.length; i++) {
					if( myRecFieldCode[i] != null ){
					   TableItem tableItem = new TableItem(HelpOnline.tableCountry, SWT.NONE);
					   tableItem.setText(0, myRecFieldCode[i].getCode());   
		               String tempDesc = myRecFieldCode[i].getEngDesc();
		                   // A configured language of "th", in any case, swaps in the Thai
		                   // description.
		                   if (Config.getLanguage().equalsIgnoreCase("th")) {
		                       tempDesc = myRecFieldCode[i].getThaiDesc();
		                   }
		                   tableItem.setText(1, tempDesc );
		               tableItem.setBackground(Config.getTheme().getBgRowStrip(i));
					}
					else break;
				}	
				if ( myRecFieldCode.length != 0 ){
				}
			}else{
				HelpOnline.tableLocation.removeAll();
				HelpOnline.tableCountry.removeAll();
				HelpOnline.tablelanguage.removeAll();				
				myRecFieldCode =  DbHelpVerify.selectLanguage(code);				
				for (int i = 0; i < myRecFieldCode.length; i++) {
					if(myRecFieldCode[i]!=null){
			             TableItem tableItem = new TableItem(HelpOnline.tablelanguage, SWT.NONE);
			             tableItem.setText(0, myRecFieldCode[i].getCode());
			             String tempDesc = myRecFieldCode[i].getEngDesc();
			             if (Config.getLanguage().equalsIgnoreCase("th")) {
			                 tempDesc = myRecFieldCode[i].getThaiDesc();
		             }
			             tableItem.setText(1, tempDesc);
			             tableItem.setBackground(Config.getTheme().getBgRowStrip(i));			             
					}
					else break;
				}		
				if ( myRecFieldCode.length != 0 ){
				}
			}		
		} catch(Exception e){
			// Rows added before the failure stay in the table.
			e.printStackTrace();
			isPassed = false;
		}		
		return isPassed;
	}		
}
