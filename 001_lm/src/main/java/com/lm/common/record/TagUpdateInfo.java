package com.lm.common.record;

import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;

import java.util.ArrayList;
import java.util.List;

import org.marc4j.marc.VariableField;

public class TagUpdateInfo implements Comparable<TagUpdateInfo> {
	private String oldTag = null;
	private String newTag = null;
	private char action = ' ';
	private int oldOrder = 0;
	private int newOrder = 0;
	private VariableField oldVariable = null;
	private VariableField newVariable = null;

	private char oldInd1 = 0;
	private char oldInd2 = 0;
	private char newInd1 = 0;
	private char newInd2 = 0;

	private String oldPosition = null;
	private String newPosition = null;
	private String oldData = null;
	private String newData = null;

	public static int CHANGE_TAG = 0;
	public static int CHANGE_ORDER = 1;
	public static int CHANGE_INDICATOR = 2;
	public static int CHANGE_POSITION = 3;
	public static int CHANGE_DATA = 4;
	private boolean[] dataChanged = new boolean[5]; // 5 types

	private ArrayList<IndexUpdatePair> accessUpdate = null; // access point
															// update pair
	private List authorityRelated = null; // authority related record for
											// changing

	// /////////////////////////////////////////////////////////////////
	// ///////////////CONSTRUCTOR///////////////////////////////////
	// /////////////////////////////////////////////////////////////////
	private TagUpdateInfo() {
		accessUpdate = new ArrayList<IndexUpdatePair>();
		authorityRelated = new ArrayList();
	}

	TagUpdateInfo(String oTag, char oInd1, char oInd2, String oPos,
			String oData, String nTag, char nInd1, char nInd2, String nPos,
			String nData) {
		this();
		this.oldTag = oTag;
		this.oldInd1 = oInd1;
		this.oldInd2 = oInd2;
		this.oldPosition = oPos;
		this.oldData = oData;
		this.newTag = nTag;
		this.newInd1 = nInd1;
		this.newInd2 = nInd2;
		this.newPosition = nPos;
		this.newData = nData;
	}

	// ---------------------------------
	// ---CREATING ACTION-------------
	// ---------------------------------
	public static TagUpdateInfo createInsertion(VariableField newData) {
		TagUpdateInfo delta = new TagUpdateInfo();
		delta.setAction('a');
		delta.setNewVariable(newData);
		delta.updateChanges();
		return delta;
	}

	public static TagUpdateInfo createUpdating(VariableField oldData,
			VariableField newData) {
		TagUpdateInfo delta = new TagUpdateInfo();
		delta.setAction('c');
		delta.setOldVariable(oldData);
		delta.setNewVariable(newData);
		delta.updateChanges();
		return delta;
	}

	public static TagUpdateInfo createDeletion(VariableField oldData) {
		TagUpdateInfo delta = new TagUpdateInfo();
		delta.setAction('d');
		delta.setOldTag(oldData.getTag());
		delta.setOldVariable(oldData);
		delta.updateChanges();
		return delta;
	}

	// ---------------------------------
	// ---ACTION TO UPDATE ACCESS FILE-------------
	// ---------------------------------
	public boolean isAction(char action) {
		if (this.action == action) {
			return true;
		}
		return false;
	}

	public void setAction(char action) {
		this.action = action;
	}

	// ---------------------------------
	// ---CHANGE DATA DELTA-------------
	// ---------------------------------
	private boolean isChanged(int type) {
		return dataChanged[type];
	}

	public boolean isDataChanged() {
		return isChanged(CHANGE_DATA);
	}

	public boolean isPositionChanged() {
		return isChanged(CHANGE_POSITION);
	}

	public boolean isTagNumChanged() {
		return isChanged(CHANGE_TAG);
	}

	public boolean isTagOrderChanged() {
		return isChanged(CHANGE_ORDER);
	}

	private void setDataChanged(boolean dataChanged, int type) {
		this.dataChanged[type] = dataChanged;
	}

