/*
 * Hosts the template catalogue in a parent tab, switching the tab's control between a browser view
 * and an editor view. The constructor wires a browser model and view to the shared adapter and
 * opens the browser on record type 'b'. The models then call back into the adapter to open an
 * editor, and the adapter records in its status field which view is shown. Closing goes through
 * the adapter, which asks the shown model to close, disposes that view's composite and then the
 * tab, and sets the closed flag.
 */
package com.lm.catalogue.template;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.catalogue.template.browser.TemplateBrowserModel;
import com.lm.catalogue.template.browser.TemplateBrowserView;
import com.lm.catalogue.template.common.data.TemplateData;
import com.lm.catalogue.template.common.event.TemplateAdapter;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.editor.view.TemplateEditorView;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.widgets.Composite;

public class TemplateController implements LmComponent
{
  private TemplateBrowserModel browserModel;
  private TemplateEditorModel editorModel;
  private TemplateBrowserView browserView;
  private TemplateEditorView editorView;
  private boolean closed = false;
  private Composite parent;
  private LmComponentContext context;

  // status: 1 = browser shown, 2 = editor shown, 3 = closed, 4 = closing
  private TemplateAdapter adapter = new TemplateAdapter()
  {
    // Starts at 0, which matches no branch in close, so a close before any view opens changes
    // nothing and returns 0.
    int status = 0;
    public void openBrowser(char recordType)
    {
      // Once closed (3), open requests are ignored, so a disposed tab is never given a new
      // control.
      if (status != 3)
      {
        browserModel.setRecordType(recordType, browserView);
        context.getParentTab().setControl(browserView.getComposite());
        status = 1;
      }
    }

    public void openEditor(TemplateData data)
    {
      if (status != 3)
      {
        // A fresh editor model and view are built on every open; earlier ones are not reused.
        editorModel = new TemplateEditorModel();
        editorView = new TemplateEditorView(parent, editorModel);
        editorModel.setTemplateListener(adapter);
        editorModel.setTemplateData(data);
        context.getParentTab().setControl(editorView.getComposite());
        status = 2;
      }
    }

    public int close()
    {
      // Re-entry guard: the browser model's close calls back into this method, and status 4 makes
      // that nested call return at once instead of looping.
      if (status == 4)
        return status;
      if (status == 1)
      {
        status = 4;
        if (browserModel.close())
        {
          if (browserView.getComposite() != null && !browserView.getComposite().isDisposed())
            browserView.getComposite().dispose();
          status = 3;
        }
        else
        {
          // The model refused to close, so the browser stays shown and the tab is kept.
          status = 1;
        }
      }
      else if (status == 2)
      {
        status = 4;
        if (editorModel.close(editorView))
        {
          if (editorView.getComposite() != null && !editorView.getComposite().isDisposed())
            editorView.getComposite().dispose();
          status = 3;
        }
        else
        {
          status = 2;
        }
      }
      if (status == 3)
      {
        if (!context.getParentTab().isDisposed())
          context.getParentTab().dispose();
        closed = true;
      }
      return status;
    }
  };

  public TemplateController(Composite parent, LmComponentContext context)
  {
    this.context = context;
    this.parent = parent;
    browserModel = new TemplateBrowserModel();
    browserView = new TemplateBrowserView(parent, browserModel);
    ConfigGui.setControlProperties(browserView);
    browserModel.setTemplateListener(adapter);
    adapter.openBrowser('b');
  }

  public void show()
  {
    context.getParentTab().getParent().setSelection(context.getParentTab());
    context.getParentTab().getParent().showSelection();
  }

  /**
   * Maps the adapter status to 1 only when fully closed (3) and to -1 otherwise, e.g. 1 or 2 after
   * a refused close, or 0 if nothing was open.
   */
  public int close()
  {
    int status = adapter.close();
    if (status == 3)
      return 1;
    return -1;
  }

  public boolean isClosed()
  {
    return closed;
  }

  public void updatePermission(Staff staff)
  {
  }

  public boolean checkDirty()
  {
    return false;
  }
}
