package com.lm.serials;

/**
 * ILmAction is an action which can be executed. 
 *  
 */
public interface ILmAction {

	/**
	 * @return true - the action is executed successfully; false - otherwise  
	 */
	public boolean doit();
}
