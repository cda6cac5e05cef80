/*
 * Wraps an ArrayList of TableEditorRecord rows as both an ACommonSessionRecord and a List, passing
 * each List method straight to that inner list. getAll hands out the inner list itself, so changes
 * made through it change this record, and the table editor clears and refills rows that way. clone
 * gives a new list that holds the same row objects.
 */
package com.lm.common.misc.view.tableeditor;

import com.lm.common.misc.session.ACommonSessionRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class TableEditorSessionRecord extends ACommonSessionRecord implements List<TableEditorRecord> {

	private ArrayList<TableEditorRecord> tableRows;
		
	public TableEditorSessionRecord() {
		tableRows = new ArrayList<>();
	}
	
	public ArrayList<TableEditorRecord> getAll() {
		// Returns the live list, not a copy.
		return tableRows;
	}

	public boolean add(TableEditorRecord e) {
		return tableRows.add(e);
	}

	public void add(int index, TableEditorRecord element) {
		tableRows.add(index, element);		
	}

	public boolean addAll(Collection<? extends TableEditorRecord> c) {
		return tableRows.addAll(c);
	}

	public boolean addAll(int index, Collection<? extends TableEditorRecord> c) {
		return tableRows.addAll(index, c);
	}

	public void clear() {
		tableRows.clear();
	}

	public boolean contains(Object o) {
		return tableRows.contains(o);
	}

	public boolean containsAll(Collection<?> c) {
		return tableRows.containsAll(c);
	}

	public TableEditorRecord get(int index) {
		return tableRows.get(index);
	}

	public int indexOf(Object o) {
		return tableRows.indexOf(o);
	}

	public boolean isEmpty() {
		return tableRows.isEmpty();
	}

	public Iterator<TableEditorRecord> iterator() {
		return tableRows.iterator();
	}

	public int lastIndexOf(Object o) {
		return tableRows.lastIndexOf(o);
	}

	public ListIterator<TableEditorRecord> listIterator() {
		return tableRows.listIterator();
	}

	public ListIterator<TableEditorRecord> listIterator(int index) {
		return tableRows.listIterator(index);
	}

	public boolean remove(Object o) {
		return tableRows.remove(o);
	}

	public TableEditorRecord remove(int index) {
		return tableRows.remove(index);
	}

	public boolean removeAll(Collection<?> c) {
		return tableRows.removeAll(c);
	}

	public boolean retainAll(Collection<?> c) {
		return tableRows.retainAll(c);
	}

	public TableEditorRecord set(int index, TableEditorRecord element) {
		return tableRows.set(index, element);
	}

	public int size() {
		return tableRows.size();
	}

	public List<TableEditorRecord> subList(int fromIndex, int toIndex) {
		// The sublist is a view backed by tableRows, so changes to it change this record.
		return tableRows.subList(fromIndex, toIndex);
	}

	public Object[] toArray() {
		return tableRows.toArray();
	}

	public <T> T[] toArray(T[] a) {
		return tableRows.toArray(a);
	}

	public String toString() {
		return tableRows.toString();
	}
	
	/**
	 * Shallow copy: the new record has its own list, but the rows are the same objects, so editing
	 * a row in place would show in both; the composite clones a row before changing it.
	 */
	public TableEditorSessionRecord clone() {
		TableEditorSessionRecord newRecord = new TableEditorSessionRecord();
		for (int i=0; i<size(); i++) {
			newRecord.add(get(i));
		}
		return newRecord;				
	}
}
