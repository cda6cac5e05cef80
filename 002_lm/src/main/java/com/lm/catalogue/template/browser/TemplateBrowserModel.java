/*
 * Backs the template browser: it keeps the template heads shown for one record type and turns
 * browser actions into database work and editor requests. Actions that touch stored templates go
 * through TemplateOperator, and their paths end with a commit or rollback on the DbConfig
 * connection; edit and delete first take a lock on the template. Loaded or newly built
 * TemplateData is given a mode and handed to the adapter, which opens the editor. After the head
 * list is reloaded, each registered view is refreshed so it can read the list back through get and
 * size.
 */
package com.lm.catalogue.template.browser;

import com.lm.catalogue.template.Template;
import com.lm.catalogue.template.common.ITemplateBrowserView;
import com.lm.catalogue.template.common.TemplateException;
import com.lm.catalogue.template.common.TemplateOperator;
import com.lm.catalogue.template.common.TemplatePermission;
import com.lm.catalogue.template.common.data.TemplateData;
import com.lm.catalogue.template.common.data.TemplateHeadData;
import com.lm.catalogue.template.common.event.TemplateAdapter;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

public class TemplateBrowserModel
{
  /**
   * Must be set before any action runs, since openEditor and close call it without a null check.
   */
  private TemplateAdapter adapter;

  public void setTemplateListener(TemplateAdapter atl)
  {
    adapter = atl;
  }

  /**
   * Views to refresh after the head list changes; a view added twice is refreshed twice.
   */
  private List views = new ArrayList();

  public void addView(ITemplateBrowserView view)
  {
    views.add(view);
  }

  private void notifyUpdate()
  {
    Iterator iView = views.iterator();
    while (iView.hasNext())
    {
      ((ITemplateBrowserView) iView.next()).refresh();
    }
  }

  /**
   * Filtered heads for the current record type; cleared and refilled on every reload.
   */
  private List templateHeads = new ArrayList();
  /**
   * Defaults to 'b', the same type the controller opens first.
   */
  private char recordType = 'b';

  private void openEditor(TemplateData data)
  {
    // Null data is skipped, so no editor opens.
    if (data != null)
      adapter.openEditor(data);
  }

  public void newTemplate(char recordType, char typeMat)
  {
    TemplateData data = new TemplateData(recordType, typeMat);
    data.getHead().setStaffID(LmSession.getCurrentStaff().getStaffId());
    data.setMode(100);
    SearchRecField srf = SearchRecField.getInstance();

    // Each known record type adds its uneditable fields, pairing each name with the mandatory flag
    // at the same index; a type other than 'b', 'i' or 'p' gets none of these fields, but the
    // editor still opens.
    if (recordType == 'b')
    {
      for (int i = 0; i < Template.UNEDITABLE_RFNAME_BIB.length; i++)
      {
        int fieldId = srf.getFieldIdFromCandidateKey('b', Template.UNEDITABLE_RFNAME_BIB[i]);
        try
        {
          data.getNonMarcFields().add(fieldId, "", Template.UNEDITABLE_MANDATORY_BIB[i], false);
        } catch (TemplateException e)
        {
          // A field that cannot be added is only printed, and the loop goes on with the next one.
          e.printStackTrace();
        }
      }
    }
    else if (recordType == 'i')
    {
      for (int i = 0; i < Template.UNEDITABLE_RFNAME_ITEM.length; i++)
      {
        int fieldId = srf.getFieldIdFromCandidateKey('i', Template.UNEDITABLE_RFNAME_ITEM[i]);
        try
        {
          data.getNonMarcFields().add(fieldId, "", Template.UNEDITABLE_MANDATORY_ITEM[i], false);
        } catch (TemplateException e)
        {
          e.printStackTrace();
        }
      }
    }
    else if (recordType == 'p')
    {
      for (int i = 0; i < Template.UNEDITABLE_RFNAME_PATRON.length; i++)
      {
        int fieldId = srf.getFieldIdFromCandidateKey('p', Template.UNEDITABLE_RFNAME_PATRON[i]);
        try
        {
          data.getNonMarcFields().add(fieldId, "", Template.UNEDITABLE_MANDATORY_PATRON[i], false);
        } catch (TemplateException e)
        {
          e.printStackTrace();
        }
      }
    }
    openEditor(data);
  }

  public void viewTemplate(int templateId, ITemplateBrowserView view)
  {
    try
    {
      // Viewing takes no lock; the commit only ends the read transaction.
      TemplateData data = TemplateOperator.loadTemplate(templateId);
      if (data == null)
        throw new SQLException("Template " + templateId + " cannot be loaded");
      data.setMode(102);
      DbConfig.getInstance().commit();
      openEditor(data);
    } catch (SQLException e)
    {
      String msg = "SQLException @TemplateBrowserModel.viewTemplate";
      Logger.getLogger(getClass()).error(msg, e);
      Messenger.error(view.getComposite().getShell(), msg);
    }
  }

