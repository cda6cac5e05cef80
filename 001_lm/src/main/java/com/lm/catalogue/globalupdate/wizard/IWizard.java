/*
 * Wizard step contract: load values, apply them with a success flag, lock or unlock, and give a
 * minimum size.
 */
package com.lm.catalogue.globalupdate.wizard;

import org.eclipse.swt.graphics.Point;

public interface IWizard {

	public void initValue();

	public boolean updateValue();

	public void lock();

	public void unlock();
	
	public Point getMinSize();
}