	// ---------------------------------
	// ---NEW VARIABLE FIELD-------------
	// ---------------------------------
	public VariableField getNewVariable() {
		return newVariable;
	}

	public void setNewVariable(VariableField newVariable) {
		this.newVariable = newVariable;
		if (newVariable != null) {
			MarcTagDb pos = new MarcTagDb(newVariable);
			this.newTag = pos.getTag();
			this.newOrder = RecordOperator.getTagOrder(newVariable.getId());
			this.newInd1 = pos.getInd1();
			this.newInd2 = pos.getInd2();
			this.newPosition = pos.getPosition();
			this.newData = pos.getData();
		} else {
			this.newTag = "\u0000";
			this.newOrder = 0;
			this.newInd1 = 0;
			this.newInd2 = 0;
			this.newPosition = "\u0000";
			this.newData = "\u0000";
		}
		updateChanges();
	}

	// ---------------------------------
	// ---NEW ORDER-------------
	// ---------------------------------
	public int getNewOrder() {
		return newOrder;
	}

	public void setNewOrder(int newOrder) {
		this.newOrder = newOrder;
	}

	// ---------------------------------
	// ---OLD VARIABLE FIELD-------------
	// ---------------------------------
	public VariableField getOldVariable() {
		return oldVariable;
	}

	public void setOldVariable(VariableField oldVariable) {
		this.oldVariable = oldVariable;
		if (oldVariable != null) {
			MarcTagDb pos = new MarcTagDb(oldVariable);
			this.oldTag = pos.getTag();
			this.oldOrder = RecordOperator.getTagOrder(oldVariable.getId());
			this.oldInd1 = pos.getInd1();
			this.oldInd2 = pos.getInd2();
			this.oldPosition = pos.getPosition();
			this.oldData = pos.getData();
		} else {
			this.oldTag = "\u0000";
			this.oldOrder = 0;
			this.oldInd1 = 0;
			this.oldInd2 = 0;
			this.oldPosition = "\u0000";
			this.oldData = "\u0000";
		}
		updateChanges();
	}

	// ---------------------------------
	// ---OLD ORDER-------------
	// ---------------------------------
	public int getOldOrder() {
		return oldOrder;
	}

	public void setOldOrder(int oldOrder) {
		this.oldOrder = oldOrder;
	}

	// ---------------------------------
	// ---ACCESS POINT UPDATE-------------
	// ---------------------------------
	public ArrayList<IndexUpdatePair> getAccessPointUpdate() {
		return accessUpdate;
	}

	public void addAccessPointUpdate(IndexUpdatePair updatePair) {
		if (updatePair != null) {
			accessUpdate.add(updatePair);
		}
	}

	public void addAccessPointUpdate(ArrayList<IndexUpdatePair> list) {
		if (list != null) {
			accessUpdate.addAll(list);
		}
	}

	public boolean hasAccesspoint() {
		if (accessUpdate.size() > 0) {
			return true;
		}
		return false;
	}
	
	// ---------------------------------
	// ---AUTHORITY RELATED-------------
	// ---------------------------------
	public List getAuthorityRelated() {
		return authorityRelated;
	}

	public void addAuthorityRelated(LMRecord updateAuthority) {
		if (updateAuthority != null) {
			authorityRelated.add(updateAuthority);
		}
	}

	public void addAuthorityRelated(List list) {
		if (list != null) {
			authorityRelated.addAll(list);
		}
	}

	public boolean hasAuthorityRelated() {
		if (authorityRelated.size() > 0) {
			return true;
		}
		return false;
	}	
	// ---------------------------------
	// ---NEW POSITION-------------
	// ---------------------------------
	public String getNewPosition() {
		return newPosition;
	}
	// ---------------------------------
	// ---OLD POSITION-------------
	// ---------------------------------
	public String getOldPosition() {
		return oldPosition;
	}
	// ---------------------------------
	// ---NEW DATA-------------
	// ---------------------------------
	public String getNewData() {
		return newData;
	}
	// ---------------------------------
	// ---OLD DATA-------------
	// ---------------------------------
	public String getOldData() {
		return oldData;
	}
	
