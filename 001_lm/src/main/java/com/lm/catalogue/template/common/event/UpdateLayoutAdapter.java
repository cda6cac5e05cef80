/*
 * Base callback whose update hook does nothing unless a subclass overrides it.
 */
package com.lm.catalogue.template.common.event;

public abstract class UpdateLayoutAdapter {
	
	public void update(){
	}
}
