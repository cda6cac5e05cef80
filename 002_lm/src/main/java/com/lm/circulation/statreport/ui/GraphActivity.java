/*
 * Builds a Swing frame holding a JFreeChart bar chart whose values are read from the cells of an
 * SWT table. createDataset reads the table's items into a category dataset, createChart wraps that
 * dataset in a bar plot, and the constructor puts the chart into a ChartPanel as the frame's
 * content pane.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.statreport.model.CircstatTableInfo;
import com.lm.common.lmoperator.ITableFiller;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class GraphActivity extends JFrame {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the table's items as read in createDataset; it is refilled each time a dataset is
     * built.
     */
    public TableItem[] myItem;

    /**
     * Creates a frame showing a bar chart of the table's values.
     */
    public GraphActivity(String title, Table table, ArrayList<ITableFiller> list, CircstatTableInfo tableInfo) {
        super(title);
        // The dataset must exist before the chart, since the plot is built around it.
        CategoryDataset dataset = createDataset(title, table, list, tableInfo);
        JFreeChart chart = createChart(dataset);
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(800, 570));
        setContentPane(chartPanel);
    }

    /**
     * create the dataset from the table items
     * @param title
     * @param table
     * @param list 
     * @param tableInfo 
     * @return the dataset
     */
    private CategoryDataset createDataset(String title,
            Table table, ArrayList<ITableFiller> list, CircstatTableInfo tableInfo) {
        myItem = table.getItems();
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // Skips column 0, which supplies the category labels, and the last two columns; with
        // getColumnCount() of 5, j takes only 1 and 2, giving two series.
        for (int j = 1; j < tableInfo.getColumnCount() - 2; j++) {
            // Leaves out the last table row; with 4 items, rows 0 to 2 are charted.
            for (int i = 0; i < myItem.length -1 ; i++) {
                // Every charted cell must hold integer text, or Integer.parseInt throws
                // NumberFormatException and the frame is not built. The series key is the column
                // header and the category is the row's column-0 text.
                dataset.addValue(Integer.parseInt(myItem[i].getText(j)),
                        tableInfo.getColumnHeader(j), myItem[i].getText(0));
            }
        }
        return dataset;
    }

    /**
     * created the chart plot
     * @param dataset
     * @return the chart
     */
    private JFreeChart createChart(CategoryDataset dataset) {

        // create a custom renderer...
        BarRenderer renderer = new BarRenderer();
        // Tooltips show "{1}={2}", which is category=value, with the value formatted by "0", so no
        // decimals appear.
        renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator(
                "{1}={2}", new DecimalFormat("0")));
        renderer.setBaseItemLabelsVisible(true);
        renderer.setDrawBarOutline(false);

        CategoryAxis domainAxis = new CategoryAxis("Group by");
        ValueAxis valueAxis = new NumberAxis("Value");
        CategoryPlot plot = new CategoryPlot(dataset, domainAxis, valueAxis,
                renderer);

        // draw the category labels rotated upwards by 22.5 degrees
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions
                .createUpRotationLabelPositions(Math.PI / 8.0));

        // The single-argument JFreeChart constructor uses JFreeChart's default title font and
        // shows a legend, one entry per series (table column).
        JFreeChart chart = new JFreeChart(plot);

        return chart;

    }

    public static void main(String[] args) {

    }

}
