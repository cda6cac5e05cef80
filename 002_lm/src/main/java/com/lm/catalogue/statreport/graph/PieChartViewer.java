/*
 * Builds a pie chart with a legend and tooltips from table items or string arrays.
 * DataSetFactory.createPieDataSet supplies the slices from the group-by letter and the header
 * title.
 */
package com.lm.catalogue.statreport.graph;

import org.eclipse.swt.widgets.TableItem;
import org.jfree.chart.ChartFactory;

public class PieChartViewer extends ChartViewer
{
	public PieChartViewer(String title, TableItem[] items, char groupBy, String headerTitle)
	{
		chart = ChartFactory.createPieChart(title, DataSetFactory.createPieDataSet(headerTitle, groupBy, items), true, true, false);
	}
	public PieChartViewer(String title, String[][] items, char groupBy, String headerTitle)
	{
		chart = ChartFactory.createPieChart(title, DataSetFactory.createPieDataSet(headerTitle, groupBy, items), true, true, false);
	}
}
