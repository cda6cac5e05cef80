package com.lm.common.generalsearch.impl;

import com.lm.common.generalsearch.IActionSearch;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISubController;
import com.lm.common.generalsearch.impl.common.SearchExpression;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract base class to control which items in a suite of general searches are visible or allowed onscreen
 */
public abstract class SubController implements ISubController {	
	
  // the object representing the configuration for this record type
	protected IGeneralSearchConfig gsConfig;
	
  // the record type associated with this object
	protected char recType;
	
  // a search expression for storing specific search criteria
	protected ISearchExpression expr;

  // indicates whether or not the first expression was in an advanced search 
  // (false) or a regular search (true), during the first expression update call	
  protected boolean correctInnerExpression;
  
  // the action search object associated with this superset of sub searches
  protected IActionSearch actionSearch;
	
	/**
	 * Create and initiailze an sub controller
	 * @param initialRecType The initial record type associated with the search screen
	 * @param gsConfig configuartion object for specifying record types
	 */
	public SubController(char initialRecType, IGeneralSearchConfig gsConfig) {
		this.gsConfig = gsConfig;
		// 'b' and its expression are set first so the object still has a usable record type and
		// expression if setRecType rejects initialRecType; its return value is ignored here.
		this.recType = 'b';
		this.expr = SearchExpression.createSearchExpression('b');
    correctInnerExpression = false;		
		setRecType(initialRecType);		
	}
		
  // implements what is specified in the ISubController interface
	public char getRecType() {
		return recType;
	}
	
	// implements what is specified in the ISubController interface
	public boolean setRecType(char inRecType) {
    // Lowercased before the check, so 'B' and 'b' are the same type. A rejected type leaves
    // recType and expr unchanged.
    inRecType = Character.toLowerCase(inRecType);
		if ( gsConfig.isValidRecordType(inRecType) ) {
			recType = inRecType;
			// Every accepted call, even with the current type, replaces expr, so any criteria
			// stored in it are dropped.
			expr = SearchExpression.createSearchExpression(inRecType);
      return true;
		} else {			
		  return false;
    }
	}

	//*******************************************************************//
	//                     EVENT LISTENERS
	//*******************************************************************//
  
  /**
   * Selects all the text from an entry box when the control gains focus.
   * Saves considerable time for the person editing the contents of
   * a text control
   */
  public static class FocusSelectAllText extends FocusAdapter {
   /**
    * The cast means this listener may only be attached to Text widgets.
    */
   public void focusGained(FocusEvent event) { ((Text)event.getSource()).selectAll(); }
  };  
	
  /**
   * Performs the actual verification that a verify event calls to validate that
   * some text is integer only
   */
  public static class VerifyInteger implements VerifyListener {
      /**
       * ISO control characters pass so keys like backspace and delete still work.
       */
      public void verifyText(VerifyEvent e)
      { e.doit = e.character != 0 ? ( ('0'<=e.character && e.character<='9') || Character.isISOControl(e.character) )
                                  : e.text.matches("[0-9]*");} 
  }  

  /**
   * Performs the actual verification that a verify event calls to validate that
   * some text is integer only or the letter x (used for ISNs and ISBNs). Pasted text may also
   * hold the hyphens and spaces ISBNs and ISSNs are printed with; normalizeISN drops them.
   */
  public static class VerifyISN implements VerifyListener {
      public void verifyText(VerifyEvent e)
      { e.doit = e.character != 0 ? ( ('0'<=e.character && e.character<='9') || e.character=='x' || e.character=='X' || Character.isISOControl(e.character) )
                                  : e.text.matches("[0-9xX -]*");} 
  }
  
  /**
   * Performs the actual verification that a verify event calls to validate that
   * some text is currency only
   */
  public static class VerifyCurrency implements VerifyListener {
      /**
       * Character.isDigit also accepts non-ASCII Unicode digits, unlike the '0'-'9' range in
       * VerifyInteger.
       */
      public void verifyText(VerifyEvent e) 
      { e.doit = ( Character.isDigit(e.character) || Character.isISOControl(e.character) );} 
  }
}
