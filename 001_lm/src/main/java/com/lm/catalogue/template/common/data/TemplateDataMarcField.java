/*
 * Keeps the MARC data-field entries of a catalogue template as TemplateDetailData items in a list
 * sorted by ascending order number. Entries that share a tag and a group number form one
 * occurrence of a field, made up of subfields. The add overloads check each new entry against the
 * existing ones, using the record type given at construction to ask SearchRecMarcTag whether a tag
 * is repeatable, and then insert it so the list stays sorted. remove, the order moves and the
 * group moves change order numbers together with list positions, so the two stay in step.
 */
package com.lm.catalogue.template.common.data;

import com.lm.catalogue.template.common.TemplateException;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateDataMarcField
{
	/**
	 * Lookups fetched once per instance: getTag maps a subfield id to its tag, and the result of
	 * getRepeatable for that tag under recType is compared against 'y' and 'n'.
	 */
	private SearchRecMarcTag searchRecMarcTag = SearchRecMarcTag.getInstance();
	private SearchRecMarcSubfield searchRecMarcSubfield = SearchRecMarcSubfield.getInstance();
	private List<TemplateDetailData> marcFields;
	/**
	 * Record type passed to every repeatability lookup and carried over to clones.
	 */
	private char recType;
	
	public TemplateDataMarcField(char recType)
	{
		marcFields = new ArrayList<TemplateDetailData>();
		this.recType = recType;
	}
	
	/**
	 * Re-adds each entry of data through the checked explicit-order add, so a conflict throws part
	 * way through and leaves the entries copied before it in place.
	 */
	public void add(TemplateDataMarcField data) throws TemplateException
	{
		for (int i=0 ; i<data.size() ; i++)
		{
			add(data.get(i).getRecordMarcId(), data.get(i).getIndicator1(), data.get(i).getIndicator2(), data.get(i).getOrder(), data.get(i).getGroup(), data.get(i).getDefaultValue(), data.get(i).getMandatory());
		}
	}
	
    public void add(int recMarcId,
					  char indicator1,
					  char indicator2,
					  int order,
					  int group,
					  String defaultValue,
					  boolean mandatory) throws TemplateException
    {
        if (mandatory) add(recMarcId, indicator1, indicator2, order, group, defaultValue, 'y');
        else add(recMarcId, indicator1, indicator2, order, group, defaultValue, 'n');
    }
    
    /**
     * Returns indicator 1 of the first entry with this tag and group, boxed, or null when no entry
     * matches; getIndicator2 below works the same way.
     */
    public Character getIndicator1(String tag, int group)
    {
    	for (int i=0 ; i<size() ; i++)
    	{
    		if (get(i).getTag().equals(tag) && get(i).getGroup()==group) return new Character(get(i).getIndicator1());
    	}
    	return null;
    }
    
    public Character getIndicator2(String tag, int group)
    {
    	for (int i=0 ; i<size() ; i++)
    	{
    		if (get(i).getTag().equals(tag) && get(i).getGroup()==group) return new Character(get(i).getIndicator2());
    	}
    	return null;
    }
    
    /**
     * Adds a subfield at an order the caller chooses. For each existing entry it throws 901 if the
     * subfield id is already there and its tag is not repeatable, 902 if the same subfield is
     * already in this group, and 902 if that order is already taken.
     */
    public void add(int recMarcId,
					  char indicator1,
					  char indicator2,
					  int order,
					  int group,
					  String defaultValue,
					  char mandatory) throws TemplateException
    {
    	for (int i=0 ; i<size() ; i++)
    	{
    		if (get(i).getRecordMarcId()==recMarcId && searchRecMarcTag.getRepeatable(recType, searchRecMarcSubfield.getTag(recMarcId)) == 'n') 
    			throw(new TemplateException(901, "add control non-repeatable field is conflict"));
    		if (get(i).getGroup()==group && get(i).getRecordMarcId()==recMarcId) 
    			throw (new TemplateException(902, "sub-field conflict"));
    		if (get(i).getOrder()==order) 
    			throw( new TemplateException(902, "order is conflict"));
    	}
    	
    	// fieldId -1 and type 'd' mark a MARC entry, and setRecordMarcId also derives the entry's
    	// tag.
    	TemplateDetailData detail = new TemplateDetailData();

    	detail.setFieldId(-1);
    	detail.setRecordMarcId(recMarcId);
    	detail.setFieldType('d');
    	detail.setOrder(order);
    	detail.setGroup(group);
    	detail.setIndicator1(indicator1);
    	detail.setIndicator2(indicator2);
    	detail.setDefaultValue(defaultValue);
    	detail.setMandatory(mandatory);
    	// Inserts before the first entry with a larger order without renumbering the others, so
    	// the list stays sorted but any gaps in the numbering remain.
    	for (int i=0 ; i<size() ; i++)
    	{
    		if (get(i).getOrder() > order)
    		{
    			marcFields.add(i, detail);
    			return;
    		}
    	}
    	marcFields.add(detail);
    }
    
    /**
     * Adds a subfield to an existing occurrence, right after the last subfield of that tag and
     * group, and pushes everything behind it down by one order.
     */
    public void add(int recMarcId,
					  char indicator1,
					  char indicator2,
					  int group,
					  String defaultValue,
					  boolean mandatory) throws TemplateException
    {
    	int order = -1;
    	for (int i=0 ; i<size() ; i++)
    	{
    		if (get(i).getRecordMarcId()==recMarcId && searchRecMarcTag.getRepeatable(recType, searchRecMarcSubfield.getTag(recMarcId)) == 'n') 
    			throw (new TemplateException(901, "add control non-repeatable field is conflict"));
    		if (get(i).getGroup()==group && get(i).getRecordMarcId()==recMarcId) 
    			throw (new TemplateException(902, "sub-field conflict"));
    		// order ends one past the highest order among entries with the same tag and group; it
    		// stays -1 when there are none, so this overload cannot start a new group.
    		if (get(i).getTag().equals(searchRecMarcSubfield.getTag(recMarcId)) && get(i).getGroup()==group && order <= get(i).getOrder())
    		{
    			order = get(i).getOrder() + 1;
    		}
    	}
    	if (order == -1) 
			throw( new TemplateException(903, "group missing"));
    	TemplateDetailData detail = new TemplateDetailData();

    	detail.setFieldId(-1);
    	detail.setRecordMarcId(recMarcId);
    	detail.setFieldType('d');
    	detail.setOrder(order);
    	detail.setGroup(group);
    	detail.setIndicator1(indicator1);
    	detail.setIndicator2(indicator2);
    	detail.setDefaultValue(defaultValue);
    	if (mandatory) detail.setMandatory('y');
    	else detail.setMandatory('n');
    	// Example: orders 1 and 2 hold tag 245 group 1 and order 3 holds tag 300; the new 245
    	// subfield gets order 3, the tag 300 entry at index 2 becomes 4, and the new entry goes in
    	// at index 2.
    	for (int i=0 ; i<size() ; i++)
    	{
    		if (get(i).getOrder() >= order)
    		{
    			for (int j=i; j<size() ; j++)
    			{
    				get(j).setOrder(get(j).getOrder() + 1);
    			}
    			marcFields.add(i, detail);
    			return;
    		}
    	}
    	marcFields.add(detail);
    }
    
    /**
     * Starts a new occurrence of the subfield's tag at the end of the list, with order size()+1.
     */
    public void add(int recMarcId,
					  char indicator1,
					  char indicator2,
					  String defaultValue,
					  boolean mandatory) throws TemplateException
    {
    	// group ends as the smallest number from 1 upward that no entry of this tag uses, so with
    	// groups 1 and 2 taken it becomes 3; if the tag is not repeatable and already present, 901
    	// is thrown instead.
    	int group = 1;
    	for (int i=0 ; i<marcFields.size() ; i++)
    	{
    		if (get(i).getTag().equals(searchRecMarcSubfield.getTag(recMarcId)) && searchRecMarcTag.getRepeatable(recType, searchRecMarcSubfield.getTag(recMarcId)) == 'n')
    			throw (new TemplateException(901, "add control non-repeatable field is conflict"));
			else if (get(i).getTag().equals(searchRecMarcSubfield.getTag(recMarcId))
					  && searchRecMarcTag.getRepeatable(recType, searchRecMarcSubfield.getTag(recMarcId)) == 'y'
					  && group == get(i).getGroup())
			{
				// group number taken: try the next one and rescan from the start
				group++;
				// -1 because the loop increment brings the scan back to index 0.
				i = -1;
			}
    	}
    	TemplateDetailData detail = new TemplateDetailData();

    	detail.setFieldId(-1);
    	detail.setRecordMarcId(recMarcId);
    	detail.setFieldType('d');
    	detail.setOrder(marcFields.size() + 1);
    	detail.setGroup(group);
    	detail.setIndicator1(indicator1);
    	detail.setIndicator2(indicator2);
    	detail.setDefaultValue(defaultValue);
    	if (mandatory) detail.setMandatory('y');
    	else detail.setMandatory('n');
    	marcFields.add(detail);
    }
    
	/**
	 * Closes the gap by lowering the order of every later entry by one.
	 */
	public void remove(int index)
	{
		marcFields.remove(index);
		for (int i=index; i<size(); i++)
		{
			get(i).setOrder(get(i).getOrder() - 1);
		}
	}
	
	public void clear()
	{
		marcFields.clear();
	}
	
	/**
	 * Swaps an entry with the one above it, in both position and order number, only when both have
	 * the same tag and group; an index out of range or a neighbour from another occurrence leaves
	 * the list unchanged.
	 */
	public void upOrder(int index)
	{
		if (index<=0 || index>size()-1 || size()<=1 || !(get(index).getTag().equals(get(index - 1).getTag())) || get(index).getGroup()!=get(index - 1).getGroup()) return;
		
		int order;
		order 	= get(index).getOrder();
		get(index).setOrder(get(index-1).getOrder());
		get(index - 1).setOrder(order);
		Collections.swap(marcFields, index - 1, index); 
	}
	
	/**
	 * Same as upOrder, but toward the end of the list.
	 */
	public void downOrder(int index)
	{
		if (index<0 || index>=size()-1 || size()<=1 || !(get(index).getTag().equals(get(index + 1).getTag())) || get(index).getGroup()!=get(index + 1).getGroup()) return;
		
		int order;
		order 	= get(index).getOrder();
		get(index).setOrder(get(index+1).getOrder());
		get(index + 1).setOrder(order);
		Collections.swap(marcFields, index, index + 1); 
	}
	
	/**
	 * Moves a whole occurrence, meaning every entry of this tag and group, above the occurrence
	 * just before it.
	 */
	public void upGroup(String tag, int group)
	{
		int upperBound = -1;
		int lowwerBound = -1;
		//find bound of the group
		int i;
		for (i=0 ; i<size() ; i++)
    	{
			if (get(i).getGroup() == group && get(i).getTag().equals(tag))
			{
				if (upperBound == -1) upperBound = i;
				lowwerBound = i;
			}
    	}
		// groupSize assumes the group's entries are contiguous between the first and last match;
		// when nothing matches, upperBound stays -1 and the loop breaks at once.
		int groupSize = lowwerBound - upperBound + 1;
		int order;
		do{
			if (upperBound<=0) break; // the group is already at the top
			// Each pass moves the entry just above the block down through it, carrying order
			// numbers along, so the block rises one place.
			for(i=0 ; i<groupSize ; i++)
			{
				order = get(upperBound-1+i).getOrder();
				get(upperBound-1+i).setOrder(get(upperBound+i).getOrder());
				get(upperBound+i).setOrder(order);
				Collections.swap(marcFields, upperBound-1+i, upperBound+i);
			}
			// The loop repeats while the entry now above the block has the same tag and group as
			// the one just pushed below it, so the block passes the whole previous occurrence: A A
			// B B with B moved up becomes A B B A, then B B A A.
			upperBound--;
			lowwerBound--;
			
		}while (upperBound > 0 && get(upperBound - 1).getTag().equals(get(lowwerBound + 1).getTag()) && get(upperBound - 1).getGroup() == get(lowwerBound + 1).getGroup());
		
	}
	
	/**
	 * Same as upGroup in the other direction: moves the occurrence below the one that follows it,
	 * and stops at once when the group is missing or already last.
	 */
	public void downGroup(String tag, int group)
	{
		int upperBound = -1;
		int lowwerBound = -1;
		int i;
		//find the bound of the group
		for (i=0 ; i<size() ; i++)
    	{
			if (get(i).getGroup() == group && get(i).getTag().equals(tag))
			{
				if (upperBound == -1) upperBound = i;
				lowwerBound = i;
			}
    	}
		int groupSize = lowwerBound - upperBound + 1;
		int order;
		do {
			if (lowwerBound < 0 || lowwerBound >= size()-1) break;
			// Each pass lifts the entry just below the block up through it; the loop goes on while
			// the next entry below has the same tag and group as the one now above the block.
			for (i=0 ; i<groupSize ; i++)
			{
				order = get(lowwerBound-i).getOrder();
				get(lowwerBound-i).setOrder(get(lowwerBound + 1 - i).getOrder());
				get(lowwerBound + 1 - i).setOrder(order);
				Collections.swap(marcFields, lowwerBound - i, lowwerBound+1-i); 
			}
			upperBound++;
			lowwerBound++;
		}while (lowwerBound < size() - 1 && get(upperBound - 1).getTag().equals(get(lowwerBound + 1).getTag()) && get(upperBound - 1).getGroup() == get(lowwerBound + 1).getGroup());
	}
    

    public TemplateDetailData get(int index)
    {
        return marcFields.get(index);
    }
    
    public int size()
    {
    	return marcFields.size();
    }
    
    /**
     * Overload, not Object.equals: true when the sizes match and every entry here has some equal
     * entry in data, whatever its position; duplicates are not counted, so [x,x,y] equals [x,y,y].
     */
    public boolean equals(TemplateDataMarcField data)
    {
    	boolean equals = true;
    	int i,j;
    	boolean found;
    	if (this.size() != data.size() ) equals = false;
    	else
    	{
    		for (i=0 ; i<size() && equals; i++)
    		{
    			found = false;
    			for (j=0 ; j<data.size() && !found ; j++)
    			{
    				if (get(i).equals(data.get(j))) found = true;
    			}
    			if (!found) equals = false;
    		}
    	}
    	return equals;
    }
    
    /**
     * Appends without conflict checks or sorting; clone uses it to copy entries as they are.
     */
    private void add(TemplateDetailData tdd)
	{
    	marcFields.add(tdd);
	}
    
    /**
     * Deep copy with the same record type and a clone of each entry, in the same order.
     */
    @Override
    public TemplateDataMarcField clone()
    {
    	TemplateDataMarcField newInstance = new TemplateDataMarcField(this.recType);
    	
    	for (int i=0 ; i<marcFields.size() ; i++)
    	{
    		newInstance.add(marcFields.get(i).clone());
    	}
    	
    	return newInstance;
    }
}
