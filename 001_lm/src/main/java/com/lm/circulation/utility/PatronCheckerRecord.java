/*
 * Holds the result of one patron check: the patron, their CIRCTRAN rows, their fines and their
 * items with titles. The getters return the live lists, which CirculationChecker.checkPatron fills
 * by adding to them directly.
 */
package com.lm.circulation.utility;

import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;

import java.util.ArrayList;

public class PatronCheckerRecord {
  
  private PatronRecord patron = new PatronRecord();
  private ArrayList<CircTranRecord> circs = new ArrayList<CircTranRecord>();
  private ArrayList<FineTranRecord> fines = new ArrayList<FineTranRecord>();
  private ArrayList<ItemTitleRecord> items = new ArrayList<ItemTitleRecord>();

  public PatronRecord getPatron() {
    return patron;
  }

  public ArrayList<CircTranRecord> getCircs() {
    return circs;
  }

  public ArrayList<FineTranRecord> getFines() {
    return fines;
  }
  
  public ArrayList<ItemTitleRecord> getItems() {
    return items;
  }
  
  public int getCircsCount() {
    return circs.size();
  }
  
  /**
   * Sums getUnpaid over every fine, so fines of 2.50 and 0 give 2.50, and no fines give 0.
   */
  public double getFinesOwed() {
    double fineOwed = 0;
    for (FineTranRecord fine : fines) {
      fineOwed += fine.getUnpaid();
    }
    return fineOwed;
  }
  
  /**
   * Linear scan that returns the first item whose id matches, or null when the id is not among the
   * loaded items.
   */
  public ItemTitleRecord getItem(int itemid) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getItemid() == itemid) {
        return items.get(i);
      }
    }
    return null;
  }
}
