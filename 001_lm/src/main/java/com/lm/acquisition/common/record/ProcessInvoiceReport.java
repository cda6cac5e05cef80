/*
 * Holds the result of processing an invoice. It keeps the workflow mode fixed at construction, the
 * purchase order holding the received copies and the one holding the remaining copies. Both orders
 * can be swapped through setters, and status stays 0 until setStatus is called.
 */
package com.lm.acquisition.common.record;

public class ProcessInvoiceReport {
	private int status;
	private int workflowMode;
	private AcqPORecord receivePO;
	private AcqPORecord remainPO;
	
	
	//Constructor
	public ProcessInvoiceReport(int workflowMode,AcqPORecord receivePO,AcqPORecord remainPO) {
		super();
		this.workflowMode = workflowMode;
		this.receivePO = receivePO;
		this.remainPO = remainPO;
	}
	
	
	//Public Method
	public AcqPORecord getReceivePO() {
		return receivePO;
	}
	public AcqPORecord getRemainPO() {
		return remainPO;
	}
	public void setReceivePO(AcqPORecord receivePO) {
		this.receivePO = receivePO;
	}
	public void setRemainPO(AcqPORecord remainPO) {
		this.remainPO = remainPO;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public int getWorkflowMode() {
		return workflowMode;
	}
}
