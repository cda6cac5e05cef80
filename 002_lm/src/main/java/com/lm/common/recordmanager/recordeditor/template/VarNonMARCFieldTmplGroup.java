/*
 * Provides the variable non-MARC field section of the template editor: a group with a two-column
 * table of field name and data. Rows are added and read by field name through a
 * VarNonMARCFieldTmplGroupImpl bound to the grandparent TemplateView. The same grandparent is also
 * kept as an IREView so that a mouse-move listener can show the default description of the hovered
 * field as a tooltip. Click handling is attached only when addAllEventListener is called.
 */
package com.lm.common.recordmanager.recordeditor.template;

import com.lm.common.config.Config;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.template.impl.VarNonMARCFieldTmplGroupImpl;
import com.lm.common.recordmetadata.SearchRecField;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class VarNonMARCFieldTmplGroup extends Group {

    public static int COLUMN_RFNAME = 0;
    public static int COLUMN_DATA = 1;
    /**
     * The value of COLUMN_DATA (1) is copied when the class loads; reassigning the non-final
     * COLUMN_DATA afterwards does not change this array.
     */
    public static final int[] TEXTBOX_COLUMNS = new int[]{VarNonMARCFieldTmplGroup.COLUMN_DATA};

    private Table table;
    private ResourceBundle messages;
    private VarNonMARCFieldTmplGroupImpl myImpl;
    
    private IREView templateView;
    
    public VarNonMARCFieldTmplGroup(Composite parent, int style) {
        super(parent, style);
        setLayout(new FormLayout());
        setBackground(Config.getTheme().getBgBase());
        setFont(Config.getTheme().getFontText());

    	// The grandparent is cast both to IREView here and to TemplateView for the helper, so it
    	// must satisfy both types.
    	templateView = (IREView)parent.getParent();        
        
        myImpl = new VarNonMARCFieldTmplGroupImpl((TemplateView)parent.getParent());

        messages = ResourceBundle.getBundle(
                "com.lm.common.recordmanager.recordeditor."+
                "message."+"MessagesBundleREView", new Locale(Config.getLanguage(), Config.getCountry()));

        setText(messages.getString("VariableField"));
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        
        // Show the description of the field under the mouse as tooltip
        table.addMouseMoveListener(new MouseMoveListener() {
        	public void mouseMove(MouseEvent e) {
        		Rectangle clientArea = table.getClientArea();
        		Point pt = new Point(e.x, e.y);
        		// Scanning starts at the first visible row, since rows above it cannot be under
        		// the pointer.
        		int index = table.getTopIndex();
        		while (index < table.getItemCount()) {
        			boolean visible = false;
        			TableItem item = table.getItem(index);
        			for (int i = 0; i < table.getColumnCount(); i++) {
        				Rectangle rect = item.getBounds(i);
        				// The cell under the pointer sets the tooltip, using its row's column-0
        				// text as the field name together with the record type currently on
        				// screen.
        				if (rect.contains(pt)) {
        					table.setToolTipText(
        						SearchRecField.getInstance().getRecFieldRecord(templateView.getFromScreenRecordType(), item.getText(0)).getDefaultDesc());
        				}
        				// A row counts as visible if any of its cells overlaps the table's client
        				// area.
        				if (!visible && rect.intersects(clientArea)) {
        					visible = true;
        				}
        			}
        			// The first row with no cell in the client area ends the scan. For example,
        			// with rows 5 to 14 on screen, row 15 stops it. When the pointer is over no
        			// cell, the previous tooltip stays in place.
        			if (!visible)
        				return;
        			index++;
        		}
        	}
        });        

        FormData fd_table = new FormData();
        fd_table.bottom = new FormAttachment(100, -5);
        fd_table.top = new FormAttachment(0, 5);
        fd_table.right = new FormAttachment(100, -5);
        fd_table.left = new FormAttachment(0, 5);
        table.setLayoutData(fd_table);
        // The table uses a fixed 10-point Microsoft Sans Serif font, while the group itself uses
        // the theme's text font.
        table.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NORMAL));
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableColumn requireCol = new TableColumn(table, SWT.NONE);
        requireCol.setWidth(230);
        requireCol.setText(messages.getString("RequireDataCol"));

        TableColumn dataCol = new TableColumn(table, SWT.NONE);
        dataCol.setWidth(630);
        dataCol.setText(messages.getString("Data"));
        
        myImpl.setMessagesBundle(messages);
        // Only the data column, index 1, is offered to the helper for text-box editing.
        myImpl.setAllowColumnListForCreateTextBox(VarNonMARCFieldTmplGroup.TEXTBOX_COLUMNS);
        myImpl.setTable(table);
    }

    public void dispose() {
        super.dispose();
    }

    protected void checkSubclass() {
    }

    protected Table getTable() {
        return table;
    }

    public void addAllEventListener() {
    table.addMouseListener(new MouseAdapter() {
        public void mouseDoubleClick(MouseEvent e) {
            myImpl.rowDoubleClick();
        }
        public void mouseDown(MouseEvent e) {
            myImpl.cellOfTableClick(e);
        }            
    });        
    }
    
    public void clearData() {
    // Removes the rows directly on the table rather than through the helper.
    table.removeAll();
    }
    
    public void setToViewMode() {
    	;
    }
    
    public void addVariableNonMarcData(final String name, final String value) {
    	// Rows are keyed by field name; the helper decides how a name that is already present is
    	// handled.
    	myImpl.addVariableNonMarcData(name, value);
    }
    
    public String getVariableNonMarcData(final String name) {
    	return myImpl.getVariableNonMarcData(name);
    }
    
    public String []getCurrentAvaliableVarNonMARCFieldName() {
    	// Returns whatever list of field names the helper currently reports as available.
    	return myImpl.getCurrentAvaliableVarNonMARCFieldName();
    }    
}
