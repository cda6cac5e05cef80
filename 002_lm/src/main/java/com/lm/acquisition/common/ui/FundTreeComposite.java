/*
 * Displays fund records in an SWT tree under one root row, with columns for name, a hidden fund
 * id, amount, paid, reserve, remain, and remain minus reserve. Callers first call
 * createEmptyFundStructure to turn a flat record list into a FundTreeItem hierarchy, then call
 * fillFundData to create the visible rows from that hierarchy and label the root. The mode passed
 * in changes both steps. Paid-view mode gives the amount, reserve, remain, and display columns
 * zero width; flat mode puts every fund directly under the root. Visible rows are tracked in
 * treeItemName by fund id text, which the recursive fill and the row writer share.
 */
package com.lm.acquisition.common.ui;

import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.fund.model.FundTreeItem;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class FundTreeComposite extends Composite {

    public static final int MODE_NORMAL = 1;
    public static final int MODE_VIEWPAID = 2;
    public static final int MODE_VIEWFLAT = 3;

    private int mode;
    private TreeItem rootTreeItem;
    private FundTreeItem fundTree;

    /**
     * Maps a fund id, as text, to the TreeItem created for it, so children can find their parent's
     * row.
     */
    private Map<String, TreeItem> treeItemName = new HashMap<String, TreeItem>();
    /**
     * Maps a fund id to its model node; key -1 holds the root node.
     */
    private Map<Integer, FundTreeItem> fundTreeMap = new HashMap<Integer, FundTreeItem>();
    private Tree tree;

    public FundTreeComposite(Composite parent, int style, int mode) {
        super(parent, style);
        setLayout(new FormLayout());
        this.mode = mode;

        ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.fund.message.AcquisitionFundResources", new Locale(Config.getLanguage(), Config.getCountry()));

        tree = new Tree(this, SWT.BORDER);
        tree.setHeaderVisible(true);
        FormData fd_tree = new FormData();
        fd_tree.top = new FormAttachment(0, 0);
        fd_tree.left = new FormAttachment(0, 0);
        fd_tree.bottom = new FormAttachment(100, 0);
        fd_tree.right = new FormAttachment(100, 0);
        tree.setLayoutData(fd_tree);

        // Paid-view mode keeps only the name and paid columns visible, since a width of 0 hides a
        // column.
        int amountColWidth = 100;
        if (this.mode == MODE_VIEWPAID) {
            amountColWidth = 0;
        }

        TreeColumn trclmnName = new TreeColumn(tree, SWT.NONE);
        trclmnName.setWidth(340);
        trclmnName.setText(messages.getString("TableHead.Fund.Name"));

        // Zero width and not resizable, so the id stays in each row without being shown.
        TreeColumn trclmnFundId = new TreeColumn(tree, SWT.NONE);
        trclmnFundId.setWidth(0);
        trclmnFundId.setResizable(false);
        trclmnFundId.setText(messages.getString("TableHead.Fund.FundId"));


        TreeColumn trclmnAmount = new TreeColumn(tree, SWT.RIGHT);
        trclmnAmount.setWidth(amountColWidth);
        trclmnAmount.setText(messages.getString("TableHead.Fund.Amount"));

        TreeColumn trclmnPaid = new TreeColumn(tree, SWT.RIGHT);
        trclmnPaid.setWidth(100);
        trclmnPaid.setText(messages.getString("TableHead.Fund.Paid"));

        TreeColumn trclmnReserve = new TreeColumn(tree, SWT.RIGHT);
        trclmnReserve.setWidth(amountColWidth);
        trclmnReserve.setText(messages.getString("TableHead.Fund.Reserve"));

        TreeColumn trclmnRemain = new TreeColumn(tree, SWT.RIGHT);
        trclmnRemain.setWidth(amountColWidth);
        trclmnRemain.setText(messages.getString("TableHead.Fund.Remain"));

        TreeColumn trclmnDisplay = new TreeColumn(tree, SWT.RIGHT);
        trclmnDisplay.setWidth(amountColWidth);
        trclmnDisplay.setText(messages.getString("TableHead.Fund.Display"));

        rootTreeItem = new TreeItem(tree, SWT.NULL);
        // The root row carries -1 in the id column, the same key the model root uses.
        rootTreeItem.setText(1, "-1");
    }

    @Override
    protected void checkSubclass() {
    }

    /**
     * Each record's parent must already have been added earlier in the list, because non-top-level
     * records look up their parent in fundTreeMap. In flat mode, or for level-1 funds, the record
     * goes directly under the root.
     */
    public void createEmptyFundStructure(ArrayList<FundRecord> fundRecords) {
        fundTree = new FundTreeItem();
        fundTreeMap.put(-1, fundTree);

        for (int i = 0; i < fundRecords.size(); i++) {
            FundTreeItem newFundTreeItem;
            if (fundRecords.get(i).getLevel() == 1 || mode == MODE_VIEWFLAT) {
                newFundTreeItem = fundTree.addChildItem(fundRecords.get(i));
            } else {
                newFundTreeItem = fundTreeMap.get(fundRecords.get(i).getParentFund()).addChildItem(fundRecords.get(i));
            }
            fundTreeMap.put(fundRecords.get(i).getFundId(), newFundTreeItem);
        }
    }

    public void fillFundData(String rootNodeName) {
        fillerTreeItem(fundTree);
        this.rootTreeItem.setText(0, rootNodeName);
        this.rootTreeItem.setExpanded(true);
    }


    /**
     * Walks the model depth first and skips funds with status 'd' together with their whole
     * subtree. Each new row is inserted at index 0, so siblings appear in reverse order: children
     * A, B, C show as C, B, A.
     */
    private void fillerTreeItem(FundTreeItem fundTreeItem) {
        for (int i = 0; i < fundTreeItem.getChildren().size(); i++) {
            if (fundTreeItem.getChildren().get(i).getStatus() != 'd') {
                String name = String.valueOf(fundTreeItem.getChildren().get(i).getFundId());
                // A parent's row is always created before its children are visited, so the name
                // lookup finds it. Flat mode attaches everything to the root row.
                if (fundTreeItem.getChildren().get(i).getParentFund() != -1 && mode != MODE_VIEWFLAT) {
                    String parentName = String.valueOf(fundTreeItem.getChildren().get(i).getParentFund());
                    treeItemName.put(name, new TreeItem(treeItemName.get(parentName), SWT.NULL, 0));
                } else {
                    treeItemName.put(name, new TreeItem(rootTreeItem, SWT.NULL, 0));
                }
                fillTreeRowData(fundTreeItem.getChildren().get(i));
                if (fundTreeItem.getChildren().get(i).getChildren().size() > 0) {
                    fillerTreeItem(fundTreeItem.getChildren().get(i));
                }
                // Expanded after its children exist, so the whole tree opens fully.
                treeItemName.get(name).setExpanded(true);
            }
        }
    }

    private void fillTreeRowData(FundTreeItem fundRecord) {
        String name = String.valueOf(fundRecord.getFundId());
        treeItemName.get(name).setText(0, fundRecord.getName());
        treeItemName.get(name).setText(1, Integer.toString(fundRecord.getFundId()));
        treeItemName.get(name).setText(2, StringOperator.toDecimalString(fundRecord.getAmount(), true));
        treeItemName.get(name).setText(3, StringOperator.toDecimalString(fundRecord.getPaid(), true));
        treeItemName.get(name).setText(4, StringOperator.toDecimalString(fundRecord.getReserve(), true));
        treeItemName.get(name).setText(5, StringOperator.toDecimalString(fundRecord.getRemain(), true));
        // The last column is remain minus reserve; for example, a remain of 1000 and a reserve of
        // 300 shows 700.
        treeItemName.get(name).setText(6, StringOperator.toDecimalString((fundRecord.getRemain() - fundRecord.getReserve()), true));
    }


    public Tree getTree() {
        return tree;
    }
}
