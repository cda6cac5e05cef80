/*
 * Opens a Swing window with a vertical JFreeChart bar chart of record counts per code, read from
 * rows of an SWT table. The constructor stores the rows, builds the dataset from them and shows
 * the frame at its packed size, with legend, tooltips and URLs turned off.
 */
package com.lm.catalogue.statreport;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.eclipse.swt.widgets.TableItem;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class DisplayGraph extends JFrame
{
	private static final long serialVersionUID = 1L;
	public TableItem[] myItems;

	public DisplayGraph(String title, TableItem[] items, String headerTitle)
	{
		super(title);
		this.myItems = items;
		JPanel panel = new JPanel();
		CategoryDataset dataset = createCategoryDataset(headerTitle);
		JFreeChart chart = ChartFactory.createBarChart(title, "Code", "#Records",
				dataset, PlotOrientation.VERTICAL, false, false, false);
		ChartPanel chartPanel = new ChartPanel(chart);
		panel.add(chartPanel);
		setContentPane(panel);
		pack();
		setVisible(true);
	}

	private CategoryDataset createCategoryDataset(String title)
	{
		final String series1 = "Code";
		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		for (int i = 0; i < myItems.length; i++)
		{
			// A header of "lc_call" or "year" (any case, trimmed) takes the count from column 1;
			// any other header takes it from column 2. Column 0 is always the bar's category, and
			// a repeated code overwrites the earlier bar. Non-numeric text throws
			// NumberFormatException.
			if (title.toLowerCase().trim().equals("lc_call") == true || title.toLowerCase().trim().equals("year") == true)
			{
				dataset.addValue(new Integer(Integer.parseInt(myItems[i].getText(1))), series1, myItems[i].getText(0));
			}

			else
			{
				dataset.addValue(new Integer(Integer.parseInt(myItems[i].getText(2))), series1, myItems[i].getText(0));
			}

		}

		return dataset;
	}

}
