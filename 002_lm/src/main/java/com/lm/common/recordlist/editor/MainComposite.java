/*
 * Builds the record list editor screen as an SWT composite with three stacked areas. The top area
 * shows the read-only list name and type and a Change button. The middle area holds a
 * GeneralSearch component loaded from an XML configuration. The bottom area holds a three-column
 * table, two remove buttons on its right and a row of action buttons below it. The constructor
 * ends by creating a MainCompositeLogic for this composite and then replacing the literal label
 * and column texts with strings from a language bundle, so the forwarding methods depend on
 * construction having finished.
 */
package com.lm.common.recordlist.editor;

import com.lm.common.config.Config;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.recordlist.RecordListManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class is used to view a record list.
 */
public class MainComposite extends Composite
{
	protected Button saveSearchButton;
	protected Button profileSettingButton;

	/**
	 * These buttons form the action row below the table: Insert, Subtract, Replace and Save Search
	 * start disabled, while Detail and Close start enabled.
	 */
	protected Button closeButton;
	protected Button replacementButton;
	protected Button substractButton;
	protected Button insertButton;
	protected Button clearButton;
	protected Button detailButton;
	
	
	/**
	 * These three labels get literal text in the constructor that setComponentsLanguage then
	 * overwrites with values from the bundle.
	 */
	private Label mainTitleLabel;
	private Label recordNameLabel;
	private Label recordTypeLabel;
	
	/**
	 * Multi-selection table with full-row selection, whose columns are No, Display and ID in that
	 * order, at widths 100, 485 and 100.
	 */
	protected Table resultsetTable;
	
	/**
	 * Both texts are read-only and also disabled, so they only display the name and type.
	 */
	protected Text recordListTypeTxt;
	protected Text recordListNameTxt;
	
    /**
     * Created at the end of the constructor, so methods that forward to it must not run before
     * construction completes.
     */
    protected MainCompositeLogic mainCompLogic;
    /**
     * Built inside the search group by GeneralSearch.createGeneralSearch, and switched to NORMAL
     * result mode before the logic object is created.
     */
    protected IGeneralSearch generalSearch;
    
	//The main composite will get two different sizes
	/**
	 * The extended size of main composite
	 */
	protected final int compositeExtendedSize = 400;
	protected final int compositeReducedSize = 90;
	/**
	 * Starts at the extended size of 400.
	 */
	protected int currentCompositeSize = compositeExtendedSize;
	protected Composite parentComp;
	protected Composite recordListResultComposite;
	
	protected TableItem tableItem[];
	protected TableColumn indexTableColumn;
	protected TableColumn  displayTableColumn;
	protected TableColumn idTableColumn;
	protected int recordListID;
	
    /**
     * Remove and Remove All sit in the group to the right of the table and both start disabled.
     */
    protected Button removeButton;
    protected Button removeAllButton;

    /**
     * Assigned through setRecordListEditor, which also hands the same object to the logic object.
     */
    private RListEditorComposite recordListEditor;

    /**
     * Singleton manager fetched at the start of the constructor, because initializeLanguage loads
     * the language bundle through it.
     */
    private RecordListManager recordListManager;
    
    /**
     * Remains null until initializeLanguage runs.
     */
    protected ResourceBundle appLang;

