package com.lm.inventory;

import java.util.ArrayList;

/**
 * Bundle the result of inventory comparison
 * 
 */
public class InventoryResult {
	/**
	 * Inventory on shelf but not in the database
	 */
	private ArrayList<InventoryItemRecord> inventoryOnShelf;

	/**
	 * Inventory in the database but not on shelf
	 */
	private ArrayList<InventoryItemRecord> inventoryInDb;

	/**
	 * Inventory exists both on shelf and in database
	 */
	private ArrayList<InventoryItemRecord> inventoryAvailable = new ArrayList<InventoryItemRecord>();

	public InventoryResult() {
		this.inventoryInDb = new ArrayList<InventoryItemRecord>();
		this.inventoryOnShelf = new ArrayList<InventoryItemRecord>();
	}

	/**
	 * @return the inventoryOnShelf <code>#ArrayList<InventoryItemRecord></code>
	 */
	public ArrayList<InventoryItemRecord> getInventoryOnShelf() {
		return inventoryOnShelf;
	}

	/**
	 * @return the inventoryInDb <code>#ArrayList<InventoryItemRecord></code>
	 */
	public ArrayList<InventoryItemRecord> getInventoryInDb() {
		return inventoryInDb;
	}

	/**
	 * @return the inventoryAvailable <code>#ArrayList<InventoryItemRecord></code>
	 */
	public ArrayList<InventoryItemRecord> getInventoryAvailable() {
		return inventoryAvailable;
	}

	/**
	 * Clear all <code>#ArrayList</code>: inventoryAvailable, inventoryInDb, and
	 * inventoryOnShelf
	 */
	public void clearAll() {
		inventoryAvailable.clear();
		inventoryInDb.clear();
		inventoryOnShelf.clear();
	}

	/**
	 * Add an inventory to inventoryAvailable <code>#ArrayList</code>
	 * 
	 * @param inventory
	 */
	public void addAvailable(InventoryItemRecord inventory) {
		inventoryAvailable.add(inventory);
	}

	/**
	 * Add an inventory to inventoryInDb <code>#ArrayList</code>
	 * 
	 * @param inventory
	 */
	public void addInDb(InventoryItemRecord inventory) {
		inventoryInDb.add(inventory);
	}

	/**
	 * Add an inventory to inventoryOnShelf <code>#ArrayList</code>
	 * 
	 * @param inventory
	 */
	public void addOnShelf(InventoryItemRecord inventory) {
		inventoryOnShelf.add(inventory);
	}

	/**
	 * Copy the contents of the given <code>InventoryResult</code> into the
	 * current one. The current <code>InventoryResult</code> is cleaned up
	 * first.
	 * 
	 * @param aRecord
	 *            the <code>#InventoryResult</code> to copy from
	 */
	public void set(InventoryResult aRecord) {
		clearAll();
		inventoryAvailable.addAll(aRecord.inventoryAvailable);
		inventoryInDb.addAll(aRecord.inventoryInDb);
		inventoryOnShelf.addAll(aRecord.inventoryOnShelf);
	}

	/**
	 * For console or file output
	 * 
	 * @return Contents of this result in following format:<br>
	 *         <code>Available size:list</code><br>
	 *         <code>Shelf size:list</code><br>
	 *         <code>DB size:list</code><br>
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Available ").append(inventoryAvailable.size()).append(":")
				.append(inventoryAvailable).append("\n").append("Shelf ")
				.append(inventoryOnShelf.size()).append(":").append(
						inventoryOnShelf).append("\n").append("DB ").append(
						inventoryInDb.size()).append(":").append(inventoryInDb);
		return sb.toString();
	}
}
