/*
 * Reservation tab content that places a shelf management composite above a reservation detail
 * composite in a FormLayout. It builds a model and controller for each part and a
 * MainReservationController for the whole. setShowFormDetail and setShowTask switch between a
 * short shelf strip with the detail below and a full-size shelf with the detail collapsed. Through
 * LmComponent, the host uses it to bring its parent tab forward or dispose it.
 */
package com.lm.circulation.reservation.main;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class MainReservationComposite extends Composite implements LmComponent{

	private ShelfManagementModel m_model;
	private ReservationDetailCompositeModel rc_model;
	private FormData shelfFormData;
	private FormData detailFormData;
	private ReservationDetailComposite reservationDetailComposite;
	private ShelfManagementComposite shelfManagementComposite;
	private boolean closed = false;
	private LmComponentContext context;
	
	/**
	 * constructor for this composite
	 * @param parent
	 * @param context
	 */
	public MainReservationComposite(Composite parent, LmComponentContext context) {
		super(parent, SWT.NONE);
		this.context = context;
		// The tab's control is set to this composite before mainContent creates the child widgets.
		this.context.getParentTab().setControl(this);

		mainContent();
	}
	

	/**
	 * Set up main content view
	 */
	public void mainContent(){		
		m_model = new ShelfManagementModel();
		rc_model = new ReservationDetailCompositeModel();
		ConfigGui.setControlProperties(this);
		this.setLayout(new FormLayout());
		
		shelfManagementComposite = new ShelfManagementComposite(this, SWT.NONE);
		this.shelfFormData = new FormData();
		this.shelfFormData.top = new FormAttachment(0, 5);
		this.shelfFormData.left = new FormAttachment(0, 5);
		this.shelfFormData.right = new FormAttachment(100,-5);
		shelfManagementComposite.setLayoutData(shelfFormData);
		
		
		
		reservationDetailComposite = new ReservationDetailComposite(this, SWT.NONE, rc_model);
		this.detailFormData = new FormData();
		// Top and bottom sit at the same offset, so the detail starts at zero height and stays
		// hidden until setShowFormDetail runs.
		this.detailFormData.top   = new FormAttachment(100,-5);
		this.detailFormData.bottom = new FormAttachment(100, -5);

		this.detailFormData.left = new FormAttachment(0, 5);
		this.detailFormData.right = new FormAttachment(100,-5);
		reservationDetailComposite.setLayoutData(detailFormData);
		
		// Create controllers
		new ShelfManagementController(this.m_model, shelfManagementComposite);
		// The controllers are created and not stored in fields; only rc_control is passed on, to
		// MainReservationController.
		ReservationDetailController rc_control = new ReservationDetailController(rc_model, reservationDetailComposite);
		
		
		new MainReservationController(rc_model,this, reservationDetailComposite, rc_control);
		
		
		
	}


	@Override
	public void dispose() {
		super.dispose();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.graphics.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// allows this composite to be subclassed
	}

	public ReservationDetailComposite getReservationDetailView(){
		return reservationDetailComposite;
	}


	
	public void setShowFormDetail(){	
		shelfFormData.top   = new FormAttachment(0,5);
		
		// Attaching the bottom to its own top plus 30 makes the shelf strip 30 pixels high. The
		// detail then fills from 5 pixels below it to 5 pixels above the bottom.
		shelfFormData.bottom = new FormAttachment(shelfManagementComposite,30,SWT.TOP);
		shelfFormData.left = new FormAttachment(0, 5);
		shelfFormData.right = new FormAttachment(100,-5);
		shelfManagementComposite.setLayoutData(shelfFormData);
		this.detailFormData.top   = new FormAttachment(shelfManagementComposite, 5);
		detailFormData.bottom = new FormAttachment(100, -5);
		this.detailFormData.left = new FormAttachment(0, 5);
		this.detailFormData.right = new FormAttachment(100,-5);
		reservationDetailComposite.setLayoutData(detailFormData);
		
		// Changed FormData takes effect only after layout runs.
		layout();
		
	}
	
	public void setShowTask(){	
		// The shelf fills the whole composite with no margins, and the detail returns to the
		// zero-height state it had at start.
		shelfFormData.top   = new FormAttachment(0,0);
		
		shelfFormData.bottom = new FormAttachment(100, 0);
		shelfFormData.left = new FormAttachment(0, 0);
		shelfFormData.right = new FormAttachment(100,0);
		shelfManagementComposite.setLayoutData(shelfFormData);
		this.detailFormData.top   = new FormAttachment(100, -5);
		detailFormData.bottom = new FormAttachment(100, -5);
		this.detailFormData.left = new FormAttachment(0, 5);
		this.detailFormData.right = new FormAttachment(100,-5);
		reservationDetailComposite.setLayoutData(detailFormData);
		
		layout();
	
		
	}
	
	public void addSearchSelectionListener(SelectionListener e){
		shelfManagementComposite.addSearchSelectionListener(e);
	}
	
	public void addBackSelectionListener(SelectionListener e){
		reservationDetailComposite.addBackButtonSelectionListener(e);
	}


	/* (non-Javadoc)
	 * @see com.lm.LmComponent#show()
	 */
	public void show() {
		// Selects the owning tab in its folder and scrolls it into view.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
		
	}


	/* (non-Javadoc)
	 * @see com.lm.LmComponent#close()
	 */
	public int close() {
		// Since closed is set just before the check, the branch always runs: the tab is disposed
		// if it is still alive and 1 is returned.
		closed = true;
		if(closed){
			if(!context.getParentTab().isDisposed())
				context.getParentTab().dispose();
			return 1;
		}
		return 0;
	
	}


	/* (non-Javadoc)
	 * @see com.lm.LmComponent#isClosed()
	 */
	public boolean isClosed() {
		return closed;
	}


	/* (non-Javadoc)
	 * @see com.lm.LmComponent#updatePermission(com.lm.common.dboperator.bean.Staff)
	 */
	public void updatePermission(Staff acc) {
		
	}


	/* (non-Javadoc)
	 * @see com.lm.LmComponent#checkDirty()
	 */
	public boolean checkDirty() {
		// Always reports no unsaved changes, so closing never needs a prompt.
		return false;
	}

}
