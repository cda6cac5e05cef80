/*
 * Opens a Swing window with one pie per table column, built from the rows of an SWT statistics
 * table. The constructor reads the table into a category dataset, builds a multiple-pie chart from
 * it, and sets a chart panel as the window content.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.statreport.model.CircstatTableInfo;
import com.lm.common.lmoperator.ITableFiller;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.util.TableOrder;

public class MultiPieChart extends JFrame {
	private static final long serialVersionUID = 1L;
	
    /**
     * Snapshot of the table rows, taken in createDataset.
     */
    public TableItem[] myItem;    
    
    
    public MultiPieChart(String title, Table table, ArrayList<ITableFiller> tableData,
    		CircstatTableInfo tableInfo) {
        super(title);
        
        CategoryDataset dataset = createDataset(title, table, tableData, tableInfo);

        JFreeChart chart = createChart(dataset);
        // Enables the properties, save and print menu items and tooltips, but not zooming.
        ChartPanel chartPanel = new ChartPanel(chart, true, true, true, false, true);
        chartPanel.setPreferredSize(new Dimension(600, 380));
        setContentPane(chartPanel);

    }

    
    
    
    private JFreeChart createChart(CategoryDataset dataset) {    
                        
        // Labels each slice with its key and its percentage share of its own pie.
        PieSectionLabelGenerator labelGenerator = new StandardPieSectionLabelGenerator(
                "{0} = {2}");

        // BY_COLUMN makes each column key a separate pie whose slices are the row keys.
        JFreeChart chart = ChartFactory.createMultiplePieChart(
            "Multiple Pie Chart", dataset, TableOrder.BY_COLUMN,true, true, false);

        MultiplePiePlot plot = (MultiplePiePlot) chart.getPlot();
        // Styling the template pie chart applies the small label font and the label format to
        // every pie drawn.
        JFreeChart subchart = plot.getPieChart();
        PiePlot p = (PiePlot) subchart.getPlot();
        p.setLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        p.setLabelGenerator(labelGenerator);

        return chart;
    }

    
    
    
    /**
     * Creates a dataset from the table rows, one pie per column.
     * 
     * @return The dataset.
     */
    private CategoryDataset createDataset(String title, Table table, ArrayList<ITableFiller> tableData,
    		CircstatTableInfo tableInfo) {	   
    	// Reading items and cell text are SWT calls, so construction must run on the display
    	// thread.
    	myItem = table.getItems();		 
		
    	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    	 
	    // Skip the first and the last two columns and the last row
    	for (int j = 1; j < tableInfo.getColumnCount()-2; j++) {												
			for (int i = 0; i < myItem.length-1; i++) {								
				dataset.addValue(Integer.parseInt(myItem[i].getText(j)), myItem[i].getText(0), tableInfo.getColumnHeader(j));				
			}														
		}
	  	  	      
	    return dataset;            
	    
    }
    
    
    
    
}