	// ---------------------------------
	// ---NEW TAG-------------
	// ---------------------------------
	public String getNewTag() {
		return newTag;
	}

	public void setNewTag(String newTag) {
		this.newTag = newTag;
	}

	// ---------------------------------
	// ---OLD TAG-------------
	// ---------------------------------
	public String getOldTag() {
		return oldTag;
	}

	public void setOldTag(String oldTag) {
		this.oldTag = oldTag;
	}

	// ---------------------------------
	// ---NEW INDICATOR-------------
	// ---------------------------------
	public char getNewInd1() {
		return newInd1;
	}

	public char getNewInd2() {
		return newInd2;
	}

	// ---------------------------------
	// ---OLD INDICATOR-------------
	// ---------------------------------
	public char getOldInd1() {
		return oldInd1;
	}

	public char getOldInd2() {
		return oldInd2;
	}

	// ---------------------------------
	// ---COMPARE OLD AND NEW DATA-------------
	// ---------------------------------
	private void updateChanges() {
		setDataChanged((oldTag == null && newTag != null)
				|| (oldTag != null && newTag == null)
				|| (oldTag != null && newTag != null && !oldTag.equals(newTag)),
				CHANGE_TAG);
		setDataChanged((oldOrder != newOrder), CHANGE_ORDER);
		setDataChanged((oldInd1 != newInd1) || (oldInd2 != newInd2),
				CHANGE_INDICATOR);
		setDataChanged((oldPosition == null && newPosition != null)
				|| (oldPosition != null && newPosition == null)
				|| (oldPosition != null && newPosition != null && !oldPosition
						.equalsIgnoreCase(newPosition)), CHANGE_POSITION);
		setDataChanged((oldData == null && newData != null)
				|| (oldData != null && newData == null)
				|| (oldData != null && newData != null && !oldData
						.equalsIgnoreCase(newData)), CHANGE_DATA);
	}

	// ---------------------------------
	// ---COMPARE 2 ACTIONS-------------
	// ---------------------------------
	/** Compare tag of 2 actions, if match, can merge into one
	 * 
	 */
	public boolean matchTag(TagUpdateInfo oppositeAction) {
		if (action == 'a' && newTag.equalsIgnoreCase(oppositeAction.getOldTag())) {
			return true;
		}
		if (action == 'd' && oldTag.equalsIgnoreCase(oppositeAction.getNewTag())) {
			return true;
		}
		return false;
	}
	
	/** Merge an deletion action and an insertion action in a updating action 
	 * 
	 */
	public boolean merge(TagUpdateInfo delta) {
		if (action == 'a' && delta.isAction('d')) {
			this.setAction('c');
			this.setOldVariable(delta.getOldVariable());
			return true;
		} 
		
		if (action == 'd' && delta.isAction('a')) {
			this.setAction('c');
			this.setNewVariable(delta.getNewVariable());
			return true;
		} 
		return false;
	}
	
	/** EXCHANGE TWO UPDATING ACTION
	 * 
	 */
	public boolean exchangeUpdate(TagUpdateInfo delta) {
		if (action == 'c' && delta.isAction('c')) {
			VariableField tempField = delta.getNewVariable();
			delta.setNewVariable(this.getNewVariable());
			this.setNewVariable(tempField);
			return true;
		}
		return false;
	}
	
	public String toString() {
		String str = "Action '" + action + "' : '" + oldTag + "' '" + oldOrder
				+ "', '" + newTag + "' '" + newOrder + "'\n";
		return str;
	}

	// ///////////////////COMPARETOR/////////////////////
	public int compareTo(TagUpdateInfo arg0) {
		if (newTag != null) {
			if (arg0.newTag == null) {
				return 1;
			}
			int compare = newTag.compareTo(arg0.newTag);
			if (compare == 0) {
				return Integer.valueOf(newOrder)
						.compareTo(Integer.valueOf(arg0.newOrder));
			}
			return compare;
		} else if (arg0.newTag != null) {
			return -1;
		}
		return 0;
	}
}
