package com.lm.common.recordmanager.recordeditor.marcmerge;

import com.lm.common.config.Config;
import com.lm.common.config.model.ThemeRecord;
import com.lm.common.lmoperator.text.MarcFieldOperator;
import com.lm.common.misc.dialog.SwapListDialog;
import com.lm.common.misc.model.DataFieldSwapInput;
import com.lm.common.misc.model.ISwapListInput;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.summary.message.SummaryMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;

public abstract class ARecordCombination {

	protected ResourceBundle messages = SummaryMessage.getInstance();
	
	protected ARecordCombination() {
	}
	
	/**
	 * Merge non marc field of 2 record & put merged value to record first.<br>
	 * non marc field that primary has value has priority than the secondary
	 * @param recordPrimary record that non marc field was merged value
	 * @param recordSecondary
	 */
	protected static void mergeNonMarcField(LMRecord recordPrimary, LMRecord recordSecondary) {
		// Only the primary's field names are walked, so a field present only in the secondary is
		// not copied. A primary value that is blank after trim takes the secondary's value: "  "
		// and "v.2" gives "v.2". getValue on the primary must not return null here.
		String[] fieldNamePri = recordPrimary.getVarNonMARCField().getAllVarNonMARCFieldName();
		String[] fieldNameSec = recordSecondary.getVarNonMARCField().getAllVarNonMARCFieldName();
		//fill primary non marc field first
		for (int i = 0; i < fieldNamePri.length; i++) {
			// Diagnostic output to standard out only; it does not affect the merge.
			System.out.println("[Pri][NonMARCField][" + fieldNamePri[i] + "]>" + recordPrimary.getVarNonMARCField().getValue(fieldNamePri[i]));
			if (recordPrimary.getVarNonMARCField().getValue(fieldNamePri[i]).trim().equals(""))
				recordPrimary.getVarNonMARCField().setValue(fieldNamePri[i], recordSecondary.getVarNonMARCField().getValue(fieldNamePri[i]));
		}
		for (int i = 0; i < fieldNameSec.length; i++)
			System.out.println("[Sec][NonMARCField][" + fieldNameSec[i] + "]>" + recordSecondary.getVarNonMARCField().getValue(fieldNameSec[i]));		
		for (int i = 0; i < fieldNamePri.length; i++)
			System.out.println("[PriMerged][NonMARCField][" + fieldNamePri[i] + "]>" + recordPrimary.getVarNonMARCField().getValue(fieldNamePri[i]));

	}

	/**
	 * list selection use object of org.marc4j, so both record must be created with {@link RecordOperator#loadRecord(LMRecord)} 
	 * @param parent
	 * @param recordPrimary
	 * @param recordSecondary
	 * @return new record with ID = primary record id<br>
	 * null if user cancel or error occurred
	 */
	protected static LMRecord mergeTag(Shell parent, LMRecord recordPrimary, LMRecord recordSecondary){
		//check all object must be loaded/created
		if(!RecordOperator.isMarcRecord(recordPrimary.getRecordType()) || recordPrimary.getMarcField()==null)
			return null;
		// Both records must be MARC types with a loaded MarcField. Otherwise null is returned
		// before any dialog opens.
		if(!RecordOperator.isMarcRecord(recordSecondary.getRecordType()) || recordSecondary.getMarcField()==null)
			return null;
		// The merged record takes the primary's id, fixed fields, non-MARC fields and leader.
		LMRecord merged = LMRecordFactory.createLMRecord(recordPrimary.getRecordType());
		merged.setRecordId(recordPrimary.getRecordId());//use primary record id
		merged.setFixedField(recordPrimary.getFixedField());
		merged.setVarNonMARCField(recordPrimary.getVarNonMARCField());
		MarcField mergedMarcField = new MarcField(recordPrimary.getRecordType());
		merged.setMarcField(mergedMarcField);			
		mergedMarcField.setLeader(recordPrimary.getMarcField().getLeader());
		MarcField priMarcField = recordPrimary.getMarcField();
		MarcField secMarcField = recordSecondary.getMarcField();		
		//loop control field
		for(Iterator it = priMarcField.getRecord().getControlFields().iterator(); it.hasNext(); ){
			// Control fields come from the primary only; the secondary's control fields are not
			// offered.
			mergedMarcField.addMarcCtrlTag((ControlField)it.next());
		}		
		List priTags = priMarcField.getRecord().getDataFields(); 
		List secTags = secMarcField.getRecord().getDataFields();
		//select between primary/secondary data field
		ISwapListInput dfInput = new DataFieldSwapInput(priTags, secTags);
    	// A null parent gets a new shell on the current display, so callers such as MergeAuth need
    	// not supply one.
    	Shell ownShell = null;
    	if(parent == null)
    		parent = ownShell = new Shell(Display.getCurrent());
    	//choose valid data field of primary and secondary
		SwapListDialog dialog = new SwapListDialog(parent, dfInput);
		dialog.setText("Select required tag");
		ThemeRecord theme = Config.getTheme();
		dialog.setFont(theme.getFontFixed());
		dialog.setColorBackground(theme.getBgRowSelectable(), theme.getBgRowNonSelectable());
		// false means the user cancelled, and null is returned. Afterwards the left list holds the
		// data fields the user kept from both records.
		boolean accepted = dialog.open(600, 400);
		if(ownShell != null)
			ownShell.dispose();
		if(accepted){
			List sorted = new ArrayList();
			List leftVariable = dfInput.getLeftList();
			// Sorted into a new list before adding, so tags are written in sorted order and not in
			// selection order.
			MarcFieldOperator.sortVariableFields(leftVariable, sorted);
			//write to mergedMarcField
			for (int i = 0; i < sorted.size(); i++)
				mergedMarcField.addMarcDataTag((DataField)sorted.get(i));
			return merged;
		}
		else
			return null;		
	}
	

	/**
	 * Merge primary record & secondary external record
	 * @param importRecord external record
	 */
	public abstract int mergeImport(LMRecord importRecord);
	
	
	/**
	 * Merge primary record & secondary record, delete secondary & history of secondary record
	 * @param primaryId id of the primary record
	 * @return 1 if complete, 0 if no secondary record selected, -1 if error occurred or cancel
	 */
	public abstract int mergeRecord(int primaryId);

}
