package com.lm.tools.configuration;

/**
 * Contract for a configuration tab that can reload its data, save it, and take default focus.
 */
public interface ITabLoad
{
	public void refresh();
	public void save();
	public void focusDefault();
}
