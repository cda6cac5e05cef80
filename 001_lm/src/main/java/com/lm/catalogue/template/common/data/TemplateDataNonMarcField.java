/*
 * Keeps the non-MARC fields of a template, identified by fieldId, as TemplateDetailData items
 * sorted by ascending order. Every add overload ends in the five-argument char variant, and the
 * shorter ones fill in editable true and order size()+1. Each field id and each order number may
 * appear only once. remove and the order moves keep position and order number in step, and clone
 * copies entries without checks.
 */
package com.lm.catalogue.template.common.data;

import com.lm.catalogue.template.common.TemplateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateDataNonMarcField
{
	private List<TemplateDetailData> nonMarcFields;
	
	public TemplateDataNonMarcField()
	{
		nonMarcFields = new ArrayList<TemplateDetailData>();
	}
	
	public void add(TemplateDataNonMarcField data) throws TemplateException
	{
		for (int i=0 ; i<data.size() ; i++)
		{
			add(data.get(i).getFieldId(), data.get(i).getOrder(), data.get(i).getDefaultValue(), data.get(i).getMandatory(), data.get(i).getEditable());
		}
	}
	
	/**
	 * Uses order size()+1, which can already be taken when orders were set explicitly: after one
	 * entry is added with order 2, this call also picks 2 and the core add throws 902.
	 */
	public void add(int fieldId, String defaultValue, boolean mandatory, boolean editable) throws TemplateException
	{
		char mandaChar = 'y';
		if (!mandatory) mandaChar = 'n';
		add(fieldId, nonMarcFields.size() + 1, defaultValue, mandaChar, editable);
	}
	
	public void add(int fieldId, String defaultValue, boolean mandatory) throws TemplateException
	{
		char mandaChar = 'y';
		if (!mandatory) mandaChar = 'n';
		add(fieldId, nonMarcFields.size() + 1, defaultValue, mandaChar, true);
	}
	
	public void add(int fieldId, int order, String defaultValue, boolean mandatory) throws TemplateException
	{
		if (mandatory) add(fieldId, order, defaultValue, 'y', true);
		else add(fieldId, order, defaultValue, 'n', true);
	}
	
	public void add(int fieldId, int order, String defaultValue, boolean mandatory, boolean editable) throws TemplateException
	{
		if (mandatory) add(fieldId, order, defaultValue, 'y', editable);
		else add(fieldId, order, defaultValue, 'n', editable);
	}
	
	public void add(int fieldId, int order, String defaultValue, char mandatory) throws TemplateException
	{
		add(fieldId, order, defaultValue, mandatory, true);
	}
	
    /**
     * Rejects a field id that is already present (901) or an order already in use (902), then
     * inserts before the first larger order without renumbering the others.
     */
    public void add(int fieldId, int order, String defaultValue, char mandatory, boolean editable) throws TemplateException
    {
    	for (int i=0 ; i<nonMarcFields.size() ; i++)
    	{
    		if (get(i).getFieldId() == fieldId) throw( new TemplateException(901, "add nonMarcFields is conflict (ERROR_ALREADY_ADD_NONREPEATABLE_FIELD)"));
    		if (get(i).getOrder() == order) throw( new TemplateException(902, "order is conflict"));
    	}
    	
    	TemplateDetailData detail = new TemplateDetailData();

    	// Non-MARC entries get recordMarcId -1, which leaves their tag empty, type 'v', group 1
    	// and blank indicators.
    	detail.setFieldId(fieldId);
    	detail.setRecordMarcId(-1);
    	detail.setFieldType('v');
    	detail.setOrder(order);
    	detail.setGroup(1);
    	detail.setIndicator1(' ');
    	detail.setIndicator2(' ');
    	detail.setDefaultValue(defaultValue);
    	detail.setMandatory(mandatory);
    	detail.setEditable(editable);
    	
    	for (int i=0 ; i<size() ; i++)
    	{
    		if (get(i).getOrder() > order)
    		{
    			nonMarcFields.add(i, detail);
    			return;
    		}
    	}
    	nonMarcFields.add(detail);
    	
    }
    
	/**
	 * Lowers the order of every entry after the removed one by one.
	 */
	public void remove(int index)
	{
		nonMarcFields.remove(index);
		for (int i=index; i<size(); i++)
		{
			get(i).setOrder(get(i).getOrder() - 1);
		}
	}
	
	public void clear()
	{
		nonMarcFields.clear();
	}
	/**
	 * Unlike the MARC list, swaps with any neighbour; order numbers swap along with positions, and
	 * an index out of range does nothing.
	 */
	public void upOrder(int index)
	{
		if (index<=0 || index>nonMarcFields.size()-1 || nonMarcFields.size()<=1) return;
		
		int order;
		order 	= get(index).getOrder();
		get(index).setOrder(get(index-1).getOrder());
		get(index - 1).setOrder(order);
		Collections.swap(nonMarcFields, index - 1, index); 
	}
	public void downOrder(int index)
	{
		if (index<0 || index>=nonMarcFields.size()-1 || nonMarcFields.size()<=1) return;
		
		int order;
		order 	= get(index).getOrder();
		get(index).setOrder(get(index+1).getOrder());
		get(index + 1).setOrder(order);
		Collections.swap(nonMarcFields, index, index + 1);
	}
	
    public TemplateDetailData get(int index)
    {
        return nonMarcFields.get(index);
    }
    
    public int size()
    {
    	return nonMarcFields.size();
    }
    
    /**
     * Same size and every entry here matches some entry in data, whatever its position; duplicates
     * are not counted.
     */
    public boolean equals(TemplateDataNonMarcField data)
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
     * Appends without checks; clone uses it to copy entries.
     */
    private void add(TemplateDetailData tdd)
	{
    	nonMarcFields.add(tdd);
	}
	
    @Override
    public TemplateDataNonMarcField clone()
    {
    	TemplateDataNonMarcField newInstance = new TemplateDataNonMarcField();
    	
    	for (int i=0 ; i<nonMarcFields.size() ; i++)
    	{
    		newInstance.add(nonMarcFields.get(i).clone());
    	}
    	return newInstance;
    }
}
