/*
 * Holds a template being edited as a working copy beside a snapshot of its last saved state, and
 * exposes getters and mutators over its head and its fix, 008, control, MARC and non-MARC field
 * lists. Each mutator changes the working copy and then calls notifyUpdate, so every registered
 * view refreshes. save checks required fields per record type, writes and relocks the template in
 * one committed transaction, then refreshes the snapshot. close compares copy and snapshot to ask
 * about unsaved changes, unlocks in mode 101 and asks the adapter to reopen the browser.
 * setTemplateData must run before any other method except addView and setTemplateListener, since
 * the data starts null.
 */
package com.lm.catalogue.template.editor;

import com.lm.catalogue.template.common.ITemplateEditorView;
import com.lm.catalogue.template.common.TemplateException;
import com.lm.catalogue.template.common.TemplateOperator;
import com.lm.catalogue.template.common.data.TemplateData;
import com.lm.catalogue.template.common.data.TemplateDetailData;
import com.lm.catalogue.template.common.event.TemplateAdapter;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.db.DbConfig;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

public class TemplateEditorModel {
	
	/**
	 * Receives the request to return to the browser; it must be set before close runs, otherwise a
	 * null adapter throws there.
	 */
	private TemplateAdapter adapter;
	public void setTemplateListener(TemplateAdapter listener){
		this.adapter = listener;
	}
	
	/**
	 * Returns true when there are no changes, the user answers No, or the user answers Yes and
	 * save succeeds. Any other answer, or a failed save, returns false and skips both the unlock
	 * and the switch to the browser.
	 */
	public boolean close(ITemplateEditorView view){
		
		boolean close = false;
		
		// ## check change for save
		if(isChange()){
			// 203 = warning
			int result = view.showMessage(203,"Do you want to save changed ?");
			if(result == SWT.YES){
				if(save(view)){
					close = true;
				}
			}else if(result == SWT.NO){
				close = true;
			}
		}else{
			close = true;
		}
		
		// ## unlock an edited template and go back to the browser
		if(close){
			// Only mode 101 releases the lock; other modes go straight back to the browser.
			if(data.getMode() == 101){
				unLockTemplate(view);
			}
			// The closing template's record type is passed so the browser opens on the same kind
			// of record.
			adapter.openBrowser(data.getHead().getRecordType());
		}
		
		return close;
	}
	
	/**
	 * Views are refreshed in the order they were added; adding a view twice makes it refresh
	 * twice.
	 */
	private List views = new ArrayList();
	public void addView(ITemplateEditorView view){
		this.views.add(view);
	}
	/**
	 * Called after every mutator so each view rereads the model; setTemplateData calls it too.
	 */
	private void notifyUpdate(){
		Iterator iView = views.iterator();
		while(iView.hasNext()){
			((ITemplateEditorView)iView.next()).refresh();
		}
	}
	
	private TemplateData data;
	private TemplateData original;
	/**
	 * original keeps the loaded state and data is cloned from it for editing; isChange compares
	 * the two, so the snapshot must not be edited directly.
	 */
	public void setTemplateData(TemplateData data){
		this.original = (TemplateData)data.clone();
		this.data = (TemplateData)this.original.clone();
		notifyUpdate();
	}
	public int getMode(){
		return data.getMode();
	}
	
