/*
 * Builds a vertical bar chart from table rows into the inherited chart field, which
 * ChartViewer.createPartControl later puts into the tab given by setCurrentTab.
 */
package com.lm.catalogue.statreport.graph;

import org.eclipse.swt.widgets.TableItem;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;

public class BarChartViewer extends ChartViewer
{
	public BarChartViewer(String title, TableItem[] items, String headerTitle)
	{
		// The legend, tooltips and URLs are all turned off.
		chart = ChartFactory.createBarChart(title, "Code", "#Records", DataSetFactory.createBarDataSet(headerTitle, items), PlotOrientation.VERTICAL, false, false, false);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
	@Override
	public void setFocus()
	{

	}

	@Override
	public JFreeChart getChart()
	{
		return chart;
	}
}
