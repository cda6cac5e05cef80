package com.lm.catalogue.statreport.graph;

import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.swt.ChartComposite;

/**
 * Base view for one chart. Subclass constructors must assign chart before createPartControl runs.
 */
public class ChartViewer extends ViewPart
{

	public final static int WIDTH = 550;
	public final static int HEIGHT = 400;

	public final static int VERTICAL_SPACE = 5;
	public final static int MARGIN_TOP = 5;
	public final static int MARGIN_LEFT = 5;
	public final static int MARGIN_RIGHT = 5;
	public final static int MARGIN_BOTTOM = 5;

	protected JFreeChart chart;

	private CTabItem tabItem = null;

	/**
	 * setCurrentTab must be called first, since the composite is attached to that tab.
	 */
	public void createPartControl(Composite parent)
	{
		ChartComposite frame = new ChartComposite(parent, SWT.NONE, chart, true);
		frame.setBackground(Config.getTheme().getBgBase());

		// If the title has no space at or after index 5, the whole title is used.
		String title = chart.getTitle().getText();

		// Tab text is the title up to the first space found from index 5 on, or the whole title when there is none
		int end = title.indexOf(' ', MARGIN_TOP);
		tabItem.setText(end < 0 ? title : title.substring(0, end));
		tabItem.setControl(frame);
	}

	public void setCurrentTab(CTabItem tabItem)
	{
		this.tabItem = tabItem;
	}

	/**
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
	public void setFocus()
	{
	}

	public JFreeChart getChart()
	{
		return chart;
	}
}
