/*
 * Builds a panel whose top half holds a group with a list of two localized notice tasks and a
 * Select button, and sends both a double-click on the list and a press of the button to
 * MainNoticeTabImpl.selectTask. The constructor loads the message bundle for the configured
 * language and country, fills the static task names from it, and fills the list. It then gives the
 * impl the bundle, the list and the parent's shell before it adds the listeners, so the impl holds
 * its references before any event can reach it.
 */
package com.lm.circulation.circnotice.notice.ui;

import com.lm.circulation.circnotice.notice.impl.MainNoticeTabImpl;
import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;

/**
 * Circulation Notice 的任务选择框架。
 */
public class MainNoticeTab extends Composite
{
    /**
     * Created once per panel in the constructor and public, so other code can reach the object
     * that handles the chosen task.
     */
    public MainNoticeTabImpl myImpl;
    
    /**
     * Static but rewritten by every constructor call, so all instances share the labels of the
     * most recently built panel; the list items below hold these same strings.
     */
    public static String TASK_PATRON_COMMN;
    public static String TASK_CLEAR_PENDING_NOTICE;
    
    /**
     * Handed to myImpl, which has to read the chosen entry from this list.
     */
    private List taskList;
    
    private ResourceBundle messages;
    
    /**
     * 创建这个框架，列出通知任务，并把选择交给实现类处理。
     * @param parent
     * @param style
     */
    public MainNoticeTab(Composite parent, int style)
    {
        super(parent, style);
        setBackground(Config.getTheme().getBgBase());
        setLayout(new FormLayout());
        // getBundle throws MissingResourceException when no bundle matches the base name, and each
        // getString below throws the same when its key is absent.
        messages =ResourceBundle.getBundle("com.lm.circulation.circnotice.notice.message.CircNoticeMessages",new Locale(Config.getLanguage(),Config.getCountry()));
        TASK_PATRON_COMMN=messages.getString("Task.photocopy");
        TASK_CLEAR_PENDING_NOTICE=messages.getString("Task.pendingNotice");
        
        //创建图形框
        Group CircNoticeTasksGroup = new Group(this, SWT.NONE);
        CircNoticeTasksGroup.setLayout(new FormLayout());
        FormData formData_CircNoticeTasksGroup = new FormData();
        // The group fills the top half of the panel: 5px from the top, bottom edge at 50% of the
        // height, and 5px margins at the sides.
        formData_CircNoticeTasksGroup.bottom = new FormAttachment(50, 0);
        formData_CircNoticeTasksGroup.top = new FormAttachment(0, 5);
        formData_CircNoticeTasksGroup.right = new FormAttachment(100, -5);
        formData_CircNoticeTasksGroup.left = new FormAttachment(0, 5);
        CircNoticeTasksGroup.setLayoutData(formData_CircNoticeTasksGroup);
        CircNoticeTasksGroup.setBackground(Config.getTheme().getBgBase());
        CircNoticeTasksGroup.setText(messages.getString("CircNoticeTask"));
        
        
        //创建“选择”按钮。
        Button selectButton = new Button(CircNoticeTasksGroup, SWT.FLAT);
        selectButton.setFont(Config.getTheme().getFontBold());
        FormData formData_selectButton = new FormData();
        formData_selectButton.bottom = new FormAttachment(0, 29);
        formData_selectButton.top = new FormAttachment(0, 5);
        formData_selectButton.right = new FormAttachment(100, -5);
        // The button starts at 90% of the group width and ends 5px from the right edge, with a
        // fixed height of 24px (5 to 29).
        formData_selectButton.left = new FormAttachment(90, 0);
        selectButton.setLayoutData(formData_selectButton);
        
        taskList = new List(CircNoticeTasksGroup, SWT.V_SCROLL|SWT.BORDER);
        FormData formData_taskList = new FormData();
        // Attaching the right edge to the button keeps the list ending at the button's left side,
        // so the list takes the rest of the row as the group resizes.
        formData_taskList.right = new FormAttachment(selectButton);
        formData_taskList.left = new FormAttachment(0, 10);
        formData_taskList.bottom = new FormAttachment(100, -5);
        formData_taskList.top = new FormAttachment(0, 5);
        taskList.setLayoutData(formData_taskList);
        
        //设置图形组件属性
        taskList.setFont(Config.getTheme().getFontText());
        selectButton.setFont(Config.getTheme().getFontBold());
        selectButton.setText("&Select");
        // The add order sets the indexes: the "Task.photocopy" entry is at 0 and the
        // pending-notice entry is at 1.
        taskList.add(TASK_PATRON_COMMN);
        taskList.add(TASK_CLEAR_PENDING_NOTICE);
        
        //创建实现框
        
        myImpl = new MainNoticeTabImpl();
        // These setters run before the listeners are added, so selectTask never runs on an impl
        // that lacks its bundle, list or shell.
        myImpl.setResourceBundleInstance(messages);
        myImpl.setTaskListInstance(taskList);
        // Passes the shell of the window that contains the parent, not the parent composite
        // itself.
        myImpl.setShell(parent.getShell());
        
        //给框添加监听事件
        taskList.addMouseListener(new MouseAdapter()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
                // The double-click and the Select button share the same handler, so both inputs
                // act the same way.
                myImpl.selectTask();
            }
        });
        selectButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                myImpl.selectTask();
            }
        });
    }
    
    
    /**
     * Only calls Composite.dispose, which also disposes the child group, list and button.
     */
    @Override
    public void dispose()
    {
        super.dispose();
    }
    
    protected void checkSubclass()
    {
        // 禁用子类检查。
    }
}