	public MainComposite(final Composite parent, final int style) 
	{
		super(parent, style);
        setBackground(Config.getTheme().getBgBase() );

        recordListManager = RecordListManager.getInstance();
		parentComp = parent;
		Group recordListProfileGroup = new Group(this, SWT.NONE);
		final FormData formData_recordListProfileGroup = new FormData();
		// The profile group spans y 5 to 105 (100 px tall) with 10 px side margins, and the search
		// group starts at y 110, which leaves a 5 px gap.
		formData_recordListProfileGroup.bottom 		= new FormAttachment(0,105);
		formData_recordListProfileGroup.right 		= new FormAttachment(100,-10);
		formData_recordListProfileGroup.top 			= new FormAttachment(0,5);
		formData_recordListProfileGroup.left 		= new FormAttachment(0,10);
		recordListProfileGroup.setLayoutData(formData_recordListProfileGroup);
		recordListProfileGroup.setBackground(Config.getTheme().getBgBase() );
				
		recordListProfileGroup.setLayout(new FormLayout());
								
		mainTitleLabel = new Label(recordListProfileGroup, SWT.NONE ) ;
		mainTitleLabel.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 14, SWT.BOLD));
		mainTitleLabel.setBackground(Config.getTheme().getBgBase() );
		mainTitleLabel.setAlignment(SWT.LEFT);	
		
		FormData formData_introLabel = new FormData();		
		formData_introLabel.height = 30;		
		formData_introLabel.left = new FormAttachment(0, 5);
		formData_introLabel.right = new FormAttachment(0,300);
		formData_introLabel.top = new FormAttachment(0, 4);
		mainTitleLabel.setLayoutData(formData_introLabel);
		// Placeholder text that setComponentsLanguage replaces with the bundle value for
		// RECLIST_EDITOR_MAIN_TITLE.
		mainTitleLabel.setText("Record List Editor");

		recordNameLabel = new Label(recordListProfileGroup, SWT.NONE ) ;
		recordNameLabel.setFont(Config.getTheme().getFontText() );
		recordNameLabel.setBackground(Config.getTheme().getBgBase() );
		recordNameLabel.setAlignment(SWT.LEFT);
		
		FormData formData_nameLabel = new FormData();
		formData_nameLabel.bottom 	= new FormAttachment(0, 70);		
		formData_nameLabel.height	= 30;		
		formData_nameLabel.left 	= new FormAttachment(0, 5);		
		formData_nameLabel.right 	= new FormAttachment(0,45);		
		// The name label spans x 5 to 45 and y 50 to 70; the name text attaches to its top and
		// right edges, so the text starts at x 55 and ends at 215.
		formData_nameLabel.top 		= new FormAttachment(0,50);
	
		recordNameLabel.setLayoutData(formData_nameLabel);
		recordNameLabel.setText("Name:");		
		
		recordListNameTxt = new Text(recordListProfileGroup, SWT.READ_ONLY | SWT.BORDER);
		recordListNameTxt.setForeground(SWTResourceManager.getColor(0, 0, 0));
	
		recordListNameTxt.setFont(Config.getTheme().getFontText() );
		recordListNameTxt.setBackground(SWTResourceManager.getColor(255, 255, 255));
		
		FormData formDataRecordListNameTxt = new FormData();
	
		formDataRecordListNameTxt.bottom 	= new FormAttachment(0, 70);
		formDataRecordListNameTxt.height 	= 30;
	
		formDataRecordListNameTxt.right 	= new FormAttachment(0, 215);
		formDataRecordListNameTxt.top 		= new FormAttachment(recordNameLabel, 0, SWT.TOP);
		formDataRecordListNameTxt.left 		= new FormAttachment(recordNameLabel, 10, SWT.RIGHT);
		recordListNameTxt.setLayoutData(formDataRecordListNameTxt);
		// Disabled in addition to read-only, so the text can neither be edited nor take focus.
		recordListNameTxt.setEnabled(false);
		
		recordTypeLabel = new Label(recordListProfileGroup, SWT.NONE ) ;
		recordTypeLabel.setFont(Config.getTheme().getFontText() );
		recordTypeLabel.setBackground(Config.getTheme().getBgBase() );
		recordTypeLabel.setAlignment(SWT.RIGHT);		
		FormData formData_typeLabel = new FormData();
		formData_typeLabel.bottom 	= new FormAttachment(recordListNameTxt, 0, SWT.BOTTOM);
		// This offset is measured from the name text's left edge: with that edge at x 55, the type
		// label starts at x 235, which is clear of the text's right edge at 215.
		formData_typeLabel.left 	= new FormAttachment(recordListNameTxt, 180, SWT.LEFT);
		formData_typeLabel.height 	= 30;		
		formData_typeLabel.top 		= new FormAttachment(recordNameLabel, 0, SWT.TOP);		
		recordTypeLabel.setLayoutData(formData_typeLabel);
		recordTypeLabel.setText("Record Type:");
		

		recordListTypeTxt = new Text(recordListProfileGroup, SWT.READ_ONLY | SWT.BORDER);		
		recordListTypeTxt.setForeground(SWTResourceManager.getColor(0, 0, 0));
		
		recordListTypeTxt.setFont(Config.getTheme().getFontText() );
		recordListTypeTxt.setBackground(SWTResourceManager.getColor(255, 255, 255));
		
		FormData formDataRecordListTypeTxt = new FormData();		
		formDataRecordListTypeTxt.bottom 	= new FormAttachment(0, 70);
		formDataRecordListTypeTxt.width 	= 100;

		formDataRecordListTypeTxt.top 		= new FormAttachment(recordNameLabel, 0, SWT.TOP);
		formDataRecordListTypeTxt.height 	= 30;
		// SWT.DEFAULT, for a left attachment, means the other control's right
		// edge, so the type text starts 10 px after the label.
		formDataRecordListTypeTxt.left 		= new FormAttachment(recordTypeLabel, 10, SWT.DEFAULT);
		recordListTypeTxt.setLayoutData(formDataRecordListTypeTxt);
		recordListTypeTxt.setEnabled(false);
    	
		profileSettingButton = new Button(recordListProfileGroup, SWT.FLAT );
		
		FormData formDataRecordListAlterButton = new FormData();
		formDataRecordListAlterButton.top = new FormAttachment(0, 5);
		
		formDataRecordListAlterButton.height = 25;
		// Anchored to the group's right side, from 101 px to 5 px before the right edge, so the
		// button keeps a fixed width of 96 px at any window size.
		formDataRecordListAlterButton.left = new FormAttachment(100,-101);
		formDataRecordListAlterButton.right = new FormAttachment(100,-5);
		profileSettingButton.setLayoutData(formDataRecordListAlterButton);
		profileSettingButton.setFont(Config.getTheme().getFontBold() );
		profileSettingButton.setBackground(Config.getTheme().getBgBase() );
		// The bundle does not cover this caption, so the text stays as written; the ampersand
		// makes n its mnemonic.
		profileSettingButton.setText("Cha&nge");

		////////////////////////////////////////////////////////////////
		Group generalSearchGroup = new Group( this, SWT.NONE);
		final FormData fdGeneralSearchContainer = new FormData();
		// A fixed 40 px height starting at y 110; the FillLayout lets the search component fill
		// the group.
		fdGeneralSearchContainer.height = 40;
		fdGeneralSearchContainer.right = new FormAttachment(100,-10);
		fdGeneralSearchContainer.top = new FormAttachment(0,110);
		fdGeneralSearchContainer.left = new FormAttachment(0,10);		
		generalSearchGroup.setLayoutData(fdGeneralSearchContainer);
		generalSearchGroup.setForeground( Display.getCurrent().getSystemColor(SWT.COLOR_BLACK) );
		generalSearchGroup.setFont( Config.getTheme().getFontText() );
		generalSearchGroup.setBackground( Config.getTheme().getBgBase() );
		generalSearchGroup.setText( "Search" );		
		generalSearchGroup.setLayout(new FillLayout());
		
		generalSearch = GeneralSearch.createGeneralSearch( generalSearchGroup, SWT.NONE, "com/lm/common/recordlist/conf/config.xml" ) ;
		
	    recordListResultComposite = new Composite( this, SWT.NONE ) ;	    
		final FormData formData_recordListResultComposite = new FormData();
		// The result area runs from 5 px below the search group to 5 px above the bottom, so it
		// takes up all extra height when the window grows.
		formData_recordListResultComposite.top = new FormAttachment(generalSearchGroup, 5, SWT.BOTTOM);
		formData_recordListResultComposite.bottom = new FormAttachment(100,-5);	
		formData_recordListResultComposite.right 	= new FormAttachment(100,0);
		formData_recordListResultComposite.left 	= new FormAttachment(0,0);
		
		recordListResultComposite.setLayoutData(formData_recordListResultComposite);				
		recordListResultComposite.setLayout(new FormLayout());		
		recordListResultComposite.setBackground(Config.getTheme().getBgBase() );

       resultsetTable = new Table(recordListResultComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		resultsetTable.setFont(Config.getTheme().getFontText() );
		resultsetTable.setBackground(Config.getTheme().getBgTable() );		
		FormData formData_resultsetTable = new FormData();				
		// The table stops 70 px above the bottom to leave room for the button row, and 136 px
		// short of the right edge to leave room for the remove group.
		formData_resultsetTable.bottom = new FormAttachment(100, -70);
		formData_resultsetTable.top = new FormAttachment(0, 5);
		formData_resultsetTable.right = new FormAttachment(100, -136);
		formData_resultsetTable.left = new FormAttachment(0, 10);
		resultsetTable.setLayoutData(formData_resultsetTable);



    	resultsetTable.setLinesVisible(true);
    	resultsetTable.setHeaderVisible(true);

    	indexTableColumn = new TableColumn(resultsetTable , SWT.NONE );
    	indexTableColumn.setWidth(100);
    	indexTableColumn.setText("No");
    	
    	displayTableColumn = new TableColumn(resultsetTable, SWT.NONE);
    	displayTableColumn.setWidth(485);
    	displayTableColumn.setText("Display");

    	idTableColumn = new TableColumn(resultsetTable, SWT.NONE);
    	idTableColumn.setWidth(100);
    	idTableColumn.setText("ID");    			
		

 		// The group runs from 10 px past the table's right edge to 10 px before the composite's
 		// edge, and because the table ends 136 px before that edge, the group is 116 px wide.
 		Group groupOfSearchCmd = new Group( recordListResultComposite, SWT.NONE ) ;  		
 		groupOfSearchCmd.setBackground( Config.getTheme().getBgBase() );
 		FormData formData_groupOfSearchCmd = new FormData();
 		formData_groupOfSearchCmd.bottom 	= new FormAttachment(100, -11);
 		
 		formData_groupOfSearchCmd.right 	= new FormAttachment(100, -10);
 		
 		formData_groupOfSearchCmd.top 		= new FormAttachment(0, 0);
 		// SWT.DEFAULT attaches to the table's right edge, so the group begins 10 px right of
 		// the table.
 		formData_groupOfSearchCmd.left 		= new FormAttachment(resultsetTable, 10, SWT.DEFAULT);
 		groupOfSearchCmd.setLayoutData(formData_groupOfSearchCmd);
 		groupOfSearchCmd.setLayout(new FormLayout());
 		
 		removeButton = new Button(groupOfSearchCmd, SWT.FLAT);

 		FormData formData_removeButton = new FormData();
 		formData_removeButton.height	= 15;
 		// The top attachment at 5 and the bottom attachment at 30 set the button's height to 25
 		// px.
 		formData_removeButton.bottom 	= new FormAttachment(0, 30);
 		
 		formData_removeButton.right 	= new FormAttachment(100, -6);
 		
 		formData_removeButton.top 		= new FormAttachment(0, 5);
 		
 		formData_removeButton.left 		= new FormAttachment(0, 8);
 		removeButton.setLayoutData(formData_removeButton);
 		removeButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
 		removeButton.setFont(Config.getTheme().getFontBold() );
 		removeButton.setText("Re&move");
 		removeButton.setEnabled( false );
 		
 		removeAllButton = new Button(groupOfSearchCmd, SWT.FLAT );

 		FormData formData_removeAllButton = new FormData();
 		formData_removeAllButton.left = new FormAttachment(0, 8);
 		formData_removeAllButton.right = new FormAttachment(100, -6);
 		// Remove All spans y 37 to 62, which places it 7 px below Remove at y 5 to 30.
 		formData_removeAllButton.bottom = new FormAttachment(0, 47 + 15);
 		formData_removeAllButton.top = new FormAttachment(0, 32 + 5);
 		removeAllButton.setLayoutData(formData_removeAllButton);
 		removeAllButton.setFont(Config.getTheme().getFontBold() );
 		removeAllButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
 		removeAllButton.setText("&Remove &All");
 		removeAllButton.setEnabled( false );
 		
 	     
 		Group group = new Group(recordListResultComposite, SWT.NONE);
 		group.setBackground(Config.getTheme().getBgBase() );
 		FormData formData_group = new FormData();
 		// The button row group matches the table's left and right edges, starts 5 px below the
 		// table, and shares its bottom with the remove group so that both groups end level.
 		formData_group.bottom 	= new FormAttachment(groupOfSearchCmd, 0, SWT.BOTTOM);
 		
 		formData_group.right 	= new FormAttachment(resultsetTable, 0, SWT.RIGHT);
 		
 		
 		formData_group.top 		= new FormAttachment(resultsetTable, 5, SWT.BOTTOM);
 		formData_group.left 	= new FormAttachment(resultsetTable, 0, SWT.LEFT);
 		group.setLayoutData(formData_group);
 		group.setLayout(new FormLayout());
 			    	    	    	   
 		detailButton = new Button(group, SWT.FLAT );
 		
 		FormData formData_showButton = new FormData();
 		formData_showButton.bottom = new FormAttachment(0, 30);		
 		formData_showButton.top 	= new FormAttachment(0, 5);
 		formData_showButton.right 	= new FormAttachment(0, 105);
 		// The row uses absolute x offsets: Detail 5–105, Insert 110–210, Subtract 215–315, Replace
 		// 320–420, Save Search 425–535 and Close 540–640, with 5 px between neighbours.
 		formData_showButton.left 	= new FormAttachment(0, 5);
 		detailButton.setLayoutData(formData_showButton);
 		detailButton.setFont(Config.getTheme().getFontBold() );
 		detailButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
 		detailButton.setText("&Detail");
 		
 		insertButton = new Button(group, SWT.FLAT);
 		insertButton.setEnabled( false );
 		FormData formData_insertButton = new FormData();
 		formData_insertButton.bottom 	= new FormAttachment(0, 30);
 		
 		formData_insertButton.left 		= new FormAttachment(0, 110);
 		
 		// Insert, Subtract and Replace each align their top to the button before them, and that
 		// chain starts from Detail at y 5.
 		formData_insertButton.top 		= new FormAttachment(detailButton, 0, SWT.TOP);
 		formData_insertButton.right 		= new FormAttachment(0, 210);
 		insertButton.setLayoutData(formData_insertButton);
 		insertButton.setFont(Config.getTheme().getFontBold() );
 		insertButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
 		insertButton.setText("&Insert");
 		
 		substractButton = new Button(group, SWT.FLAT);
 		substractButton.setText("Sub&tract");
 		substractButton.setEnabled( false );
 		FormData formData_substractButton = new FormData();
 		formData_substractButton.bottom 	= new FormAttachment(0, 30);
 		
 		formData_substractButton.right 		= new FormAttachment(0, 315);
 		
 		formData_substractButton.top 		= new FormAttachment(insertButton, 0, SWT.TOP);
 		formData_substractButton.left 		= new FormAttachment(0, 215);
 		substractButton.setLayoutData(formData_substractButton);
 		substractButton.setFont(Config.getTheme().getFontBold() );
 		substractButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
 		
 		
 		replacementButton = new Button(group, SWT.FLAT );
 		replacementButton.setEnabled( false );
 		final FormData formData_replacementButton = new FormData();
 		formData_replacementButton.bottom 		= new FormAttachment(0, 30);
 		formData_replacementButton.right 		= new FormAttachment(0, 420);		
 		formData_replacementButton.top 			= new FormAttachment(substractButton, 0, SWT.TOP);
 		formData_replacementButton.left 		= new FormAttachment(0, 320);
 		replacementButton.setLayoutData(formData_replacementButton);
 		replacementButton.setFont(Config.getTheme().getFontBold() );
 		replacementButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
 		replacementButton.setText("&Replace");
 		
 		saveSearchButton = new Button(group, SWT.FLAT );
 		FormData formData_saveSearchButton = new FormData();
 		formData_saveSearchButton.top 	= new FormAttachment(0,5);
 		formData_saveSearchButton.left 	= new FormAttachment(0,425);
 		formData_saveSearchButton.bottom = new FormAttachment(0,30);
 		formData_saveSearchButton.right 	= new FormAttachment(0,535);
 		saveSearchButton.setLayoutData(formData_saveSearchButton);
 		saveSearchButton.setFont(Config.getTheme().getFontBold() );
 		saveSearchButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
 		saveSearchButton.setText("S&ave Search");
 		saveSearchButton.setEnabled( false );

 		closeButton = new Button(group, SWT.FLAT );
 		FormData formData_exitButton = new FormData();
 		formData_exitButton.top 	= new FormAttachment(0, 5);
 		formData_exitButton.left 	= new FormAttachment(0, 540);
 		formData_exitButton.bottom 	= new FormAttachment(0, 30);
 		formData_exitButton.right 	= new FormAttachment(0, 640);
 		closeButton.setLayoutData(formData_exitButton);
 		closeButton.setFont(Config.getTheme().getFontBold() );
 		closeButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
 		closeButton.setText("&Close");
		/////////////////////////////////////////////////////////////////////
 		generalSearch.setResultMode("NORMAL");
		// Created only after every widget field is assigned, so the logic object receives a fully
		// built composite.
		mainCompLogic = new MainCompositeLogic(this);

		// The order matters here: the bundle must be loaded before its strings are applied, and
		// both steps run after the widgets exist, because setComponentsLanguage writes to the
		// labels and columns.
		initializeLanguage();
		setComponentsLanguage();
		// The children's FormData are read only by a FormLayout; setting it after the children are
		// built still takes effect at the next layout pass.
		setLayout(new FormLayout());
	}
	
	@Override
	public void dispose() {
		// Delegates to SWT's dispose, which also disposes every child widget.
		super.dispose();
	}

 //   Parse the language config message		
 	private String RECLIST_EDITOR_MAIN_TITLE					= "RECLIST_EDITOR_MAIN_TITLE";
 	private String RECLIST_EDITOR_NAME_LABEL					= "RECLIST_EDITOR_NAME_LABEL";
 	private String RECLIST_EDITOR_TYPE_LABEL					= "RECLIST_EDITOR_TYPE_LABEL";	
 	private String RECLIST_EDITOR_NO_COLUMN						= "RECLIST_EDITOR_NO_COLUMN";
 	private String RECLIST_EDITOR_DISPALY_COLUMN				= "RECLIST_EDITOR_DISPALY_COLUMN";
 	private String RECLIST_EDITOR_ID_COLUMN						= "RECLIST_EDITOR_ID_COLUMN";
 	
 	private void initializeLanguage()
 	{       
 		// The bundle is resolved through the manager; ResourceBundle.getString throws
 		// MissingResourceException for an absent key, which would abort the constructor.
 		appLang = recordListManager.getEnvLanguage("com.lm.common.recordlist.editor.message.MessagesBundle");	        
        RECLIST_EDITOR_MAIN_TITLE 					= appLang.getString("RECLIST_EDITOR_MAIN_TITLE");
        RECLIST_EDITOR_NAME_LABEL 					= appLang.getString("RECLIST_EDITOR_NAME_LABEL");
        RECLIST_EDITOR_TYPE_LABEL 					= appLang.getString("RECLIST_EDITOR_TYPE_LABEL");
        RECLIST_EDITOR_NO_COLUMN 					= appLang.getString("RECLIST_EDITOR_NO_COLUMN");
        RECLIST_EDITOR_DISPALY_COLUMN 				= appLang.getString("RECLIST_EDITOR_DISPALY_COLUMN");
        RECLIST_EDITOR_ID_COLUMN					= appLang.getString("RECLIST_EDITOR_ID_COLUMN");
 	}
    
 	private void setComponentsLanguage()
 	{
        // Only these six texts are localized, so the group titles and button captions keep their
        // literal text.
        mainTitleLabel.setText( RECLIST_EDITOR_MAIN_TITLE );
        recordNameLabel.setText( RECLIST_EDITOR_NAME_LABEL );
        recordTypeLabel.setText( RECLIST_EDITOR_TYPE_LABEL );
        indexTableColumn.setText( RECLIST_EDITOR_NO_COLUMN );
        idTableColumn.setText( RECLIST_EDITOR_ID_COLUMN );
        displayTableColumn.setText( RECLIST_EDITOR_DISPALY_COLUMN );
 	}
 	
 	/**
 	 * Stores the editor and passes it to the logic object, which exists only after the constructor
 	 * has run.
 	 */
 	public void setRecordListEditor(RListEditorComposite recordListEditor) {
 		this.recordListEditor = recordListEditor;
 		mainCompLogic.setRecordListEditor(recordListEditor);
 	}
 	
 	public RListEditorComposite getRecordListEditor(){
 		return recordListEditor;
 	}

 	/**
 	 * Delegates to the logic object without changing anything in this class.
 	 */
 	public void unLockCurrentRecordList() {
 		mainCompLogic.unlockCurrentRecordList();
 	}
}
