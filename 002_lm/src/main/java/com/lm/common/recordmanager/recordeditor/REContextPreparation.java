/*
 * Builds the REContext that opens the record editor or the record summary. Each public method
 * fills in the current record, a clone of it as the original record, the expected view ('d', 't'
 * or 's'), the record type and a record id list, and returns null when reading the options or
 * loading the record fails. The editor paths first get a template id from prepareTemplateForRE.
 * That id sets the expected view and, for record types 'b', 'a' and 'h', drives
 * RecordOperator.computeGroupFromTemplate before the context is finished.
 */
package com.lm.common.recordmanager.recordeditor;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.model.OptionRERecord;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.templateselector.TemplateSelectorDialog;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class REContextPreparation {
	
	/**
	 * Loaded once, when the class initialises, for the language and country from Config; it
	 * supplies the titles and texts of every error box here.
	 */
	static private ResourceBundle messages 
		= ResourceBundle.getBundle("com.lm.common.recordmanager.recordeditor.message.MessagesBundleREController", 
				new Locale(Config.getLanguage(), Config.getCountry()));

	
	/**
	 * Returns the configured default template id when the option is on, otherwise the id picked in
	 * TemplateSelectorDialog. It returns -2 only when reading the option throws, and callers turn
	 * -2 into a null context.
	 */
	private static int prepareTemplateForRE(Shell parent, char recType) {
		int tmplId = -1;
		boolean useDefaultTemplate = false;
		try
		{
			OptionRERecord option = Config.getOptionRE();
			if(option.isUseDefaultTemplate())
			{
				tmplId = option.getDefaultTemplateId();
				useDefaultTemplate = true;
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(REContextPreparation.class).error(messages.getString("msgBoxExceptionOnReadOption"),e);
			Messenger.error(parent, messages.getString("Error"), messages.getString("msgBoxExceptionOnReadOption"));
			return -2;
		}
		// Select Template
		if (!useDefaultTemplate)
		{
			TemplateSelectorDialog tmplDialog = new TemplateSelectorDialog(parent, SWT.NONE);
			tmplId = tmplDialog.open(recType);
		}
		return tmplId;
	}


	/**
	 * @return Always ViewModeSpecifier.TEMPLATE_VIEW or ViewModeSpecifier.DETAIL_VIEW in REContext
	 */
	
	public static REContext prepareREContextForEditorZ39_50(Shell parent, LMRecord lmRecord, int operationMode) {
		char recType = lmRecord.getRecordType();
		
		// Process  Only for Record Editor
		Logger.getLogger(REContextPreparation.class).info("Process PrepareREContext for Record Editor with Z39.50");
		
		int tmplId = prepareTemplateForRE(parent, lmRecord.getRecordType());
		
		if(tmplId == -2) return null;
		
		REContext reContext = new REContext();
		reContext.setTemplateId(tmplId);
		

		// case of bib must be compute group before define view
		if (tmplId > 0 && (recType == 'b' || recType == 'a' || recType == 'h'))
		{
			// Runs only for a positive template id and bib-like types 'b', 'a' and 'h', and before
			// the expected view is set.
			RecordOperator.computeGroupFromTemplate(lmRecord.getMarcField().getRecord(), tmplId);
		}

		reContext.setCurrentRecord(lmRecord);
		reContext.setOriginalRecord((LMRecord)lmRecord.clone());
		// A template id of -1 gives the detail view 'd'; any other id, such as 7, gives the
		// template view 't'.
		if (tmplId == -1)
			reContext.setExpectedView('d');
		else
			reContext.setExpectedView('t');
		
		reContext.setOperationMode(operationMode);
		reContext.setRecordIdList(new RecordIdList());
		reContext.setRecType(recType);
		
		// Process  Only for Editor
		Logger.getLogger(REContextPreparation.class).info("Complete PrepareREContext for Record Editor with Z39.50");
		return reContext;
	}
	
	/**
	 * @return Always ViewModeSpecifier.TEMPLATE_VIEW or ViewModeSpecifier.DETAIL_VIEW in REContext
	 */
	public static REContext prepareREContextForEditor(Shell parent, char recType, int recId, RecordIdList recIdList, int operationMode)
	{
		// Process  Only for Record Editor
		Logger.getLogger(REContextPreparation.class).info("Process PrepareREContext for Record Editor");
		
		int tmplId = prepareTemplateForRE(parent, recType);
		
		if(tmplId == -2) return null;
		
		REContext reContext = new REContext();
		reContext.setTemplateId(tmplId);
		
		LMRecord record = null;
		
		record = LMRecordFactory.createLMRecord(recType);
		
		// Modes 1, 2 and -1 load the stored record by recId; mode -1 then also resets some fields
		// and drops the ids.
		if(operationMode == 1
				|| operationMode == 2
				|| operationMode == -1
				)
		{
			record.setRecordId(recId);
			
			// Any loadRecord result other than 1 aborts with an error box and a null context.
			if(RecordOperator.loadRecord(record) != 1)
			{
				Messenger.error(parent, "Load record error", messages.getString("msgBoxLoadIncomplete"));
				return null;
			}
			
			if (tmplId > 0 && (recType == 'b' || recType == 'a' || recType == 'h'))
			{
				RecordOperator.computeGroupFromTemplate(record.getMarcField().getRecord(), tmplId);
			}
			
			if(operationMode == -1)
			{
				LMRecordFactory.resetLMRecordSomeField(record);
				// the copy gets control numbers (001, 003) of its own when it is saved
				RecordOperator.removeId(record);
			}
		}
		else if (operationMode == 0)
		{
			// Mode 0 starts from a blank record and fills it from the template only when one was
			// chosen.
			LMRecordFactory.resetLMRecordSomeField(record);
			if(tmplId != -1)
				RecordOperator.loadRecordFromTemplate(record, tmplId);
		}
		else
		{
			// After this error box the method does not return; it still builds a context around
			// the blank record.
			Messenger.error(parent, "Illegal operation mode", "You should not see this message, Error on operationMode @REContextPreparation.prepareREContext()");
			Logger.getLogger(REContextPreparation.class).error("Error on operationMode @REContextPreparation.prepareREContext()");
		}

		reContext.setCurrentRecord(record);
		reContext.setOriginalRecord((LMRecord)record.clone());
		if (tmplId == -1)
			reContext.setExpectedView('d');
		else
			reContext.setExpectedView('t');
		
		reContext.setOperationMode(operationMode);
		// For modes 0 and -1 the caller's recIdList is ignored and an empty list is stored
		// instead.
		if(operationMode == 0 || operationMode == -1)
		{
			recIdList = new RecordIdList();
		}
		reContext.setRecordIdList(recIdList);
		reContext.setRecType(recType);
		
		// Process  Only for Editor
		Logger.getLogger(REContextPreparation.class).info("Complete PrepareREContext for Record Editor");
		return reContext;
	}

	
	/**
	 * @return Always ViewModeSpecifier.DETAIL_VIEW in REContext
	 */
	@Deprecated
	public static REContext prepareREContextForEditor(Shell parent, LMRecord record, int operationMode)
	{
		// Process  Only for Record Editor
		Logger.getLogger(REContextPreparation.class).info("Process PrepareREContext for Record Editor");

		// Never asks for a template and always uses the detail view. For mode -1 it resets some
		// fields but, unlike the other overload, does not remove the record ids.
		REContext reContext = new REContext();
		reContext.setTemplateId(-1);
		
		if(operationMode == -1)
		{
			LMRecordFactory.resetLMRecordSomeField(record);
		}

		reContext.setCurrentRecord(record);
		reContext.setOriginalRecord((LMRecord)record.clone());
		reContext.setExpectedView('d');
		reContext.setOperationMode(operationMode);
		RecordIdList recIdList = new RecordIdList();
		reContext.setRecordIdList(recIdList);
		reContext.setRecType(record.getRecordType());
		
		// Process  Only for Editor
		Logger.getLogger(REContextPreparation.class).info("Complete PrepareREContext for Record Editor");
		return reContext;
	}
	
	/**
	 * Always loads a bib record ('b') by bibId and uses view 's'. It passes the caller's id list
	 * through and sets neither a template id nor an operation mode.
	 */
	public static REContext prepareREContextForSummary(Shell parent, int bibId, RecordIdList recIdList)
	{
		Logger.getLogger(REContextPreparation.class).info("Process PrepareREContext for Record Summary");
		
		REContext reContext = new REContext();
		
		LMRecord lmRecord = LMRecordFactory.createLMRecord('b');
		lmRecord.setRecordId(bibId);
		if(RecordOperator.loadRecord(lmRecord) != 1)
		{
			Messenger.error(parent, "Load record error", messages.getString("msgBoxLoadIncomplete"));
			return null;
		}
		reContext.setCurrentRecord(lmRecord);
		reContext.setOriginalRecord((LMRecord)lmRecord.clone());

		reContext.setExpectedView('s');
		reContext.setRecordIdList(recIdList);
		reContext.setRecType('b');
		
		Logger.getLogger(REContextPreparation.class).info("Complete PrepareREContext for Record Summary");
		return reContext;
	}
	
}
