package com.lm.common.config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Applies the shared theme to SWT widgets. Widget kinds are matched by exact class, so subclasses
 * of Table, Text and the others get the base background and normal font.
 */
public class ConfigGui {

  /**
   * Set the general properties of the CTabFolder.
   * 
   * @param cTabFolder
   *          The CTabFolder for which to set the properties.
   * @param folderLevel
   *          The level at which the CTabFolder is.
   */
  public static void setCTabFolderOption(CTabFolder cTabFolder, int folderLevel) {
    if (cTabFolder != null) {
      cTabFolder.setSimple(false);
      cTabFolder.setBackground(Config.getTheme().getBgBase());
      cTabFolder.setFont(Config.getTheme().getFontText());
      // A single colour at 100 percent gives a solid, vertical selection background whose colour
      // depends on the folder's nesting level.
      cTabFolder.setSelectionBackground(
	  Config.getTheme().getColorTabGradient(folderLevel), new int[] { 100 }, true);
      cTabFolder.setBorderVisible(true);
    }
  }

  /**
   * Set the properties of each given SWT Control object. The method also
   * traverses trough the given object if it is a Composite, in order to set
   * all properties of all controls in a shell.
   * 
   * @param control
   *          The SWT Control object for which to set the properties.
   */
  public static void setControlProperties(Control control) {
    if (control != null) {
      Color bg = null;
      Color fg = Config.getTheme().getColorTextNorm();
      if (control.getClass().equals(Table.class)
	  || control.getClass().equals(List.class)
	  || control.getClass().equals(Tree.class)) {
	bg = Config.getTheme().getBgTable();
      } else if (control.getClass().equals(Text.class)
	  || control.getClass().equals(StyledText.class)
	  || control.getClass().equals(Combo.class)
	  || control.getClass().equals(CCombo.class)
	  || control.getClass().equals(Spinner.class)) {
	bg = Config.getTheme().getBgText();
      } else {
	bg = Config.getTheme().getBgBase();
      }
      // && binds tighter than ||, so every Group is bold but a Button is bold only when it has the
      // PUSH style.
      if (control.getClass().equals(Group.class)
	  || control.getClass().equals(Button.class)
	  && (control.getStyle() & SWT.PUSH) == SWT.PUSH) {
	control.setFont(Config.getTheme().getFontBold());
      } else {
	control.setFont(Config.getTheme().getFontText());
      }
      control.setBackground(bg);
      control.setForeground(fg);
      // For a tab folder only the control attached to each tab item is themed and walked, not the
      // folder's own children.
      if (control.getClass().equals(CTabFolder.class)) {
	CTabItem[] items = ((CTabFolder) control).getItems();
	for (int i = 0; i < items.length; i++) {
	  if (items[i].getControl() != null) {
	    setControlProperties(items[i].getControl());
	  }
	}
      } else if (!control.getClass().equals(Table.class)) {
	if (control instanceof Composite) {
	  setControlProperties(((Composite) control).getChildren());
	}
      }
    }
  }

  /**
   * Set the properties of each given SWT Control object. The method also
   * traverses trough the given object if it is a Composite, in order to set
   * all properties of all controls in a shell.
   * 
   * @param controls
   *          Array of SWT Control objects for which to set the properties.
   */
  public static void setControlProperties(Control[] controls) {
    // controls must not be null; null entries inside it are skipped by the single-control
    // overload.
    for (int i = 0; i < controls.length; i++) {
      setControlProperties(controls[i]);
    }
  }

}
