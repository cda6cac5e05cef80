/*
 * Shows a list of prebuilt JFreeChart objects stacked one per row in a scrollable Swing window. A
 * null list leaves the window empty, and any element that is not a JFreeChart throws
 * ClassCastException.
 */
package com.lm.catalogue.statreport;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class MultiGraph extends JFrame
{

	private static final long serialVersionUID = 1L;

	private ArrayList myGraph = new ArrayList();

	public MultiGraph(String title, ArrayList inputGraph)
	{
		super(title);
		if (inputGraph != null)
		{
			myGraph = inputGraph;
		}
		JPanel myPanel = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < myGraph.size(); i++)
		{
			JFreeChart ourChart = (JFreeChart) myGraph.get(i);
			myPanel.add(new ChartPanel(ourChart));
		}

		setContentPane(new JScrollPane(myPanel));
		pack();
		setVisible(true);
	}

}
