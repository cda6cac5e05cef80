/*
 * Wraps a CLabel that can colour its background by its text: once conditions are set, each setText
 * looks the text up and picks the matching colour or the normal one.
 */
package com.lm.common.misc.view.swt;

import com.lm.common.config.ConfigGui;

import java.util.ArrayList;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

public class LMLabel extends ALMControl{
	
	protected CLabel label;
	private ArrayList<String> conditions;
	private ArrayList<Color> colors;
	private Color normal;
	private boolean conditional = false;
	
	public LMLabel(Composite parent, int style, String labelText) {
		label = new CLabel(parent, style);
		control = label;
		label.setText(labelText);
		conditions = new ArrayList<>();
		colors = new ArrayList<>();
		ConfigGui.setControlProperties(control);
	}
	
	public void setFont(Font font)
	{
		label.setFont(font);
	}
	
	/**
	 * Copies both lists and replaces any earlier rules; colors must be at least as long as
	 * conditions, and the current text is not recoloured until the next setText.
	 */
	public void addConditionalTextDisplay(ArrayList<String> conditions, ArrayList<Color> colors, Color normal) {
		this.conditions.clear();
		this.conditions.addAll(conditions);
		this.colors.clear();
		this.colors.addAll(colors);
		this.normal = normal;
		conditional = true;
	}
	
	public void setText(String text, Color color)
	{
		// The conditional colour is applied first and then overridden by the explicit color.
		setText(text);
		label.setBackground(color);
	}
	
	public void setText(String text)
	{
		label.setText(text);
		if(conditional)
		{
			int foundIndex = conditions.indexOf(text);
			if(foundIndex == -1)
			{
				label.setBackground(normal);
			}
			else
			{
				label.setBackground(colors.get(foundIndex));
			}
		}
	}
	
	public String getText()
	{
		return label.getText();
	}
	
}