  public void editTemplate(int templateId, ITemplateBrowserView view)
  {
    try
    {
      // lockTemplate reports whether the lock was taken; on success the commit after loading makes
      // the lock durable.
      if (lockTemplate(templateId, view))
      {
        TemplateData data = TemplateOperator.loadTemplate(templateId);
        if (data == null)
        {
          // the lock taken above is undone with the failed load
          DbConfig.getInstance().rollback();
          throw new SQLException("Template " + templateId + " cannot be loaded");
        }
        data.setMode(101);
        DbConfig.getInstance().commit();
        openEditor(data);
      }
      else //can not open edit mode
      {
        // Lock refused: the commit ends the transaction, the user gets message 317 and the list is
        // reloaded to show the current state.
        DbConfig.getInstance().commit();
        view.showMessage(201, TemplateMessageHandler.editor().getMessage(317));
        loadTemplateHeadList(getRecordType(), view);
      }
    } catch (SQLException e)
    {
      String msg = "SQLException @TemplateBrowserModel.editTemplate";
      Logger.getLogger(getClass()).error(msg, e);
      Messenger.error(view.getComposite().getShell(), msg);
    }
  }

  public void copyTemplate(int templateId, ITemplateBrowserView view)
  {
    // No lock or commit here: the source is only read to build a new template, and this call is
    // outside any SQLException handling.
    TemplateData loaded = TemplateOperator.loadTemplate(templateId);
    if (loaded == null)
    {
      String msg = "SQLException @TemplateBrowserModel.viewTemplate";
      Logger.getLogger(getClass()).error(msg);
      Messenger.error(view.getComposite().getShell(), msg);
    }
    else
    {
      TemplateData data = (TemplateData) loaded.clone();
      data.setMode(103);
      data.getHead().setStaffID(LmSession.getCurrentStaff().getStaffId());
      // Id -1 and blanked name and descriptions detach the clone from its source, and locked 'n'
      // clears any lock state copied with it.
      data.getHead().setId(-1);
      data.getHead().setName("");
      data.getHead().setEnDesc("");
      data.getHead().setThDesc("");
      data.getHead().setStaffID(LmSession.getCurrentStaff().getStaffId());
      data.getHead().setLocked('n');
      openEditor(data);
    }
  }

  public void deleteTemplate(int templateId, ITemplateBrowserView view)
  {
    try
    {
      if (lockTemplate(templateId, view))
      {
        int result = view.showMessage(202, "Are you sure to delete this template ?");
        // Only an SWT.YES answer deletes; any other answer releases the lock taken above and
        // commits that release.
        if (result == SWT.YES)
        {
          TemplateOperator.deleteTemplate(templateId);
          DbConfig.getInstance().commit();
          loadTemplateHeadList(getRecordType(), view);
        }
        else
        {
          TemplateOperator.lockTemplate(templateId, false);
          DbConfig.getInstance().commit();
        }
      }
      else
      {
        DbConfig.getInstance().commit();
        view.showMessage(201, TemplateMessageHandler.editor().getMessage(317));
      }
    } catch (SQLException e)
    {
      String msg = "SQLException @TemplateBrowserModel.deleteTemplate";
      Logger.getLogger(getClass()).error(msg, e);
      Messenger.error(view.getComposite().getShell(), msg);
    }
  }

  public void setRecordType(char recordType, ITemplateBrowserView view)
  {
    this.recordType = recordType;
    loadTemplateHeadList(recordType, view);
  }

  public char getRecordType()
  {
    return recordType;
  }

  private void loadTemplateHeadList(char recordType, ITemplateBrowserView view)
  {
    try
    {
      // The operator's result is filtered again here by record type and by the current staff's
      // permissions.
      List allTemplateHeads = TemplateOperator.getTemplateHead(recordType);
      templateHeads.clear();
      for (int i = 0; i < allTemplateHeads.size(); i++)
      {
        TemplateHeadData data = (TemplateHeadData) allTemplateHeads.get(i);
        // Kept if the staff has control permission, or has modify or view permission and the
        // template is shareable 'y', or is 'n' and owned by them. Example: view-only staff see
        // every 'y' template but not another staff's 'n' one; a shareable value other than 'y' or
        // 'n' passes only with control permission.
        if (data.getRecordType() == recordType && (
          TemplatePermission.checkPermissionControl() ||
            (TemplatePermission.checkPermissionModify() && data.getShareable() == 'y') ||
            (TemplatePermission.checkPermissionModify() && data.getShareable() == 'n' && data.getStaffID() == LmSession.getCurrentStaff().getStaffId()) ||
            (TemplatePermission.checkPermissionView() && data.getShareable() == 'y') ||
            (TemplatePermission.checkPermissionView() && data.getShareable() == 'n' && data.getStaffID() == LmSession.getCurrentStaff().getStaffId())))
          templateHeads.add(data);

      }
      // The commit ends the read, then each view refreshes from the new list.
      DbConfig.getInstance().commit();
      notifyUpdate();
    } catch (SQLException e)
    {
      String msg = "SQLException @TemplateBrowserModel.loadTemplateHeadList";
      Logger.getLogger(getClass()).error(msg, e);
      Messenger.error(view.getComposite().getShell(), msg);
    }
  }

  private boolean lockTemplate(int templateId, ITemplateBrowserView view) throws SQLException
  {
    return TemplateOperator.lockTemplate(templateId, true);
  }

  public List getTemplateHeads()
  {
    // Returns the live list, so callers see later reloads, and any change they make alters the
    // model.
    return templateHeads;
  }

  public TemplateHeadData get(int index)
  {
    // Index must lie in 0..size()-1, or ArrayList throws.
    return (TemplateHeadData) templateHeads.get(index);
  }

  public int size()
  {
    return templateHeads.size();
  }

  public boolean close()
  {
    // When called from the adapter's close, its status is 4, so this nested call returns at once;
    // true is always returned, so the browser never holds the tab open.
    adapter.close();
    return true;
  }
}
