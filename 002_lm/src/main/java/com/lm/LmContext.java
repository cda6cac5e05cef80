package com.lm;

import com.lm.acquisition.AcquisitionWindow;
import com.lm.authentication.AuthenticationWindow;
import com.lm.catalogue.CatalogueWindow;
import com.lm.circulation.CirculationWindow;
import com.lm.common.config.Config;
import com.lm.management.ManagementWindow;
import com.lm.serials.SerialWindow;

/**
 * Module (feature) context class.
 * This class contains an instance of a module here directly.
 */
public class LmContext {

  /** this application title */
  protected String applicationTitle;

  /** 
   * Cached module window instances, indexed by module id.
   */
  protected LmWindow[] windows;

  protected LmContext() {
    if (Config.getModule().isOnline())
      this.applicationTitle = LmApp.titleVersion.toString() + Config.getBuildVersion() + LmApp.buildNumber.toString();
    else
      this.applicationTitle = "LM Offline";
    // The configured application size fixes the module count, which sets both getSize() and the
    // number of navigation slots.
    this.windows = new LmWindow[Config.getModule().getApplicationSize()];
  }

  public final String getApplicationTitle() {
    return this.applicationTitle;
  }

  /**
   * Get module window instance.
   */
  public LmWindow getWindow(int id, boolean createIfNotExist) {
    // Ids past the end yield null instead of throwing.
    if (id > windows.length - 1)
      return null;
    // A missing window is created only on request. A closed one is replaced only when
    // createIfNotExist is true; otherwise the closed instance is returned.
    if (windows[id] == null)
      if (!createIfNotExist)
        return null;
      else
        createWindow(id);
    else if (windows[id].isClosed() && createIfNotExist)
      createWindow(id);

    return windows[id];
  }

  /**
   * @return maximum menu
   */
  public final int getSize() {
    return this.windows.length;
  }

  /**
   * Create module instance
   */
  protected void createWindow(int id) {
    String moduleName = Config.getModule().getModuleName(id);
    LmWindowContext mContext = Creator.createWindowContext(id, moduleName);
    switch (id) {
    case 0:
      // Offline, slot 0 stays null, so getWindow(0, true) returns null. Ids above 5 also stay
      // null.
      if (Config.getModule().isOnline())
        this.windows[id] = new AuthenticationWindow(mContext);
      break;
    case 1:
      this.windows[id] = new ManagementWindow(mContext);
      break;
    case 2:
      this.windows[id] = new CatalogueWindow(mContext);
      break;
    case 3:
      this.windows[id] = new CirculationWindow(mContext);
      break;
    case 4:
      this.windows[id] = new SerialWindow(mContext);
      break;
    case 5:
      this.windows[id] = new AcquisitionWindow(mContext);
      break;
    }

  }

  /** 
   * Get module name based on the Id.
   * @return the configured module name
   */
  public final String getWindowName(int id) {
    return Config.getModule().getModuleName(id);
  }

  public final String getWindowImageName(int id) {
    // Spaces, slashes and underscores are stripped for the image lookup, so "Serial / Acq_X"
    // becomes "SerialAcqX".
    return getWindowName(id).replaceAll("[ /_]", "");
  }

  /**
   * @return <code>true</code> if <code>moduleId</code> is installed.
   * @param moduleId
   */
  public final boolean isInstalled(int moduleId) {
    // A first component of "X" marks the module as not installed. At least one component must
    // exist.
    if (com.lm.common.config.Config.getModule().getComponents(moduleId)[0].equals("X"))
      return false;
    return true;
  }

}