	/**
	 * Save template can return value are true # successful
	 * 																																							fasle # failure
	 */
	public boolean save(ITemplateEditorView view){
		
		boolean complete = false;
		
		try{
			
			// ## verify data
			if(verifyData(view)){
				if(data.getMode() != 102){	// is can saved (not view mode)
					TemplateOperator.saveTemplate(data);	
					// The template is locked again after saving because the editor stays open;
					// close releases it through unLockTemplate in mode 101.
					TemplateOperator.lockTemplate(data.getHead().getId(),true);
					DbConfig.getInstance().commit();
					view.showMessage(201,TemplateMessageHandler.editor().getMessage(316));
					
					// The snapshot moves only after the commit, so later isChange calls compare
					// against what is stored.
					this.original = (TemplateData)data.clone();
					complete = true;
				}
			}
		}catch(SQLException e){
			Logger.getLogger(this.getClass()).error("Cannot save template",e);
			DbConfig.getInstance().rollback();
			view.showMessage(205,TemplateMessageHandler.error().getMessage(900));
		}
		
		return complete;
	}
	/**
	 * Collects every failed rule before reporting, so the user sees all problems in one message.
	 * Type 'a' needs an 008 entry at position 9 and a MARC tag from 100 to 199; type 'b' needs any
	 * 008 entry and a tag 245; type 'i' needs the BARCODE non-MARC field; any other type only
	 * needs a non-empty name.
	 */
	private boolean verifyData(ITemplateEditorView view){
		
		List messages = new ArrayList();
		
		// ## check template name
		if( data.getHead().getName().equals("") ){
			messages.add(TemplateMessageHandler.editor().getMessage(907));
		}
		// ## check field for each record type
		if( data.getHead().getRecordType() == 'a' ){
			// ## check 008 for specified kind of record
			boolean checkKindOfRecord = false;
			for(int i=0;i<data.get008Fields().size() && !checkKindOfRecord ;i++){
				TemplateDetailData templateDetailData = data.get008Fields().get(i);
				// The position comes from the recordMarcId of each 008 entry; the loop stops at
				// the first match.
				if( SearchRecMarcSubfield.getInstance().getPosition(templateDetailData.getRecordMarcId()) == 9 ){
					checkKindOfRecord = true;
				}
			}
			if( !checkKindOfRecord ){
				messages.add(TemplateMessageHandler.editor().getMessage(904));
			}
			
			// ## check 1xx field
			boolean check1xx = false;
			for(int i=0;i<data.getMarcFields().size() && ! check1xx;i++){
				TemplateDetailData templateDetailData = data.getMarcFields().get(i);
				// Tags are compared as integers: "100" and "199" pass, "099" parses to 99 and
				// fails, "200" fails. A non-numeric tag makes parseInt throw
				// NumberFormatException, which is not caught here.
				if( Integer.parseInt(templateDetailData.getTag()) >= 100 && 
						Integer.parseInt(templateDetailData.getTag()) < 200 ){
					check1xx = true;
				}
			}
			if( !check1xx ){
				messages.add(TemplateMessageHandler.editor().getMessage(905));
			}
			
		}else if( data.getHead().getRecordType() == 'b' ){
			// === verify
			if(data.get008Fields().size() == 0){
				messages.add(TemplateMessageHandler.editor().getMessage(906));
			}
			
			// check 245 data tag field
			boolean check245 = false;
			for(int i=0;i<data.getMarcFields().size() && !check245;i++){
				TemplateDetailData templateDetailData = data.getMarcFields().get(i);
				// Integer comparison, so a tag such as "0245" also counts as 245.
				if( Integer.parseInt(templateDetailData.getTag()) == 245 ){
					check245 = true;
				}
			}
			if( ! check245 ){
				messages.add(TemplateMessageHandler.editor().getMessage(908));
			}
		}else if( data.getHead().getRecordType() == 'i' ){
			// ## check field BARCODE
			boolean checkBarcodeField = false;
			for(int i=0;i<data.getNonMarcFields().size() && !checkBarcodeField;i++){
				TemplateDetailData templateDetailData = data.getNonMarcFields().get(i);
				// The expected id is looked up from the 'i' record definition by candidate key
				// BARCODE and compared with each field id; the lookup runs again on every pass.
				if( templateDetailData.getFieldId() == SearchRecField.getInstance().getFieldIdFromCandidateKey('i',"BARCODE")){
					checkBarcodeField = true;
				}
			}
			if( ! checkBarcodeField ){
				messages.add("Non-Marc BARCORD field is require.");
			}
		}
		
		if(messages.size() > 0){
			view.showMessage(205,messages);
			return false;
		}
		return true;
	}
	/**
	 * Clears the lock and commits. On failure it logs and shows a message without rolling back,
	 * and close still opens the browser afterwards.
	 */
	private void unLockTemplate(ITemplateEditorView view){
		try{
			TemplateOperator.lockTemplate(data.getHead().getId(),false);
			DbConfig.getInstance().commit();
		}catch(SQLException e){
			Logger.getLogger(this.getClass()).error("Cannot unlock template",e);
			view.showMessage(205,TemplateMessageHandler.error().getMessage(900));
		}
	}
	public boolean isChange(){
		
		System.out.println(data.getMode());
		
		// new and copied templates always count as changed
		if(data.getMode() == 100 || 
				data.getMode() == 103){
			return true;
		}
		
		// Outside modes 100 and 103, the answer depends entirely on TemplateData.equals between
		// snapshot and working copy.
		if(original.equals(data)){
			return false;
		}else{
			return true;
		}
	}
	public String getTemplateName(){
		return data.getHead().getName();
	}
	public void setTemplateName(String name){
		data.getHead().setName(name);
		notifyUpdate();
	}
	public int getTemplateId(){
		return data.getHead().getId();
	}
	public String getTemplateDescription(){
		return data.getHead().getEnDesc();
	}
	public String getTemplateThDesc(){
		return data.getHead().getThDesc();
	}
	public void setTemplateDescription(String desc){
		data.getHead().setEnDesc(desc);
		notifyUpdate();
	}
	public void setTemplateThDesc(String thDesc){
		data.getHead().setThDesc(thDesc);
		notifyUpdate();
	}
	public char getTemplateRecordType(){
		return data.getHead().getRecordType();
	}
	public char getTemplateTypeMat(){
		return data.getHead().getTypeMat();
	}
	public boolean getTemplateShareable(){
		// Only 'y' counts as shareable; any other stored value reads as false.
		if(data.getHead().getShareable() == 'y'){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Stored as the character 'y' or 'n', matching what getTemplateShareable tests.
	 */
	public void setTemplateShareable(boolean share){
		if(share){
			data.getHead().setShareable('y');
		}else{
			data.getHead().setShareable('n');
		}
		
		System.out.println(this.getTemplateShareable());
		notifyUpdate();
	}
	//fix fields
	public TemplateDetailData getFixField(int index){
		return data.getFixFields().get(index);
	}
	/**
	 * A TemplateException is logged and dropped, so the caller is not told the field was refused;
	 * views are still refreshed. Every add method below follows the same pattern.
	 */
	public void addFixField(int fieldId, String defaultValue){
		try{
			data.getFixFields().add(fieldId, defaultValue);
		}catch(TemplateException e){
			Logger.getLogger(this.getClass()).error("Cannot add fixedfield to template",e);
		}
		notifyUpdate();
	}
	public void clearFixField(){
		data.getFixFields().clear();
		notifyUpdate();
	}
	public int sizeOfFixField(){
		return data.getFixFields().size();
	}
	// 008 fields
	public TemplateDetailData get008Field(int index){
		return data.get008Fields().get(index);
	}
	public void add008Field(int recMarcId, String defaultValue, boolean madatory){
		try{
			data.get008Fields().add(recMarcId, defaultValue,madatory);
		}catch(TemplateException e){
			Logger.getLogger(this.getClass()).error("Cannot add 008 to template",e);
		}
		notifyUpdate();
	}
	/**
	 * Mandatory is kept as 'y' or 'n' on the detail at index; the other mandatory setters do the
	 * same for their own lists.
	 */
	public void set008FieldMandatory(int index, boolean madatory){
		if(madatory){
			this.get008Field(index).setMandatory('y');
		}else{
			this.get008Field(index).setMandatory('n');
		}
		notifyUpdate();
	}
	/**
	 * Reordering is done by the 008 list itself; the model only triggers a refresh afterwards.
	 */
	public void up008Field(int index){
		data.get008Fields().upOrder(index);
		notifyUpdate();
	}
	public void down008Field(int index){
		data.get008Fields().downOrder(index);
		notifyUpdate();
	}
	public void remove008Field(int index){
		data.get008Fields().remove(index);
		notifyUpdate();
	}
	public int sizeOf008Field(){
		return data.get008Fields().size();
	}
	// control fields
	public TemplateDetailData getControlField(int index){
		return data.getControlFields().get(index);
	}
	public void addControlField(int recMarcId, String defaultValue, boolean madatory){
		try{
			data.getControlFields().add(recMarcId, defaultValue,madatory);
		}catch(TemplateException e){
			Logger.getLogger(this.getClass()).error("Cannot add control tag to template",e);
		}
		notifyUpdate();
	}
	public void setControlFieldMandatory(int index, boolean madatory){
		if(madatory){
			this.getControlField(index).setMandatory('y');
		}else{
			this.getControlField(index).setMandatory('n');
		}
		notifyUpdate();
	}
	public void upControlField(int index){
		data.getControlFields().upOrder(index);
		notifyUpdate();
	}
	public void downControlField(int index){
		data.getControlFields().downOrder(index);
		notifyUpdate();
	}
	public void removeControlField(int index){
		data.getControlFields().remove(index);
		notifyUpdate();
	}
	public int sizeOfControlField(){
		return data.getControlFields().size();
	}
	// marc fields
	public TemplateDetailData getMarcField(int index){
		return data.getMarcFields().get(index);
	}
	/**
	 * Indicators are looked up by tag and group rather than by list index, returned as a boxed
	 * Character.
	 */
	public Character getMarcFieldIndicator1(String tag,int group){
		return data.getMarcFields().getIndicator1(tag,group);
	}
	public Character getMarcFieldIndicator2(String tag,int group){
		return data.getMarcFields().getIndicator2(tag,group);
	}
	/**
	 * Adds without a group; the overload below passes an explicit group to the MARC list.
	 */
	public void addMarcField(int recMarcId, char indicator1, char indicator2, String defaultValue, boolean madatory){
		try{
			data.getMarcFields().add(recMarcId, indicator1, indicator2,defaultValue,madatory);
		}catch(TemplateException e){
			Logger.getLogger(this.getClass()).error("Cannot add data tag to template",e);
		}
		notifyUpdate();
	}
	public void addMarcField(int recMarcId, char indicator1, char indicator2, int group, String defaultValue, boolean madatory){
		try{
			data.getMarcFields().add(recMarcId, indicator1, indicator2,group,defaultValue,madatory);
		}catch(TemplateException e){
			Logger.getLogger(this.getClass()).error("Cannot addd data tag to template",e);
		}
		notifyUpdate();
	}	
	public void setMarcFieldMandatory(int index, boolean madatory){
		if(madatory){
			this.getMarcField(index).setMandatory('y');
		}else{
			this.getMarcField(index).setMandatory('n');
		}
		notifyUpdate();
	}
	public void upMarcField(int index){
		data.getMarcFields().upOrder(index);
		notifyUpdate();
	}
	/**
	 * Moves a whole tag group through the list's upGroup rather than a single entry.
	 */
	public void upGroupMarcField(String tag,int group){
		data.getMarcFields().upGroup(tag,group);
		notifyUpdate();
	}
	public void downMarcField(int index){
		data.getMarcFields().downOrder(index);
		notifyUpdate();
	}
	/**
	 * The index argument is passed where downGroup takes its group value, mirroring
	 * upGroupMarcField.
	 */
	public void downGroupMarcField(String tag,int index){
		data.getMarcFields().downGroup(tag,index);
		notifyUpdate();
	}
	public void removeMarcField(int index){
		data.getMarcFields().remove(index);
		notifyUpdate();
	}
	public int sizeOfMarcField(){
		return data.getMarcFields().size();
	}
	//non marc 
	public TemplateDetailData getNonMarcField(int index){
		return data.getNonMarcFields().get(index);
	}
	/**
	 * For record type 'i', this list must keep the BARCODE field, or verifyData blocks saving.
	 */
	public void addNonMarcField(int fieldId, String defaultValue, boolean madatory){
		try{
			data.getNonMarcFields().add(fieldId,defaultValue,madatory);
		}catch(TemplateException e){
			Logger.getLogger(this.getClass()).error("Cannot addd varfield to template",e);
		}
		notifyUpdate();
	}
	public void setNonMarcFieldMandatory(int index, boolean madatory){
		if(madatory){
			this.getNonMarcField(index).setMandatory('y');
		}else{
			this.getNonMarcField(index).setMandatory('n');
		}
		notifyUpdate();
	}
	public void upNonMarcField(int index){
		data.getNonMarcFields().upOrder(index);
		notifyUpdate();
	}
	public void downNonMarcField(int index){
		data.getNonMarcFields().downOrder(index);
		notifyUpdate();
	}
	/**
	 * Removing the BARCODE field from an 'i' template makes the next save fail verification.
	 */
	public void removeNonMarcField(int index){
		data.getNonMarcFields().remove(index);
		notifyUpdate();
	}
	public int sizeOfNonMarcField(){
		return data.getNonMarcFields().size();
	}
}
