/*
 * Copies values typed into the fixed fields back into the leader string of the enclosing editor
 * view, derives dependent fixed fields, and fills the branch list and the copy number. Each method
 * reads values through getFixedFieldValue and writes through setFixedFieldValueByRFName or through
 * the view's leader and non-MARC field group. Those methods rely on this composite sitting two
 * levels below a DetailView or TemplateView in the widget tree. The record type decides which
 * methods act: 'h', 'a' and 'b' for the leader, 'b' for branches and 'i' for copy numbers.
 * autoFillCopyNumber also queries the ITEM table for the next free copy number.
 */
package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.detail.DetailView;
import com.lm.common.recordmanager.recordeditor.template.TemplateView;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FixedFieldCompositeForRE extends FixedFieldComposite
{
	public FixedFieldCompositeForRE(Composite parent, int style, char rectype)
	{
		super(parent,style,rectype);
	}
	
	/**
	 * Rebuilds the leader by splicing single characters from the fixed fields into fixed offsets,
	 * then writes the result back to the view. Characters outside those offsets come unchanged
	 * from the view's current leader. Types other than 'h', 'a' and 'b' do nothing.
	 */
	protected void autoFillLeader(char recType)
	{
		switch(recType)
		{
			case 'h':
			{
				// Each slot defaults to '#', and a null or blank field keeps '#'. Otherwise the
				// first character of the untrimmed value is used, so a value of " x" yields a
				// space.
				char	recStatus05		= '#',
						matType06		= '#',
						charCoding09	= '#',
						encodeLvl17		= '#',
						itemInfo18		= '#';
				String	temp			= getFixedFieldValue("REC_STATUS");
				
				if( temp==null || temp.trim().equals("") )
					recStatus05 = '#';
				else
					recStatus05 = temp.charAt(0);
				
				temp = getFixedFieldValue("MAT_TYPE");
				if( temp==null || temp.trim().equals("") )
					matType06 = '#';
				else
					matType06 = temp.charAt(0);
				
				temp = getFixedFieldValue("CHAR_CODING");
				if( temp==null || temp.trim().equals("") )
					charCoding09 = '#';
				else
					charCoding09 = temp.charAt(0);
				
				temp = getFixedFieldValue("ENCODE_LVL");
				if( temp==null || temp.trim().equals("") )
					encodeLvl17 = '#';
				else
					encodeLvl17 = temp.charAt(0);
				
				temp = getFixedFieldValue("ITEM_INFO");
				if( temp==null || temp.trim().equals("") )
					itemInfo18 = '#';
				else
					itemInfo18 = temp.charAt(0);
				
				// The test compares exact classes, so any parent that is not exactly DetailView is
				// cast to TemplateView.
				Composite xxxComposite = (this.getParent()).getParent();	// <LMScrolledComposite><TemplateView or DetailView>
				String leader = StringOperator.fillBehind(' ',"", 24);
				
				if( DetailView.class.equals(xxxComposite.getClass()) )
				{
					leader = ((DetailView) xxxComposite).getFromScreenLeader();
					// Offsets 5, 6, 9, 17 and 18 are replaced, while 0-4, 7-8, 10-16 and 19 onward
					// are kept, so the view's leader must be at least 19 characters long or
					// substring throws. Example: with REC_STATUS "n" and MAT_TYPE "z", positions 5
					// and 6 become 'n' and 'z', and a 24-character leader stays 24 characters.
					temp = leader.substring(0, 5)	+
						   recStatus05				+
						   matType06				+
						   leader.substring(7, 9)	+
						   charCoding09				+
						   leader.substring(10, 17)	+
						   encodeLvl17				+
						   itemInfo18				+
						   leader.substring(19);
					((DetailView) xxxComposite).setToScreenLeader(temp);
				}
				else
				{
					leader = ((TemplateView) xxxComposite).getFromScreenLeader();
					temp = leader.substring(0, 5)	+
						   recStatus05				+
						   matType06				+ 
						   leader.substring(7, 9)	+
						   charCoding09				+
						   leader.substring(10, 17)	+
						   encodeLvl17				+
						   itemInfo18				+
						   leader.substring(19);
					((TemplateView) xxxComposite).setToScreenLeader(temp);			
				}
				break;
			}
			case 'a':
			{
				// Works like the 'h' case but has no ITEM_INFO, so only offsets 5, 6, 9 and 17 are
				// replaced and everything from 18 on is kept.
				char	recStatus05		= '#',
						matType06		= '#',
						charCoding09	= '#',
						encodeLvl17		= '#';
				String	temp			= getFixedFieldValue("REC_STATUS");
				
				if( temp==null || temp.trim().equals("") )
					recStatus05 = '#';
				else
					recStatus05 = temp.charAt(0);
				
				temp = getFixedFieldValue("MAT_TYPE");
				if( temp==null || temp.trim().equals("") )
					matType06 = '#';
				else
					matType06 = temp.charAt(0);
				
				temp = getFixedFieldValue("CHAR_CODING");
				if( temp==null || temp.trim().equals("") )
					charCoding09 = '#';
				else
					charCoding09 = temp.charAt(0);
				
				temp = getFixedFieldValue("ENCODE_LVL");
				if( temp==null || temp.trim().equals("") )
					encodeLvl17 = '#';
				else
					encodeLvl17 = temp.charAt(0);
				
				Composite xxxComposite = (this.getParent()).getParent();	// <LMScrolledComposite><TemplateView or DetailView>
				String leader = StringOperator.fillBehind(' ',"", 24);
				
				if( DetailView.class.equals(xxxComposite.getClass()) )
				{
					leader = ((DetailView) xxxComposite).getFromScreenLeader();
					// The result is as long as the source leader, which must be at least 18
					// characters.
					temp = leader.substring(0, 5)	+
						   recStatus05				+
						   matType06				+
						   leader.substring(7, 9)	+
						   charCoding09				+
						   leader.substring(10, 17)	+
						   encodeLvl17				+
						   leader.substring(18)				
					;
					((DetailView) xxxComposite).setToScreenLeader(temp);
				}
				else
				{
					leader = ((TemplateView) xxxComposite).getFromScreenLeader();
					temp = leader.substring(0, 5)	+
						   recStatus05				+
						   matType06				+ 
						   leader.substring(7, 9)	+
						   charCoding09				+
						   leader.substring(10, 17)	+
						   encodeLvl17				+
						   leader.substring(18)
					;
					((TemplateView) xxxComposite).setToScreenLeader(temp);			
				}
				break;
			}
			case 'b':
			{
				// Bib records fill offsets 5-9 and 17-19 from eight fields and keep only 0-4,
				// 10-16 and 20 onward from the view's leader.
				char	recStatus05		= '#',
						matType06		= '#',
						bibLvl07		= '#',
						typeCtrl08		= '#',
						charCoding09	= '#',
						encodeLvl17		= '#',
						catForm18		= '#',
						linkReq19		= '#'
				;
				String	temp			= getFixedFieldValue("REC_STATUS");		
				
				if( temp==null || temp.trim().equals("") )
					recStatus05 = '#';
				else
					recStatus05 = temp.charAt(0);
				
				temp = getFixedFieldValue("MAT_TYPE");
				if( temp==null || temp.trim().equals("") )
					matType06 = '#';
				else
					matType06 = temp.charAt(0);
				
				temp = getFixedFieldValue("BIB_LVL");
				if( temp==null || temp.trim().equals("") )
					bibLvl07 = '#';
				else
					bibLvl07 = temp.charAt(0);		
				
				temp = getFixedFieldValue("TYPE_CTRL");
				if( temp==null || temp.trim().equals("") )
					typeCtrl08 = '#';
				else
					typeCtrl08 = temp.charAt(0);	
				
				temp = getFixedFieldValue("CHAR_CODING");
				if( temp==null || temp.trim().equals("") )
					charCoding09 = '#';
				else
					charCoding09 = temp.charAt(0);
				
				temp = getFixedFieldValue("ENCODE_LVL");
				if( temp==null || temp.trim().equals("") )
					encodeLvl17 = '#';
				else
					encodeLvl17 = temp.charAt(0);
				
				temp = getFixedFieldValue("CAT_FORM");
				if( temp==null || temp.trim().equals("") )
					catForm18 = '#';
				else
					catForm18 = temp.charAt(0);
				
				temp = getFixedFieldValue("LINK_REQ");
				if( temp==null || temp.trim().equals("") )
					linkReq19 = '#';
				else
					linkReq19 = temp.charAt(0);		
				
				Composite xxxComposite = (this.getParent()).getParent();	// <LMScrolledComposite><TemplateView or DetailView>
				String leader = StringOperator.fillBehind(' ',"", 24);
				
				if( DetailView.class.equals(xxxComposite.getClass()) )
				{
					leader = ((DetailView) xxxComposite).getFromScreenLeader();
					// substring(20) needs a leader of at least 20 characters.
					temp = leader.substring(0, 5)	+
						   recStatus05				+
						   matType06				+
						   bibLvl07					+
						   typeCtrl08				+
						   charCoding09				+
						   leader.substring(10, 17) +
						   encodeLvl17				+
						   catForm18				+
						   linkReq19				+
						   leader.substring(20)				
					;
					((DetailView) xxxComposite).setToScreenLeader(temp);
				}
				else
				{
					leader = ((TemplateView) xxxComposite).getFromScreenLeader();
					temp = leader.substring(0, 5)	+
						   recStatus05				+
						   matType06				+ 
						   bibLvl07					+
						   typeCtrl08				+
						   charCoding09				+
						   leader.substring(10, 17) +
						   encodeLvl17				+
						   catForm18				+
						   linkReq19				+
						   leader.substring(20);
					((TemplateView) xxxComposite).setToScreenLeader(temp);			
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Derives TYPE_MAT from MAT_TYPE (leader offset 6) and BIB_LVL (leader offset 7). Unlike the
	 * leader code, these values are not trimmed, so a value made only of spaces still supplies its
	 * first character.
	 */
	protected void autoFillTypeMatOf008()
	{
		char matType06	= ' ',
			 bibLVL07	= ' ',
			 typeMat008	= ' '
		;
		
		String temp = this.getFixedFieldValue("MAT_TYPE");
		// A missing or empty MAT_TYPE or BIB_LVL leaves TYPE_MAT untouched.
		if( temp==null || temp.equals("") ) return;
		matType06 = temp.charAt(0);
		
		temp = null;
		temp = this.getFixedFieldValue("BIB_LVL");
		if( temp==null || temp.equals("") ) return;
		else bibLVL07 = temp.charAt(0);
		
		typeMat008 = RecordOperator.getBibTypeMatFromLeader6_7(matType06, bibLVL07);
		// A '?' from the lookup leaves TYPE_MAT as it was.
		if(typeMat008=='?') return;
		
		this.setFixedFieldValueByRFName(typeMat008+"", "TYPE_MAT");
	}	
	
	/**
	 * Bib records only. A field starting with "zzz" opens the branch picker, and any other value
	 * clears BRANCH_LIST, including text shorter than 3 characters.
	 */
	protected void autoFillBranchList(int currentIndex)
	{
		if( this.recordType != 'b' ) return;

		Composite xxxComposite = (this.getParent()).getParent();	// <LMScrolledComposite><TemplateView or DetailView>		
		// The current BRANCH_LIST is split on ", " and passed to the dialog, and the dialog's
		// returned string is stored back as is.
		if( styledText[currentIndex].getText().startsWith("zzz") )
		{
			String[] branchListOfThisBib;
			if( DetailView.class.equals(xxxComposite.getClass()) )
				branchListOfThisBib = ((DetailView) xxxComposite).getVarNonMARCFieldGroup().getVariableNonMarcData("BRANCH_LIST").split(", ");	
			else
				branchListOfThisBib = ((TemplateView) xxxComposite).getVarNonMARCFieldGroup().getVariableNonMarcData("BRANCH_LIST").split(", ");
			
			SelectMultiBranchDialog multiDialog = new SelectMultiBranchDialog(shell, SWT.NONE, branchListOfThisBib);
			String result = multiDialog.open();
			
			// An empty dialog result clears the typed "zzz" text and leaves BRANCH_LIST unchanged.
			if( result.equals("") )
			{
				styledText[currentIndex].setText("");
				return;
			}
			
			// DetailView stores the value through setVariableNonMarcData and TemplateView through
			// addVariableNonMarcData, and both receive the same string.
			if( DetailView.class.equals(xxxComposite.getClass()) )
				((DetailView) xxxComposite).getVarNonMARCFieldGroup().setVariableNonMarcData("BRANCH_LIST", result);
			else
				((TemplateView) xxxComposite).getVarNonMARCFieldGroup().addVariableNonMarcData("BRANCH_LIST", result);				
		}
		else
			if( DetailView.class.equals(xxxComposite.getClass()) )
				((DetailView) xxxComposite).getVarNonMARCFieldGroup().setVariableNonMarcData("BRANCH_LIST", "");
			else
				((TemplateView) xxxComposite).getVarNonMARCFieldGroup().addVariableNonMarcData("BRANCH_LIST", "");				
	}
	
	/**
	 * Acts on item records only. Computes the next copy number for this bib at this location and
	 * offers it when it differs from COPY_NUM.
	 */
	public void autoFillCopyNumber()
	{
		if( this.recordType != 'i' ) return;
		
		String locId = this.getFixedFieldValue("LOCID");
		// Without a LOCID field there is nothing to count against, so nothing changes.
		if( locId==null ) return; // Not found LOCID
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String SQL = "";
		int copyNum = 1;
		
		try
		{
		String bibId = this.getFixedFieldValue("BIBID");
		// BIBID is joined into the SQL text, so anything other than an optional minus sign and
		// digits is rejected. The rejection throws SQLException, which the handler below logs and
		// shows.
		if( bibId==null || !bibId.trim().matches("-?\\d+") )
			throw new SQLException("Invalid BIBID: "+bibId);
		// Returns 1 when the bib has no items at this location, otherwise the highest COPY_NUM
		// plus one. For example, existing copies 1, 2 and 4 give 5, not 3. Quotes in LOCID are
		// doubled to fit inside the string literal.
		SQL = 	"SELECT CASE COUNT(*) WHEN 0 THEN 1 ELSE MAX(COPY_NUM) + 1 END " +
				" FROM "+Config.getSchema()+".ITEM"+
				" WHERE BIBID = "+bibId.trim()+
				" AND LOCID = '"+this.getFixedFieldValue("LOCID").replace("'", "''")+"'";
		
		rs = db.retrieveResultSet(SQL);
		if(rs.next()) copyNum = rs.getInt(1);
		
		// A matching COPY_NUM needs no prompt. A missing or non-numeric COPY_NUM makes parseInt
		// throw, which is handled below.
		if( Integer.parseInt(this.getFixedFieldValue("COPY_NUM")) == copyNum ) return;
			
		int ans = Messenger.ask(this.getParent().getShell(),
								messages.getString("Warning"),
								messages.getString("FixedFieldComposite.msgBoxAskForFillCopyNum")+copyNum);
		// Only a YES answer overwrites COPY_NUM, and the computed number is appended to the prompt
		// text.
		if(ans == SWT.YES) this.setFixedFieldValueByRFName(copyNum+"", "COPY_NUM");
		
		} catch (SQLException e) {
			String msg = "SQLException on try get MAX(COPY_NUM) + 1 @FixedFieldCompositeForRE.autoFillCopyNumber()";
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(shell, msg);
			return;
		} catch (NumberFormatException e){
			// A COPY_NUM that cannot be parsed is replaced with the computed number without
			// asking.
			this.setFixedFieldValueByRFName(copyNum+"", "COPY_NUM");
		} finally {
			// Runs on every path, including the early return when the numbers already match.
			db.releaseStatement(rs);
		}
	}		
}
