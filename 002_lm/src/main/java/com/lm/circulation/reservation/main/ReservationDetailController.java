/*
 * Connects the reservation detail view's buttons, tab folder and item table to
 * ReservationDetailCompositeModel. The edit and view buttons open a record editor for the bib or
 * for the selected item, using ids from the model's static bibItemRecord. Switching tabs or
 * selecting an item row passes that row to the model and refreshes the reserve tab for it. The
 * three reserve buttons call reserve with level b, l or i, which adds a queue entry through
 * ReserveAction, commits or rolls back, and reloads the tables.
 */
package com.lm.circulation.reservation.main;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.circulation.reservation.common.ReserveAction;
import com.lm.circulation.reservation.common.ReserveOnLevelRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ReservationDetailController 
{

   private ReservationDetailCompositeModel model;
   private ReservationDetailComposite view;
   private ReserveAction action;

   /**
    * constructor
    * @param rc_model
    * @param rsdetail_view
    */
   public ReservationDetailController(ReservationDetailCompositeModel rc_model, ReservationDetailComposite rsdetail_view) 
   {
      model = rc_model;
      view = rsdetail_view;

      // A single action instance, tied to the view's shell, is reused by every reserve call.
      action = new ReserveAction(null, view.getShell() );

      view.addEditButtonSelectionListener(new SelectionAdapter() 
      {
         public void widgetSelected(SelectionEvent e) 
         {
          
            RELiteOperator reLite = new RELiteOperator(view.getShell() );
            // The id list holds the shared record's bib id while editRecord gets the model's bib
            // id; these agree once setItemSummaryRecord or reserve has copied the model's id into
            // the record.
            BibItemReserveRecord record =  ReservationDetailCompositeModel.bibItemRecord;
            RecordIdList recList = new RecordIdList();
            recList.addRecordId(record.getBibId());
            reLite.editRecord('b', model.getBibId(), recList);
         }
      });
      
      view.addViewButtonSelectionListener(new SelectionAdapter() 
      {
         public void widgetSelected(SelectionEvent e) 
         {
          
            RELiteOperator reLite = new RELiteOperator(view.getShell() );
            BibItemReserveRecord record =  ReservationDetailCompositeModel.bibItemRecord;
            RecordIdList recList = new RecordIdList();
            recList.addRecordId(record.getBibId());
            reLite.viewRecord('b', model.getBibId(), recList);
         }
      });
      
      
      view.addEditItemSumButtonSelectionListener(new SelectionAdapter() 
      {
         public void widgetSelected(SelectionEvent e) 
         {
          
            RELiteOperator reLite = new RELiteOperator(view.getShell() );
            // Uses the item id of the last item-summary row chosen; before any choice it is
            // whatever the shared record already holds.
            BibItemReserveRecord record =  ReservationDetailCompositeModel.bibItemRecord;
            RecordIdList recList = new RecordIdList();
            recList.addRecordId(record.getItemid());
            reLite.editRecord('i', record.getItemid(), recList);
         }
      });
      
      
      view.addViewItemSumButtonSelectionListener(new SelectionAdapter() 
      {
         public void widgetSelected(SelectionEvent e) 
         {
          
            RELiteOperator reLite = new RELiteOperator(view.getShell() );
            BibItemReserveRecord record =  ReservationDetailCompositeModel.bibItemRecord;
            RecordIdList recList = new RecordIdList();
            recList.addRecordId(record.getItemid());
            reLite.viewRecord('i', record.getItemid(), recList);
         }
      });

      
      /**
       ***********************************************************************************************************
       ***************************************** Tab Folder Table *************************************************
       ***********************************************************************************************************
       */
      view.addTabFolderSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) 
          {
             // Tab index 0 has the view reload its own data first.
             if (view.getTabFolderSelect() == 0) 
             {
                view.setData();
             }

             // -1 means no item row is selected; the reserve tab is then cleared with ids -1 and
             // an empty location.
             if (view.getItemTableSelection() != -1) 
             {
                // Must run before the shared record is read, because it writes the selected row's
                // item and location ids into it.
                model.setItemSummaryRecord(view.getItemTableSelection() );
                
                BibItemReserveRecord bibItemRecord = ReservationDetailCompositeModel.bibItemRecord;
                // Column 2 of the item table is taken as the location name for the shared record.
                bibItemRecord.setLoc_name(view.getItemTableName(view.getItemTableSelection(), 2) );

                view.setReserveTabData(bibItemRecord.getBibId(), bibItemRecord.getItemid(), bibItemRecord.getLocId());
             }
             else
             {
                view.setReserveTabData( -1, -1, "");
             }
             
             // Buttons are disabled first and then enabled again, so the view applies its enable
             // rules to a fresh state.
             view.setButtonDisable();
             view.setButtonEnable();
          }
       });

      
      view.addItemTableSelectionListener(new SelectionAdapter()
      {
          public void widgetSelected(SelectionEvent e) 
          {
             // Same steps as the tab handler, without the tab-0 reload and without the -1 check,
             // since a selection event implies a chosen row.
             view.setButtonEnable();
             model.setItemSummaryRecord(view.getItemTableSelection() );
             
             BibItemReserveRecord bibItemRecord = ReservationDetailCompositeModel.bibItemRecord;
             bibItemRecord.setLoc_name(view.getItemTableName(view.getItemTableSelection(), 2) );

             view.setReserveTabData(bibItemRecord.getBibId(), bibItemRecord.getItemid(), bibItemRecord.getLocId());
          }
       });
      
      view.addBibReserveItemSummaryButtonSelectionListener(new SelectionAdapter()  
      {
         public void widgetSelected(SelectionEvent e)
         {
        	 reserve('b');
         }
     });

      view.addBranchReserveItemSummaryButtonSelectionListener(new SelectionAdapter()    
      {
          public void widgetSelected(SelectionEvent e)
          {
         	 reserve('l');
          }
      });
      
      view.addItemReserveItemSummaryButtonSelectionListener(new SelectionAdapter()    
      {
         public void widgetSelected(SelectionEvent e)
         {
        	 reserve('i');
         }
      });
   }
   
   private void reserve(char level)
   {

	   // The shared record's bib id is refreshed from the model before the reserve tab is redrawn
	   // with it below.
	   BibItemReserveRecord bibItemRecord = ReservationDetailCompositeModel.bibItemRecord;
       bibItemRecord.setBibId(model.getBibId() );
       ReserveOnLevelRecord record = new ReserveOnLevelRecord();
       // An item-level reserve carries the item id, while bib and branch levels both carry the bib
       // id and differ only by the level set below.
       if (level == 'i')
       {
        	 record.setItemid(bibItemRecord.getItemid());
       }
       else if (level == 'b')
       {
           record.setBibid(model.getBibId() );
       }
       else if (level == 'l')
       {
           record.setBibid(model.getBibId() );
       }
   
         record.setLevel(level);

         try 
         {
             // A true result commits and refreshes the screen; false rolls back with no message to
             // the user.
             if (action.addReserveQ(record, Config.getLocation() ) )
             {
                DbConfig.getInstance().commit();

                // Reloads the item summary from the database so the queue count shows the new
                // entry; this also replaces the model's stored summary list.
                view.setTableData(model.bibSummaryTab() );
                
                view.setReserveTabData(bibItemRecord.getBibId(), bibItemRecord.getItemid(), bibItemRecord.getLocId());
                // Refreshes the model's list of patron, item and queue order for this bib after
                // the insert.
                model.setPtnItemQorderList(model.getBibId() );

                view.setDeselection();   //전체 초기화
             }
             else
             {
                DbConfig.getInstance().rollback();
             }
          }
          catch (SQLException e1) 
          {
             // Logs the error, rolls back, and shows a dialog that names the level through
             // RecordType.
             Logger.getLogger(getClass()).error("Cannot reserve " + RecordType.getDescription(level), e1);
             DbConfig.getInstance().rollback();
             Messenger.error(view.getShell(), "Cannot reserve " + RecordType.getDescription(level));
          }
    
	   
   }
}
