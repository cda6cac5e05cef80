/*
 * Builds a Swing window holding one JFreeChart pie chart of counts per group, read either from SWT
 * table rows or from a string matrix. Each data constructor stores its input in the matching
 * field. createDataset then picks the label and count columns from the groupBy letter and the
 * header title, and createChart titles the pie from the first row. Only the field for the chosen
 * source is set, so the boolean passed to both methods must match the constructor used.
 */
package com.lm.catalogue.statreport;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.swt.widgets.TableItem;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

public class DisplayGraphPieChart extends JFrame
{

	private static final long serialVersionUID = 1L;
	public TableItem[] myItems;
	/**
	 * This is the string-matrix source, read only when useStrArr is true; it stays null when the
	 * TableItem constructor is used.
	 */
	public String[][] myTableItems;

	public DisplayGraphPieChart(String title, TableItem[] items, char groupBy, String headerTitle)
	{
		super(title);
		this.myItems = items;
		JPanel myPanel = new JPanel(new GridLayout(0, 1));
		DefaultPieDataset myDataset = createDataset(groupBy, false, headerTitle);
		JFreeChart chart = createChart(myDataset, title, groupBy, false);
		ChartPanel chartPanel = new ChartPanel(chart);
		myPanel.add(chartPanel);
		setContentPane(new JScrollPane(myPanel));
		pack();
		setVisible(true);
	}

	public DisplayGraphPieChart(String title, String[][] items, char groupBy, String headerTitle)
	{
		super(title);
		this.myTableItems = items;
		JPanel myPanel = new JPanel(new GridLayout(0, 1));
		DefaultPieDataset myDataset = createDataset(groupBy, true, headerTitle);
		JFreeChart chart = createChart(myDataset, title, groupBy, true);
		ChartPanel chartPanel = new ChartPanel(chart);
		myPanel.add(chartPanel);
		setContentPane(new JScrollPane(myPanel));
		pack();
		setVisible(true);
	}

	/**
	 * Leaves both sources null, so myItems or myTableItems must be assigned before createDataset
	 * or createChart, which read them without checks.
	 */
	public DisplayGraphPieChart()
	{
	}

	/**
	 * Returns an empty dataset for any groupBy other than 'n', 's' or 'l', and also for 'n' when
	 * reading the string matrix. A slice key that repeats replaces the earlier value instead of
	 * adding to it.
	 */
	public DefaultPieDataset createDataset(char groupBy, boolean useStrArr, String title)
	{
		DefaultPieDataset resultDataset = new DefaultPieDataset();

		if (useStrArr == false)
		{
			if (groupBy == 'n')
			{
				for (int i = 0; i < myItems.length; i++)
				{
					// Labels come from column 1. For header "lc_call" or "year" the count is
					// column 2, otherwise column 3. For example, header "YEAR " with the row {x,
					// "2020", "15"} gives slice "2020" = 15.
					if (title.toLowerCase().trim().equals("lc_call") == true || title.toLowerCase().trim().equals("year") == true)
					{
						resultDataset.setValue(myItems[i].getText(1).toString(), Integer.parseInt(myItems[i].getText(2)));
					}

					else
					{
						resultDataset.setValue(myItems[i].getText(1).toString(), Integer.parseInt(myItems[i].getText(3)));
					}

				}

				return resultDataset;

			} else if (groupBy == 's')
			{
				for (int i = 0; i < myItems.length; i++)
				{
					// Here "history" also shifts the count one column left, which the 'l' branch
					// does not do. Labels come from column 2, and counts from column 3 or else
					// column 4.
					if (title.toLowerCase().trim().equals("history") == true || title.toLowerCase().trim().equals("lc_call") == true || title.toLowerCase().trim().equals("year") == true)
					{
						resultDataset.setValue(myItems[i].getText(2).toString(), Integer.parseInt(myItems[i].getText(3)));
					} else
					{
						resultDataset.setValue(myItems[i].getText(2).toString(), Integer.parseInt(myItems[i].getText(4)));
					}

				}

				return resultDataset;
			} else if (groupBy == 'l')
			{
				for (int i = 0; i < myItems.length; i++)
				{
					if (title.toLowerCase().trim().equals("lc_call") == true || title.toLowerCase().trim().equals("year") == true)
					{
						resultDataset.setValue(myItems[i].getText(2).toString(), Integer.parseInt(myItems[i].getText(3)));
					} else
					{
						resultDataset.setValue(myItems[i].getText(2).toString(), Integer.parseInt(myItems[i].getText(4)));
					}

				}

				return resultDataset;
			}
		} else
		{
			if (groupBy == 's')
			{
				for (int i = 0; i < myTableItems.length; i++)
				{
					// Applies the same column rule as the table-row 's' branch, but to the string
					// matrix.
					if (title.toLowerCase().trim().equals("history") == true || title.toLowerCase().trim().equals("lc_call") == true || title.toLowerCase().trim().equals("year") == true)
					{
						resultDataset.setValue(myTableItems[i][2].toString(), Integer.parseInt(myTableItems[i][3]));
					} else
					{
						resultDataset.setValue(myTableItems[i][2].toString(), Integer.parseInt(myTableItems[i][4]));
					}

				}

				return resultDataset;
			} else if (groupBy == 'l')
			{
				for (int i = 0; i < myTableItems.length; i++)
				{
					if (title.toLowerCase().trim().equals("lc_call") == true || title.toLowerCase().trim().equals("year") == true)
					{
						resultDataset.setValue(myTableItems[i][2].toString(), Integer.parseInt(myTableItems[i][3]));
					} else
					{
						resultDataset.setValue(myTableItems[i][2].toString(), Integer.parseInt(myTableItems[i][4]));
					}

				}

				return resultDataset;
			}
		}

		return resultDataset;
	}

	/**
	 * Titles the chart as name plus " of period " plus a cell of the first row. That cell is
	 * column 0 for 'n', column 1 for 's' and 'l' or for the matrix, and nothing for other letters.
	 * An empty source throws ArrayIndexOutOfBoundsException here.
	 */
	public JFreeChart createChart(final DefaultPieDataset dataset, String name, char groupBy, boolean useStrArr)
	{
		String tmpName = "";
		if (useStrArr == false)
		{
			if (groupBy == 'n')
			{
				tmpName = myItems[0].getText(0);
			} else if (groupBy == 's')
			{
				tmpName = myItems[0].getText(1);
			} else if (groupBy == 'l')
			{
				tmpName = myItems[0].getText(1);
			}
		} else
		{
			tmpName = myTableItems[0][1];
		}
		// Legend and tooltips are on, URLs off.
		final JFreeChart chart = ChartFactory.createPieChart(name + " of period " + tmpName, dataset, true, true, false);

		final PiePlot plot = (PiePlot) chart.getPlot();
		plot.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
		plot.setNoDataMessage("No data available");
		// A non-circular pie may stretch into an ellipse to fill the panel; the label gap is a
		// fraction of the plot width.
		plot.setCircular(false);
		plot.setLabelGap(0.02);

		return chart;
	}
}
