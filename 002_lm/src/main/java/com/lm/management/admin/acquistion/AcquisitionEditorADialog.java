/*
 * Modal form for one code record, saved to whichever table and id column the caller names, such as
 * ACQMETHOD with ACQMTHID. open keeps the record in filler and builds a four-field form of id,
 * English and Thai descriptions, and state. fillText and fillCombo fill those fields from filler,
 * showing only the id in add mode. saveClick accepts the form only with a non-empty English
 * description, builds a state 'l' record from fieldValue and writes it over filler, committing on
 * success.
 */
package com.lm.management.admin.acquistion;

import com.lm.common.config.Config;
import com.lm.common.dboperator.AcquistionOperator;
import com.lm.common.dboperator.bean.ACQStateRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.view.abstractlisteditor.ATableEditorDialog;
import com.lm.common.misc.view.abstractlisteditor.EditorFormRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AcquisitionEditorADialog extends ATableEditorDialog 
{
	// the record being edited
	private ACQStateRecord filler;
	
	// access to messages file
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.management.admin.acquistion.message.MessagesBundleAcquistion",
			new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * Passed unchanged to updateACQState, so one dialog class serves the method, payment type and
	 * reason tables.
	 */
	private String idColumnName;
	private String tableName;

	/**
	 * Create the dialog.
	 */
	public AcquisitionEditorADialog(final Shell parent, int style,String idColumnName,String tableName) 
	{
		super(parent, style);
		this.idColumnName=idColumnName;
		this.tableName=tableName;
	}

	@Override
	public Object open(boolean addMode, ITableFiller rec) 
	{
		filler = (ACQStateRecord) rec;
		int[] size = { 450, 350 };
		String title = "Acquistion Editor";
		open(addMode, size, title, prepareFormData(""));
		return result;
	}

	@Override
	protected boolean saveClick() 
	{
		ACQStateRecord newRecord=new ACQStateRecord();
		ACQStateRecord oldRecord=new ACQStateRecord();
		if(checkValue())
		{			
			oldRecord=filler;
			// Form values are keyed by the field names set in prepareFormData, so the id is read
			// under ACQMTHID whatever idColumnName is; non-numeric text makes Integer.valueOf
			// throw.
			newRecord.setAcqStateId(Integer.valueOf(fieldValue.get("ACQMTHID")));
			newRecord.setEn_desc(fieldValue.get("EN_DESC"));
			newRecord.setTh_desc(fieldValue.get("TH_DESC"));
			// Every saved record gets state 'l', which is the only state the list composites allow
			// to be deleted.
			newRecord.setState('l');
			
			 try 
	         {
	            AcquistionOperator.updateACQState(oldRecord,newRecord,idColumnName,tableName);
	            AcquistionOperator.commitOperation();
	            return true;
	         } 
	        
	         catch (SQLException e1)
	         {
	             e1.printStackTrace();
	             return false;
	         }
				
		}
		else return false;
		
	}

	private boolean checkValue() 
	{
		// Only the English description is required; an empty Thai description still passes.
		if(fieldValue.get("EN_DESC").length()<1)return false;		
		return true;
	}

	@Override
    protected void fillText(Text txt, EditorFormRecord rec) 
	{
		// The id is filled in both modes, so add mode shows the id of the record it was opened
		// with.
		if (rec.getFieldName().equals("ACQMTHID")) 
		{
			txt.setText(String.valueOf(filler.getAcqStateId()));
		} 
		else 
		{
			if (isAddMode) 
			{
				return;
			} 
			else 
			{
				if (rec.getFieldName().equals("EN_DESC")) 
				{
					txt.setText(String.valueOf(filler.getEn_desc()));
				} 
				else if (rec.getFieldName().equals("TH_DESC"))
				{
					txt.setText(String.valueOf(filler.getTh_desc()));

				}
				else if (rec.getFieldName().equals("STATE"))
				{
					txt.setText(String.valueOf(filler.getState()));

				}

				else 
				{
					txt.setText(rec.getFieldName());
				}
			}
		}
	}

	@Override
    protected void fillCombo(Combo cmb, EditorFormRecord rec) 
	{
		// Add mode offers only the 'l' label; edit mode lists 's' then 'l', so state 's' selects
		// index 0 and any other state, e.g. 'e', selects the 'l' label.
		if (rec.getFieldName().equals("STATE"))
		{
			if (isAddMode)
			{
				cmb.add(messages.getString("state.l"));
				cmb.select(0);
			} 
			else
			{
				cmb.add(messages.getString("state.s"));
				cmb.add(messages.getString("state.l"));
				if(filler.getState()=='s')
					cmb.select(0);
				else cmb.select(1);
			}
		}
	}

	
	@Override
   protected ArrayList<EditorFormRecord> prepareFormData(final String side) 
	{
		ArrayList<EditorFormRecord> list = new ArrayList<EditorFormRecord>();
		boolean editable = false;
		// A record in state 's' gets read-only descriptions; id and state are never editable.
		if(filler.getState()!='s')editable=true;		
    	
		list.add(0,this.setRecord(messages.getString("Acqmthid"), "short_text", "ACQMTHID", false, -1));
		list.add(1,this.setRecord(messages.getString("En_Desc"), "multi_text", "EN_DESC", editable, -1));
		list.add(2,this.setRecord(messages.getString("Th_Desc"), "multi_text", "TH_DESC", editable, -1));
		list.add(3,this.setRecord(messages.getString("State"), "combo", "STATE", false, -1));
		return list;
	}
}
