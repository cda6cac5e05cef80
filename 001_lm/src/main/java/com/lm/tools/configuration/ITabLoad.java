package com.lm.tools.configuration;

/**
 * Contract for a configuration tab that can reload its data, save it (true when saved), and take
 * default focus.
 */
public interface ITabLoad
{
	public void refresh();
	public boolean save();
	public void focusDefault();
}
