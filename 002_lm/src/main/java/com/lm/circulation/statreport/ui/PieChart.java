/*
 * Opens a Swing window with a single pie chart built from an SWT statistics table: the first
 * column names the slices and the rows supply them. createDataset reads the table, createChart
 * styles the chart, and the constructor places the chart in a panel as the window content.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.statreport.model.CircstatTableInfo;
import com.lm.common.lmoperator.ITableFiller;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class PieChart extends JFrame {
	private static final long serialVersionUID = 1L;
	
    /**
     * Rows of the table as read by createDataset.
     */
    public TableItem[] myItem;    
    
	
    
    public PieChart(String title, Table table, ArrayList<ITableFiller> tableData, 
    		CircstatTableInfo tableInfo) {
        super(title);
        
        PieDataset dataset = createDataset(title, table, tableData, tableInfo);
        
        JFreeChart chart = createChart(dataset);
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(800, 570));
        setContentPane(chartPanel);

    }
    
	
    
    /**
     * Creates a dataset from the table rows.
     * 
     * @return The dataset.
     */
    private PieDataset createDataset(String title, Table table, ArrayList<ITableFiller> tableData, 
    		CircstatTableInfo tableInfo) {
    	
        // These are SWT calls, so the constructor must run on the display thread.
        myItem = table.getItems();
		
    	DefaultPieDataset dataset = new DefaultPieDataset();    	 
	     
    	// Each column overwrites the row's value, so the last column's data remains
    	for (int j = 1; j < tableInfo.getColumnCount(); j++) {												
			for (int i = 0; i < myItem.length-1; i++) {					
				dataset.setValue(myItem[i].getText(0), Double.parseDouble(myItem[i].getText(j)));
			}														
		}
  	        
        return dataset;            
    }


    
    /**
     * Creates a chart.
     * 
     * @param dataset  the dataset.
     * 
     * @return A chart.
     */
    private JFreeChart createChart(PieDataset dataset) {      
        
        // {2} is the slice's share of the total, formatted as a percentage.
        PieSectionLabelGenerator labelGenerator = new StandardPieSectionLabelGenerator(
                "{0} = {2}");
        
        // The two trailing flags turn tooltips on and URL generation off.
        JFreeChart chart = ChartFactory.createPieChart(
            "Pie Chart",  // chart title
            dataset,             // data
            true,               // include legend
            true,
            false
        );

        PiePlot plot = (PiePlot) chart.getPlot();
        // Shown when there are no slices, for example when the table has only one row.
        plot.setNoDataMessage("No data available");
        // False lets the pie stretch into an ellipse to fill the panel.
        plot.setCircular(false);
        // Gap between the pie and its labels, as a fraction of the plot width.
        plot.setLabelGap(0.02);
        plot.setLabelGenerator(labelGenerator);
        return chart;
    }

    
}
