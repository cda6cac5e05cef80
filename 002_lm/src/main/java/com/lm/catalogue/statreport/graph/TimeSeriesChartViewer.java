/*
 * Builds a time-series line chart of record counts per period, with one line per distinct label,
 * from table items or string arrays. Each constructor first creates the chart from
 * DataSetFactory.createXYDataSet. It then sets the date-axis label format to match the date form
 * found in the first row. Last, it applies the shared colours and point markers.
 */
package com.lm.catalogue.statreport.graph;

import java.awt.Color;
import java.text.SimpleDateFormat;

import org.eclipse.swt.widgets.TableItem;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class TimeSeriesChartViewer extends ChartViewer
{
	public TimeSeriesChartViewer(String title, TableItem[] items, char groupBy, String headerTitle)
	{
		chart = ChartFactory.createTimeSeriesChart(title, "Period", "#Records", DataSetFactory.createXYDataSet(headerTitle, groupBy, items), true, true, false);

		// createTimeSeriesChart gives the plot a date axis, so the cast holds.
		DateAxis dateAxis = (DateAxis) chart.getXYPlot().getDomainAxis();
		if(groupBy == 'a')
		{
			// Reads the same date column the dataset used, column 0 for 'a': a dash gives day
			// labels, a slash gives month labels, and anything else gives year labels.
			if (items[0].getText(0).indexOf("-") != -1)
				dateAxis.setDateFormatOverride(new SimpleDateFormat("d/MM/yy"));
	
			else if (items[0].getText(0).indexOf("/") != -1)
				dateAxis.setDateFormatOverride(new SimpleDateFormat("MMM-yyyy"));
			else
				dateAxis.setDateFormatOverride(new SimpleDateFormat("yyyy"));
		}
		else if(groupBy == 's' || groupBy == 'l')
		{
			if (items[0].getText(1).indexOf("-") != -1)
				dateAxis.setDateFormatOverride(new SimpleDateFormat("d/MM/yy"));
	
			else if (items[0].getText(1).indexOf("/") != -1)
				dateAxis.setDateFormatOverride(new SimpleDateFormat("MMM-yyyy"));
			else
				dateAxis.setDateFormatOverride(new SimpleDateFormat("yyyy"));
		}

		setChartProperties();
	}

	public TimeSeriesChartViewer(String title, String[][] items, char groupBy, String headerTitle)
	{
		chart = ChartFactory.createTimeSeriesChart(title, "Period", "#Records", DataSetFactory.createXYDataSet(headerTitle, groupBy, items), true, true, false);

		DateAxis dateAxis = (DateAxis) chart.getXYPlot().getDomainAxis();
		// Only 's' and 'l' are handled here; any other letter keeps the axis's default date
		// format.
		if(groupBy == 's' || groupBy == 'l')
		{
			if (items[0][1].indexOf("-") != -1)
				dateAxis.setDateFormatOverride(new SimpleDateFormat("d/MM/yy"));
			else if (items[0][1].indexOf("/") != -1)
				dateAxis.setDateFormatOverride(new SimpleDateFormat("MMM-yyyy"));
			else
				dateAxis.setDateFormatOverride(new SimpleDateFormat("yyyy"));
		}

		setChartProperties();
	}
	
	private void setChartProperties()
	{
		chart.setBackgroundPaint(Color.white);
		XYPlot plot = chart.getXYPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		XYItemRenderer itemRenderer = plot.getRenderer();
		// This check keeps the marker step from failing if the plot uses another type of renderer.
		if (itemRenderer instanceof XYLineAndShapeRenderer)
		{
			XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) itemRenderer;
			renderer.setBaseShapesVisible(true);
			renderer.setBaseShapesFilled(true);
		}
	}
}
