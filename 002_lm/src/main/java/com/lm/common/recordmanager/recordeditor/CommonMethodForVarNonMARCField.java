package com.lm.common.recordmanager.recordeditor;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordeditor.commonui.AskEditDupRecordDialog;
import com.lm.common.recordmanager.recordeditor.detail.DetailView;
import com.lm.common.recordmanager.recordeditor.detail.VarNonMARCFieldDetailGroup;
import com.lm.common.recordmanager.recordeditor.template.VarNonMARCFieldTmplGroup;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.validator.LMValidator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CommonMethodForVarNonMARCField
{
	private IREView reView;
	private Table      table;
	private ResourceBundle messages;

	protected StyledText focusTextWidget;

	public void setREViewInstance(IREView reView)
	{
		this.reView = reView;
	}

	public void setTableInstance(Table table)
	{
		this.table = table;
	}

	public void setResourceBundleInstance(ResourceBundle messages)
	{
		this.messages = messages;
	}

	public void setFocutTextWidget(StyledText focusTextWidget)
	{
		this.focusTextWidget = focusTextWidget;
	}


	/**
	 * @param oldTextData : in case of invalid data we'll restore with this data
	 * @return false when the entered data is rejected
	 */
	
	public boolean checkDataAfterEnterData(int rowIndex, int column, String oldTextData)
	{
		
		TableItem tempItem = table.getItem(rowIndex);
		String rfName = tempItem.getText(0); 
		String data   = tempItem.getText(1);
		
		
		if(data.equals("")) return true;
		
		// I T E M
		if (reView.getFromScreenRecordType() == 'i')
		{
			// B A R C O D E
			if (rfName.equals("BARCODE"))
			{
				boolean notDup = false;
				if (reView.getFromScreenOperationMode() == 1 )  // M O D E = E D I T
				{
					notDup = LMValidator.isBarcodeNotDup(data, reView.getFromScreenRecordId());
				}
				else // M O D E = A D D
				{
					notDup = LMValidator.isBarcodeNotDup(data);
				}
				
				if(!notDup)
				{
					Messenger.error(reView.getShell(), messages.getString("Warning"), messages.getString("msgBoxDupBarcode"));
					return false;
				}
				else{
					// some item statuses forbid a barcode change, any other than 'a' only warns
					String itemStatus = reView.getFixedFieldComposite().getFixedFieldValue("ITEM_STATUS");
					if(itemStatus != null){
						char status = itemStatus.charAt(0);
						if(	status == 'o' ||
								status == 'm' || 
								status == 'l' ||
								status == 'r' ||
								status == 's'){
							Messenger.error(reView.getShell(), messages.getString("Error"), messages.getString("msgBoxCannotChangeBarcode"));
							table.getItem(rowIndex).setText(1, oldTextData);
							return false;
						}else if(status != 'a'){
							Messenger.warn(reView.getShell(), messages.getString("Warning"), messages.getString("msgBoxShouldnotChangeBarcode"));
						}
					}
				}	
			}
			// C A L L - N U M
			else if (rfName.equals("CALL_NUM"))
			{
				boolean notDup = false;
				if(reView.getFromScreenOperationMode() == 1 )   // M O D E = E D I T
					notDup = LMValidator.isCallNumberNotDup(data, reView.getFromScreenRecordId());
				else   // M O D E = A D D
					notDup = LMValidator.isCallNumberNotDup(data);
					
				if(!notDup){
					Messenger.error(reView.getShell(), messages.getString("Warning"), messages.getString("msgBoxDupCallNum"));
					return false;
				}
			}
		}
		// P A T R O N
		else if(reView.getFromScreenRecordType()=='p')
		{
			// B A R C O D E
			if (rfName.equals("BARCODE"))
			{
				boolean notDup = false;
				if (reView.getFromScreenOperationMode() == 1)  // M O D E = E D I T
					notDup = LMValidator.isPatronBarcodeNotDup(data, reView.getFromScreenRecordId());
				else  // M O D E = A D D
					notDup = LMValidator.isPatronBarcodeNotDup(data);
		
				if(!notDup)
				{
					Messenger.error(reView.getShell(), messages.getString("Warning"), messages.getString("msgBoxDupBarcode"));
					return false;
				}
			}
			// E M A I L
			else if (rfName.equals("EMAIL"))
			{
				if(!LMValidator.isEmailCorrect(data))
				{
					Messenger.error(reView.getShell(), messages.getString("Warning"), messages.getString("msgBoxEmailIncorrect"));
					return false;
				}
			}
			// F I R S T N A M E    or    L A S T N A M E
			else if (rfName.equals("FNAME") || rfName.equals("LNAME"))
			{
				int columnRFNameIndex = 0;
				int columnDataIndex   = 1;
				if(reView.getClass() == DetailView.class)
				{
					columnRFNameIndex = VarNonMARCFieldDetailGroup.COLUMN_RFNAME;
					columnDataIndex   = VarNonMARCFieldDetailGroup.COLUMN_DATA;
				}
				else
				{
					columnRFNameIndex = VarNonMARCFieldTmplGroup.COLUMN_RFNAME;
					columnDataIndex   = VarNonMARCFieldTmplGroup.COLUMN_DATA;
				}

				String name = "";
				String surname = "";
				if(rfName.equals("FNAME"))
					name = data;
				else
					surname = data;
				
				Table tb = reView.getFromScreenVarTable();
				for (int i = 0 ; i < tb.getItemCount(); i++)
				{
					if (rfName.equals("FNAME") && tb.getItem(i).getText(columnRFNameIndex).equals("LNAME"))
					{
						surname = tb.getItem(i).getText(columnDataIndex);
						break;
					}
					else if(rfName.equals("LNAME") && tb.getItem(i).getText(columnRFNameIndex).equals("FNAME"))
					{
						name = tb.getItem(i).getText(columnDataIndex);
						break;
					}
				}

				if(name.equals("") || surname.equals(""))
				{
					return true;
				}
				
				DbParam db = DbConfig.getInstance();
				ResultSet rs = null;
				String sql = 
					"SELECT P.PTNID " +
					"FROM "+Config.getSchema()+".PATRON P "+
					"WHERE P.FNAME = '"+name.replace("'", "''")+"' AND P.LNAME = '"+surname.replace("'", "''")+"'";
				
				int skipPtnId = reView.getFromScreenRecordId();
				if (skipPtnId != -1)
				{
					sql += " AND P.PTNID <> "+skipPtnId;
				}
				try
				{
					rs = db.retrieveResultSet(sql);
					ArrayList<Integer> dupArrayList = new ArrayList<Integer>();
					while(rs.next())
					{
						dupArrayList.add(new Integer(rs.getInt("PTNID")));
					}
					
					int[] dupIdList = new int[dupArrayList.size()];
					for (int i = 0; i < dupIdList.length ; i++)
					{
						dupIdList[i] = dupArrayList.get(i).intValue();
					}
					if(dupIdList.length > 0)
					{
			    		AskEditDupRecordDialog askDupDlg = new AskEditDupRecordDialog(reView.getShell());
			    		int[] ans = askDupDlg.open(3, reView.getLMRecordDataFromScreen(), dupIdList);
			    		
			    		if (ans[0] == -4) // Quit
			    		{
			    			reView.cancelAndCloseRecord();
			    			return false;
			    		}
						else
			    		if (ans[0] == -1) // Add New
			    		{
			    			focusTextWidget.dispose();
			    			return true;
			    		}
			    		else
			    		if (ans[0] == -2) // Copy From
			    		{
			    			reView.copyRecordValueToCurrentRecord(ans[1], reView.getLMRecordDataFromScreen());
			    			return true;
			    		}
			    		else  // Edit
			    		{
			    			reView.closeAndOpenEditSpecificRecord(ans[1], 'p');
			    			focusTextWidget.dispose();
							return false;
			    		}
					}
					else
						return true;
				}
				catch(SQLException e)
				{
					String msg = "SQLException on try get duplicate patron by FNAME and LNAME @CommonMethodForVarNonMARCField.checkDataAfterEnterData()";
					Logger.getLogger(this.getClass()).error(msg, e );
					Messenger.error(reView.getShell(), msg);
					return true;
				}
				finally
				{
					db.releaseStatement(rs);
				}
			}
		}

		return true;
	}


	/**
	 * add additional listener by name of field to Text(StyledText)
	 * and set background = non editable when is readonly field.
	 */
	
	public void addMoreTextListener(final StyledText text, int rowIndex, int columnIndex)
	{
		String rfName = table.getItem(rowIndex).getText(VarNonMARCFieldDetailGroup.COLUMN_RFNAME);
		
		// only for I T E M R E C O R D
		if(reView.getFromScreenRecordType() == 'i')
		{
			// B A R C O D E
			if (rfName.equals("BARCODE"))
			{
				// accept digits and control characters only
				text.addVerifyListener(
					new VerifyListener(){
						public void verifyText(VerifyEvent e) {
							String temp = e.text;
							for (int i = 0 ; i < temp.length() ; i++)
							{
								if(!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i)))
								{
									e.doit = false;
									break;
								}
							}
						}
					}
				);
			}
			else if (rfName.equals("CALL_NUM"))
			{
				ACommonAllGroupImplSuper.addRightClickForCallNumField(text, false);
			}
		}
		
		// Read only check
		RecFieldRecord[] rfRecords = SearchRecField.getInstance().getRecFieldRecordsForVariableField(reView.getFromScreenRecordType(), false);
		for(int i = 0 ; i < rfRecords.length ; i++)
		{
			if(rfRecords[i].getRFName().equals(rfName))
			{
				text.setEditable(false);
				text.setBackground(Config.getTheme().getBgRowNonSelectable());
			}
		}
	}


	/**
	 * add and set limited text size to Text(StyledText)
	 */
	
	public void addCheckInputLimitSize(StyledText text, int rowIndex, int columnIndex)
	{
		int textLimitSizeTemp = 32;
		
		TableItem item = table.getItem(rowIndex);
		String rfName = item.getText(0); 
		
		char recType = reView.getFromScreenRecordType();
		textLimitSizeTemp = SearchRecField.getInstance().getDataSize(recType, rfName);
		if(textLimitSizeTemp == -1) textLimitSizeTemp = 32;
		
		TextAndStyledTextOperator.setTextLimit(text, textLimitSizeTemp);
	}
	
}
