/*
 * Opens a Swing window that turns table rows into a JFreeChart time-series line chart, with one
 * series per distinct code found in the rows. The rows come either as SWT TableItems or as a
 * String matrix. Each constructor stores its rows in a field and then calls createDataset.
 * createDataset first asks returnCode for the distinct codes. It then builds one TimeSeries per
 * code at day, month or year granularity, chosen from the separator in the first row's period
 * cell, and adds counts from a column picked by groupBy and title. createChart styles the chart,
 * and the constructor sets the axis date format and shows the frame.
 */
package com.lm.catalogue.statreport;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.swt.widgets.TableItem;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYDataset;

/**
 * <p>Display graph is based on the viewer type, multi-day, year, month
 *  </br>Group by : 'a', 's', 'l'
 * </p>
 *
 */
public class DisplayGraphTimeSeries extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Rows filled by the TableItem constructor. createDataset and returnCode read cells from this
	 * field through getText by column index, never from a parameter.
	 */
	public TableItem[] myItems;
	/**
	 * Rows filled by the String matrix constructor. Each inner array is read at the same column
	 * positions as the TableItem path uses for 's' and 'l'.
	 */
	public String[][] myTableItems;

	/**
	 * Builds and shows a time series chart from table items.
	 *
	 * @param title  the frame title.
	 */
	public DisplayGraphTimeSeries(final String title, final TableItem[] items,
	        final char groupBy, final String headerTitle) {

		super(title);
		// Must be assigned before createDataset runs, because that method and returnCode read the
		// rows from this field.
		myItems = items;
		final JPanel panel = new JPanel(new GridLayout(0, 1));
		// false selects the TableItem path in both createDataset and returnCode.
		final XYDataset dataset = createDataset(groupBy, false, headerTitle);
		final JFreeChart chart = createChart(title, dataset);
		final ChartPanel chartPanel = new ChartPanel(chart);
		// createTimeSeriesChart gives the plot a DateAxis for the domain, so this cast holds for
		// any chart built by createChart.
		final DateAxis dateAxis = (DateAxis) chart.getXYPlot().getDomainAxis();
		// Tick labels follow only the first row's period cell. A '-' means daily data, labelled
		// like 15/03/10; a '/' means monthly data, labelled like Mar-2010; anything else means
		// yearly data. At least one row is required because myItems[0] is read, and any groupBy
		// besides 'a', 's' or 'l' keeps the axis default format.
		if (groupBy == 'a') {
			if (myItems[0].getText(0).indexOf("-") != -1) {
				dateAxis.setDateFormatOverride(new SimpleDateFormat("d/MM/yy"));
			} else if (myItems[0].getText(0).indexOf("/") != -1) {
				dateAxis.setDateFormatOverride(new SimpleDateFormat("MMM-yyyy"));
			} else {
				dateAxis.setDateFormatOverride(new SimpleDateFormat("yyyy"));
			}
		} else if (groupBy == 's' || groupBy == 'l') {
			// For 's' and 'l' the period sits in column 1 instead of column 0.
			if (myItems[0].getText(1).indexOf("-") != -1) {
				dateAxis.setDateFormatOverride(new SimpleDateFormat("d/MM/yy"));
			} else if (myItems[0].getText(1).indexOf("/") != -1) {
				dateAxis.setDateFormatOverride(new SimpleDateFormat("MMM-yyyy"));
			} else {
				dateAxis.setDateFormatOverride(new SimpleDateFormat("yyyy"));
			}
		}

		// GridLayout(0, 1) stacks added panels in a single column with as many rows as needed;
		// only the one chart panel is added.
		panel.add(chartPanel);
		setContentPane(new JScrollPane(panel));
		// pack sizes the frame to the chart panel's preferred size, so it must come before
		// setVisible.
		pack();
		setVisible(true);

	}
	
	/**
	 * Same flow as the TableItem constructor but over a String matrix. Only groupBy 's' and 'l'
	 * yield series and an axis format; any other letter gives a chart with no series and default
	 * tick labels.
	 */
	public DisplayGraphTimeSeries(final String title, final String[][] tableItem,
	        final char groupBy, final String headerTitle) {

		super(title);
		// Stored before createDataset, which reads the matrix from this field.
		myTableItems = tableItem;
		final JPanel panel = new JPanel(new GridLayout(0, 1));
		// true selects the String matrix path in createDataset and returnCode.
		final XYDataset dataset = createDataset(groupBy, true, headerTitle);
		final JFreeChart chart = createChart(title, dataset);
		final DateAxis dateAxis = (DateAxis) chart.getXYPlot().getDomainAxis();
		// The period is cell [0][1], and the separator rule matches the TableItem constructor; an
		// empty matrix fails on this read.
		if (groupBy == 's' || groupBy == 'l') {
			if (myTableItems[0][1].indexOf("-") != -1) {
				dateAxis.setDateFormatOverride(new SimpleDateFormat("d/MM/yy"));
			} else if (myTableItems[0][1].indexOf("/") != -1) {
				dateAxis.setDateFormatOverride(new SimpleDateFormat("MMM-yyyy"));
			} else {
				dateAxis.setDateFormatOverride(new SimpleDateFormat("yyyy"));
			}
		}
		final ChartPanel chartPanel = new ChartPanel(chart);

		panel.add(chartPanel);

		setContentPane(new JScrollPane(panel));

		pack();
		setVisible(true);
	}

	/**
	 * Builds no chart and leaves both row fields null. A caller must set myItems or myTableItems
	 * before calling createDataset or returnCode, which dereference them.
	 */
	public DisplayGraphTimeSeries() {

	}

	/**
	 * Creates a chart.
	 * 
	 * @param dataset  the dataset.
	 * 
	 * @return The chart.
	 */
	public JFreeChart createChart(final String title, final XYDataset dataset) {
		// Turns on the legend and tooltips and leaves URLs off; the y axis shows the counts that
		// createDataset put in the series.
		final JFreeChart chart = ChartFactory.createTimeSeriesChart(title, "Period", "#Records", dataset,
		        true, true, false);
		chart.setBackgroundPaint(Color.white);
		final XYPlot plot = chart.getXYPlot();
			plot.setOrientation(PlotOrientation.VERTICAL);
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setRangeGridlinePaint(Color.white);

			// The renderer type is checked before the cast, so a plot with another renderer keeps
			// its defaults instead of throwing ClassCastException.
			final XYItemRenderer itemRenderer = plot.getRenderer();
			if (itemRenderer instanceof XYLineAndShapeRenderer) {

				final XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) itemRenderer;
				// Draws a filled marker at every data point, so a series with a single period
				// still shows something where a line alone would draw nothing.
				renderer.setBaseShapesVisible(true);
				renderer.setBaseShapesFilled(true);

			}

		return chart;

	}

	/**
	 * Returns the dataset.
	 * 
	 * @param groupBy  the group by.
	 * 
	 * @return The dataset.
	 */
	public XYDataset createDataset(final char groupBy, boolean useStrArr, String title) {
		TimeSeries[] series;
		// Builds codeIndex and series index-aligned: series[j] collects exactly the rows whose
		// code equals codeIndex[j].
		String[] codeIndex = returnCode(groupBy, useStrArr, title); 

			series = new TimeSeries[codeIndex.length];
		if (!useStrArr) {
			// Group 'a': column 0 holds the period and column 1 holds the code.
			if (groupBy == 'a') {
				for (int j = 0; j < codeIndex.length; j++) {
					// Every series takes its period class from the first row: Day for '-', Month
					// for '/', Year otherwise.
					if (myItems[0].getText(0).indexOf("-") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Day.class);
					} else if (myItems[0].getText(0).indexOf("/") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Month.class);
					} else {
						series[j] = new TimeSeries(codeIndex[j], Year.class);
					}
					// Prints each series name to standard output as it is created.
					System.out.println(codeIndex[j]);
				}
				// Compares each row with every code and adds it to the series with the matching
				// name; the codes are distinct, so a row lands in at most one series.
				for (int i = 0; i < myItems.length; i++) {
					for (int j = 0; j < codeIndex.length; j++) {
						if (myItems[i].getText(1).equals(codeIndex[j])) {
							try {
								// Here the separator is tested on the current row, not on row 0 as
								// in the 's' and 'l' branches.
								if (myItems[i].getText(0).indexOf("-") != -1) {
									// A trimmed, case-insensitive title of lc_call or year takes
									// the count from column 2, and any other title takes column 3.
									// Dashed dates are split into year, month and day in that
									// order, so 2010-03-15 becomes Day(15, 3, 2010).
									if (title.toLowerCase().trim().equals("lc_call")
									        || title.toLowerCase().trim().equals("year")) {
										// addOrUpdate replaces the value when the series already
										// holds this period, so two rows for the same code and
										// date keep the later count: 5 then 7 leaves 7.
										series[j].addOrUpdate(
										        new Day(
										                Integer.parseInt(myItems[i].getText(0)
										                        .split("-")[2]),
										                Integer.parseInt(myItems[i].getText(0)
										                        .split("-")[1]),
										                Integer.parseInt(myItems[i].getText(0)
										                        .split("-")[0])),
										        Integer.parseInt(myItems[i].getText(2)));
									} else {
										series[j].addOrUpdate(
										        new Day(
										                Integer.parseInt(myItems[i].getText(0)
										                        .split("-")[2]),
										                Integer.parseInt(myItems[i].getText(0)
										                        .split("-")[1]),
										                Integer.parseInt(myItems[i].getText(0)
										                        .split("-")[0])),
										        Integer.parseInt(myItems[i].getText(3)));
									}
								} else if (myItems[i].getText(0).indexOf("/") != -1) {
									// Slashed cells are read as month then year, so 03/2010
									// becomes Month(3, 2010).
									if (title.toLowerCase().trim().equals("lc_call")
									        || title.toLowerCase().trim().equals("year")) {
										series[j].addOrUpdate(
										        new Month(Integer.parseInt(myItems[i].getText(0)
										                .split("/")[0]),
										                Integer.parseInt(myItems[i].getText(0)
										                        .split("/")[1])),
										        Integer.parseInt(myItems[i].getText(2)));
									} else {
										series[j].addOrUpdate(
										        new Month(Integer.parseInt(myItems[i].getText(0)
										                .split("/")[0]),
										                Integer.parseInt(myItems[i].getText(0)
										                        .split("/")[1])),
										        Integer.parseInt(myItems[i].getText(3)));
									}
								} else {
									// A cell with neither separator is parsed whole as a year,
									// such as 2010.
									if (title.toLowerCase().trim().equals("lc_call")
									        || title.toLowerCase().trim().equals("year")) {
										series[j].addOrUpdate(new Year(Integer.parseInt(myItems[i]
										        .getText(0))), Integer.parseInt(myItems[i]
										        .getText(2)));
									} else {
										series[j].addOrUpdate(new Year(Integer.parseInt(myItems[i]
										        .getText(0))), Integer.parseInt(myItems[i]
										        .getText(3)));
									}
								}
							} catch (SeriesException sqle) {
								// Only SeriesException is caught, and the row is skipped after
								// printing the trace. A NumberFormatException from parseInt, or an
								// ArrayIndexOutOfBoundsException from a split with too few parts,
								// is not caught and aborts the whole call.
								sqle.printStackTrace();
							}
						}
					}
				}
			} else if (groupBy == 's') {
				// Group 's': column 1 holds the period and column 2 the code, and row 0 decides
				// the date format for both creating and filling the series.
				for (int j = 0; j < codeIndex.length; j++) {
					if (myItems[0].getText(1).indexOf("-") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Day.class);
					} else if (myItems[0].getText(1).indexOf("/") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Month.class);
					} else {
						series[j] = new TimeSeries(codeIndex[j], Year.class);
					}
					System.out.println(codeIndex[j]);
				}

				for (int i = 0; i < myItems.length; i++) {

					for (int j = 0; j < codeIndex.length; j++) {

						if (myItems[i].getText(2).equals(codeIndex[j])) {

							try {
								// The format is taken from row 0 for every row, so each row's
								// period cell must use the same separator as the first.
								if (myItems[0].getText(1).indexOf("-") != -1) {
									// Titles history, lc_call or year take the count from column
									// 3; all others take it from column 4.
									if (title.toLowerCase().trim().equals("history")
									        || title.toLowerCase().trim().equals("lc_call")
									        || title.toLowerCase().trim().equals("year")) {
										series[j].addOrUpdate(
										        new Day(
										                Integer.parseInt(myItems[i].getText(1)
										                        .split("-")[2]),
										                Integer.parseInt(myItems[i].getText(1)
										                        .split("-")[1]),
										                Integer.parseInt(myItems[i].getText(1)
										                        .split("-")[0])),
										        Integer.parseInt(myItems[i].getText(3)));
									} else {
										series[j].addOrUpdate(
										        new Day(
										                Integer.parseInt(myItems[i].getText(1)
										                        .split("-")[2]),
										                Integer.parseInt(myItems[i].getText(1)
										                        .split("-")[1]),
										                Integer.parseInt(myItems[i].getText(1)
										                        .split("-")[0])),
										        Integer.parseInt(myItems[i].getText(4)));
									}
								} else if (myItems[0].getText(1).indexOf("/") != -1) {
									if (title.toLowerCase().trim().equals("history")
									        || title.toLowerCase().trim().equals("lc_call")
									        || title.toLowerCase().trim().equals("year")) {
										series[j].addOrUpdate(
										        new Month(Integer.parseInt(myItems[i].getText(1)
										                .split("/")[0]),
										                Integer.parseInt(myItems[i].getText(1)
										                        .split("/")[1])),
										        Integer.parseInt(myItems[i].getText(3)));
									} else {
										series[j].addOrUpdate(
										        new Month(Integer.parseInt(myItems[i].getText(1)
										                .split("/")[0]),
										                Integer.parseInt(myItems[i].getText(1)
										                        .split("/")[1])),
										        Integer.parseInt(myItems[i].getText(4)));
									}
								} else {
									if (title.toLowerCase().trim().equals("history")
									        || title.toLowerCase().trim().equals("lc_call")
									        || title.toLowerCase().trim().equals("year")) {
										series[j].addOrUpdate(new Year(Integer.parseInt(myItems[i]
										        .getText(1))), Integer.parseInt(myItems[i]
										        .getText(3)));
									} else {
										series[j].addOrUpdate(new Year(Integer.parseInt(myItems[i]
										        .getText(1))), Integer.parseInt(myItems[i]
										        .getText(4)));
									}
								}
							} catch (SeriesException sqle) {
								sqle.printStackTrace();
							}
						}
					}

				}

			} else if (groupBy == 'l') {

				// Group 'l' uses the same period column as 's', but the column that holds the code
				// depends on the title.
				for (int j = 0; j < codeIndex.length; j++) {
					if (myItems[0].getText(1).indexOf("-") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Day.class);
					} else if (myItems[0].getText(1).indexOf("/") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Month.class);
					} else {
						series[j] = new TimeSeries(codeIndex[j], Year.class);
					}
					System.out.println(codeIndex[j]);
				}
				for (int i = 0; i < myItems.length; i++) {
					for (int j = 0; j < codeIndex.length; j++) {
						// For a history title the code is in column 3 and the count is always in
						// column 4, whatever the date format.
						if (title.toLowerCase().trim().equals("history")) {

							if (myItems[i].getText(3).equals(codeIndex[j])) {
								try {
									if (myItems[0].getText(1).indexOf("-") != -1) {
										series[j].addOrUpdate(
										        new Day(Integer.parseInt(myItems[i].getText(1)
										                .split("-")[2]), Integer
										                .parseInt(myItems[i].getText(1).split("-")[1]),
										                Integer.parseInt(myItems[i].getText(1).split(
										                        "-")[0])), Integer
										                .parseInt(myItems[i].getText(4)));
									} else if (myItems[0].getText(1).indexOf("/") != -1) {
										series[j].addOrUpdate(
										        new Month(Integer.parseInt(myItems[i].getText(1)
										                .split("/")[0]),
										                Integer.parseInt(myItems[i].getText(1).split(
										                        "/")[1])),
										        Integer.parseInt(myItems[i].getText(4)));
									} else {
										series[j].addOrUpdate(new Year(Integer.parseInt(myItems[i]
										        .getText(1))), Integer.parseInt(myItems[i]
										        .getText(4)));

									}
								} catch (SeriesException sqle) {
									sqle.printStackTrace();
								}
							}
						} else {
							// For other titles the code is in column 2. The count follows the
							// lc_call/year rule: column 3 for those two titles, column 4 for the
							// rest.
							if (myItems[i].getText(2).equals(codeIndex[j])) {
								try {
									if (myItems[0].getText(1).indexOf("-") != -1) {
										if (title.toLowerCase().trim().equals("lc_call")
										        || title.toLowerCase().trim().equals("year")) {
											series[j].addOrUpdate(
											        new Day(
											                Integer.parseInt(myItems[i].getText(1)
											                        .split("-")[2]),
											                Integer.parseInt(myItems[i].getText(1)
											                        .split("-")[1]),
											                Integer.parseInt(myItems[i].getText(1)
											                        .split("-")[0])),
											        Integer.parseInt(myItems[i].getText(3)));
										} else {
											series[j].addOrUpdate(
											        new Day(
											                Integer.parseInt(myItems[i].getText(1)
											                        .split("-")[2]),
											                Integer.parseInt(myItems[i].getText(1)
											                        .split("-")[1]),
											                Integer.parseInt(myItems[i].getText(1)
											                        .split("-")[0])),
											        Integer.parseInt(myItems[i].getText(4)));
										}
									} else if (myItems[0].getText(1).indexOf("/") != -1) {
										if (title.toLowerCase().trim().equals("lc_call")
										        || title.toLowerCase().trim().equals("year")) {
											series[j].addOrUpdate(
											        new Month(Integer.parseInt(myItems[i].getText(1)
											                .split("/")[0]),
											                Integer.parseInt(myItems[i].getText(1)
											                        .split("/")[1])),
											        Integer.parseInt(myItems[i].getText(3)));
										} else {
											series[j].addOrUpdate(
											        new Month(Integer.parseInt(myItems[i].getText(1)
											                .split("/")[0]),
											                Integer.parseInt(myItems[i].getText(1)
											                        .split("/")[1])),
											        Integer.parseInt(myItems[i].getText(4)));
										}
									} else {
										if (title.toLowerCase().trim().equals("lc_call")
										        || title.toLowerCase().trim().equals("year")) {
											series[j].addOrUpdate(new Year(Integer.parseInt(myItems[i]
											        .getText(1))), Integer.parseInt(myItems[i]
											        .getText(3)));
										} else {
											series[j].addOrUpdate(new Year(Integer.parseInt(myItems[i]
											        .getText(1))), Integer.parseInt(myItems[i]
											        .getText(4)));
										}
									}
								} catch (SeriesException sqle) {
									sqle.printStackTrace();
								}
							}
						}
					}
				}
			}
		}else{
			// Mirrors the TableItem 's' and 'l' branches, with cell [i][k] in place of getText(k).
			// There is no 'a' branch, so for that letter codeIndex and series are both empty.
			if (groupBy == 's') {
				for (int j = 0; j < codeIndex.length; j++) {
					if (myTableItems[0][1].indexOf("-") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Day.class);
					} else if (myTableItems[0][1].indexOf("/") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Month.class);
					} else {
						series[j] = new TimeSeries(codeIndex[j], Year.class);
					}
					System.out.println(codeIndex[j]);
				}

				for (int i = 0; i < myTableItems.length; i++) {

					for (int j = 0; j < codeIndex.length; j++) {

						// Codes are compared with equals, so a null code cell throws
						// NullPointerException.
						if (myTableItems[i][2].equals(codeIndex[j])) {

							try {
								// Same column rule as the TableItem 's' branch: count in column 3
								// for history, lc_call or year, otherwise column 4.
								if (myTableItems[0][1].indexOf("-") != -1) {
									if (title.toLowerCase().trim().equals("history")
									        || title.toLowerCase().trim().equals("lc_call")
									        || title.toLowerCase().trim().equals("year")) {
										series[j].addOrUpdate(
										        new Day(Integer
										                .parseInt(myTableItems[i][1].split("-")[2]),
										                Integer.parseInt(myTableItems[i][1]
										                        .split("-")[1]),
										                Integer.parseInt(myTableItems[i][1]
										                        .split("-")[0])), Integer
										                .parseInt(myTableItems[i][3]));
									} else {
										series[j].addOrUpdate(
										        new Day(Integer
										                .parseInt(myTableItems[i][1].split("-")[2]),
										                Integer.parseInt(myTableItems[i][1]
										                        .split("-")[1]),
										                Integer.parseInt(myTableItems[i][1]
										                        .split("-")[0])), Integer
										                .parseInt(myTableItems[i][4]));
									}
								} else if (myTableItems[0][1].indexOf("/") != -1) {
									if (title.toLowerCase().trim().equals("history")
									        || title.toLowerCase().trim().equals("lc_call")
									        || title.toLowerCase().trim().equals("year")) {
										series[j].addOrUpdate(
										        new Month(Integer.parseInt(myTableItems[i][1]
										                .split("/")[0]),
										                Integer.parseInt(myTableItems[i][1].split("/")[1])),
										        Integer.parseInt(myTableItems[i][3]));
									} else {
										series[j].addOrUpdate(
										        new Month(Integer.parseInt(myTableItems[i][1]
										                .split("/")[0]),
										                Integer.parseInt(myTableItems[i][1].split("/")[1])),
										        Integer.parseInt(myTableItems[i][4]));
									}
								} else {
									if (title.toLowerCase().trim().equals("history")
									        || title.toLowerCase().trim().equals("lc_call")
									        || title.toLowerCase().trim().equals("year")) {
										series[j].addOrUpdate(new Year(Integer
										        .parseInt(myTableItems[i][1])), Integer
										        .parseInt(myTableItems[i][3]));
									} else {
										series[j].addOrUpdate(new Year(Integer
										        .parseInt(myTableItems[i][1])), Integer
										        .parseInt(myTableItems[i][4]));
									}
								}
							} catch (SeriesException sqle) {
								// As in the TableItem path, only SeriesException is caught; parse
								// failures propagate to the constructor.
								sqle.printStackTrace();
							}
						}
					}

				}

			} else if (groupBy == 'l') {

				for (int j = 0; j < codeIndex.length; j++) {
					if (myTableItems[0][1].indexOf("-") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Day.class);
					} else if (myTableItems[0][1].indexOf("/") != -1) {
						series[j] = new TimeSeries(codeIndex[j], Month.class);
					} else {
						series[j] = new TimeSeries(codeIndex[j], Year.class);
					}
					System.out.println(codeIndex[j]);
				}
				for (int i = 0; i < myTableItems.length; i++) {
					for (int j = 0; j < codeIndex.length; j++) {
						// History titles take the code from column 3 and the count from column 4,
						// matching the column that returnCode used to build codeIndex.
						if (title.toLowerCase().trim().equals("history")) {

							if (myTableItems[i][3].equals(codeIndex[j])) {
								try {
									if (myTableItems[0][1].indexOf("-") != -1) {
										series[j].addOrUpdate(
										        new Day(Integer.parseInt(myTableItems[i][1]
										                .split("-")[2]), Integer
										                .parseInt(myTableItems[i][1].split("-")[1]),
										                Integer.parseInt(myTableItems[i][1].split(
										                        "-")[0])), Integer
										                .parseInt(myTableItems[i][4]));
									} else if (myTableItems[0][1].indexOf("/") != -1) {
										series[j].addOrUpdate(
										        new Month(Integer.parseInt(myTableItems[i][1]
										                .split("/")[0]),
										                Integer.parseInt(myTableItems[i][1].split("/")[1])),
										        Integer.parseInt(myTableItems[i][4]));
									} else {
										series[j].addOrUpdate(
										        new Year(Integer.parseInt(myTableItems[i][1])),
										        Integer.parseInt(myTableItems[i][4]));
									}
								} catch (SeriesException sqle) {
									sqle.printStackTrace();
								}
							}
						} else {
							// Non-history titles take the code from column 2, with the count in
							// column 3 for lc_call or year and column 4 otherwise.
							if (myTableItems[i][2].equals(codeIndex[j])) {
								try {
									if (myTableItems[0][1].indexOf("-") != -1) {
										if (title.toLowerCase().trim().equals("lc_call")
										        || title.toLowerCase().trim().equals("year")) {
											series[j].addOrUpdate(
											        new Day(Integer.parseInt(myTableItems[i][1]
											                .split("-")[2]),
											                Integer.parseInt(myTableItems[i][1]
											                        .split("-")[1]),
											                Integer.parseInt(myTableItems[i][1]
											                        .split("-")[0])), Integer
											                .parseInt(myTableItems[i][3]));
										} else {
											series[j].addOrUpdate(
											        new Day(Integer
											                .parseInt(myTableItems[i][1].split("-")[2]),
											                Integer.parseInt(myTableItems[i][1]
											                        .split("-")[1]),
											                Integer.parseInt(myTableItems[i][1]
											                        .split("-")[0])), Integer
											                .parseInt(myTableItems[i][4]));
										}
									} else if (myTableItems[0][1].indexOf("/") != -1) {
										if (title.toLowerCase().trim().equals("lc_call")
										        || title.toLowerCase().trim().equals("year")) {
											series[j].addOrUpdate(
											        new Month(Integer.parseInt(myTableItems[i][1]
											                .split("/")[0]),
											                Integer.parseInt(myTableItems[i][1].split("/")[1])),
											        Integer.parseInt(myTableItems[i][3]));
										} else {
											series[j].addOrUpdate(
											        new Month(Integer.parseInt(myTableItems[i][1]
											                .split("/")[0]),
											                Integer.parseInt(myTableItems[i][1].split("/")[1])),
											        Integer.parseInt(myTableItems[i][4]));
										}
									} else {
										if (title.toLowerCase().trim().equals("lc_call")
										        || title.toLowerCase().trim().equals("year")) {
											series[j].addOrUpdate(new Year(Integer
											        .parseInt(myTableItems[i][1])), Integer
											        .parseInt(myTableItems[i][3]));
										} else {
											series[j].addOrUpdate(new Year(Integer
											        .parseInt(myTableItems[i][1])), Integer
											        .parseInt(myTableItems[i][4]));
										}
									}
								} catch (SeriesException sqle) {
									sqle.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		// Series are added in codeIndex order, which is the order in which codes first appear in
		// the rows, so legend entries follow that order.
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for (int j = 0; j < codeIndex.length; j++) {
			dataset.addSeries(series[j]);
		}
		dataset.setDomainIsPointsInTime(true);

		return dataset;
	}

  /**
	 * Returns the distinct codes used as series names.
	 * 
	 * @param groupBy the group by.
	 * 
	 * @return Code will be return.
	 */
	public String[] returnCode(final char groupBy, boolean useStringArr, String title) {
		// tempCode is sized to the row count, the most distinct codes there can be. count is both
		// the number of codes found so far and the next free slot.
		String[] code;
		int flag = 0;
		int count = 0;
		String[] tempCode;
		if (!useStringArr) {
			tempCode = new String[myItems.length];
			for (int i = 0; i < myItems.length; i++) {
				// Fills the slots with empty strings, though the scan below only ever compares the
				// first count slots.
				tempCode[i] = "";
			}

			// Each branch reads the code column that createDataset later matches against, so the
			// two methods must keep the same column choice per groupBy and title.
			if (groupBy == 'a') {
				for (int i = 0; i < myItems.length; i++) {
					flag = 0;
					// Linear scan over the codes kept so far; it costs O(n²) in rows but keeps
					// first-seen order, so rows coded A, B, A, C give A, B, C.
					for (int j = 0; j < count; j++) {
						if (myItems[i].getText(1).equals(tempCode[j])) {
							flag = 1;
						}
					}
					// flag is 1 only when the code was already seen, so each distinct value is
					// stored once.
					if (flag != 1) {
						tempCode[count] = myItems[i].getText(1);
						count++;
					}
				}
			} else if (groupBy == 's') {
				for (int i = 0; i < myItems.length; i++) {
					flag = 0;
					for (int j = 0; j < count; j++) {
						if (myItems[i].getText(2).equals(tempCode[j])) {
							flag = 1;
						}
					}
					if (flag != 1) {
						tempCode[count] = myItems[i].getText(2);
						count++;
					}
				}
			} else if (groupBy == 'l') {
				// For 'l' the title picks the column, matching createDataset: column 3 for
				// history, column 2 otherwise.
				if (title.toLowerCase().trim().equals("history")) {
					for (int i = 0; i < myItems.length; i++) {
						flag = 0;
						for (int j = 0; j < count; j++) {
							if (myItems[i].getText(3).equals(tempCode[j])) {
								flag = 1;
							}
						}
						if (flag != 1) {
							tempCode[count] = myItems[i].getText(3);
							count++;
						}
					}
				} else {
					for (int i = 0; i < myItems.length; i++) {
						flag = 0;
						for (int j = 0; j < count; j++) {
							if (myItems[i].getText(2).equals(tempCode[j])) {
								flag = 1;
							}
						}
						if (flag != 1) {
							tempCode[count] = myItems[i].getText(2);
							count++;
						}
					}
				}
			}
			
			// Trims the result to the distinct codes, so its length is the number of series
			// createDataset builds. A groupBy letter that no branch handles leaves count at 0 and
			// returns an empty array.
			code = new String[count];
			for (int i = 0; i < count; i++) {
				code[i] = tempCode[i];
			}
		} else {
			// Same scan over the String matrix. An empty matrix gives an empty array here, but
			// createDataset still reads row 0 before it could use that result.
			tempCode = new String[myTableItems.length];
			for (int i = 0; i < myTableItems.length; i++) {
				tempCode[i] = "";
			}

			// Only 's' and 'l' are handled on this path; 'a' yields an empty array and therefore a
			// chart with no series.
			if (groupBy == 's') {
				for (int i = 0; i < myTableItems.length; i++) {
					flag = 0;
					for (int j = 0; j < count; j++) {
						if (myTableItems[i][2].equals(tempCode[j])) {
							flag = 1;
						}
					}
					if (flag != 1) {
						tempCode[count] = myTableItems[i][2];
						count++;
					}
				}
			} else if (groupBy == 'l') {
				// Uses the same history test as the TableItem path, so codes come from column 3
				// for history and column 2 otherwise.
				if (title.toLowerCase().trim().equals("history")) {
					for (int i = 0; i < myTableItems.length; i++) {
						flag = 0;
						for (int j = 0; j < count; j++) {
							if (myTableItems[i][3].equals(tempCode[j])) {
								flag = 1;
							}
						}
						if (flag != 1) {
							tempCode[count] = myTableItems[i][3];
							count++;
						}
					}
				} else {
					for (int i = 0; i < myTableItems.length; i++) {
						flag = 0;
						for (int j = 0; j < count; j++) {
							if (myTableItems[i][2].equals(tempCode[j])) {
								flag = 1;
							}
						}
						if (flag != 1) {
							tempCode[count] = myTableItems[i][2];
							count++;
						}
					}
				}
			}
			
			// Copies the first count entries in first-seen order; the slots past count are
			// dropped.
			code = new String[count];
			for (int i = 0; i < count; i++) {
				code[i] = tempCode[i];
			}
		}
		return code;
	}

}
