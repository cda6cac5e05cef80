/*
 * Builds and checks a search query for one record type, either through setters or by parsing a
 * colon-separated text expression, and can write it back in that same text form. Each setter
 * checks its input against one static lookup object shared by all instances. A rejected input
 * prints an error to standard error and returns false instead of throwing. The record type is
 * fixed at creation and read by later setters, so strategy, index type and server IDs are checked
 * against it. setAnyOrExact reads the strategy, and outside Z3950 also the index type, so those
 * must be set first.
 */
package com.lm.common.generalsearch.impl.common;

import com.lm.common.generalsearch.IAdvancedCriteria;
import com.lm.common.generalsearch.IDataLookUp;
import com.lm.common.generalsearch.ISearchExpression;

import java.util.List;
import java.util.Vector;

public class SearchExpression implements ISearchExpression {

    /**
     * Checked through the lookup before it is stored; setRecordType lowercases it first, but the
     * factory methods store the character as given.
     */
    protected char recType;

    /**
     * Stored uppercase by setStrategy, so toString compares it against uppercase names such as
     * "RECORDID".
     */
    protected String strategy;

    // decided by recType
    protected String indexType;

    // decided by recType
    protected String z3950IndexType;

    /**
     * Holds Integer objects and is created lazily by either server-ID setter.
     */
    protected Vector z3950ServerIDList;

    protected String searchValue;

    /**
     * Only the two-element array form of setValueSearch fills this; the RANGE strategy uses it as
     * the upper bound.
     */
    protected String secondSearchValue;

    // ANY or EXACT
    // allowed values decided by recType and indexType
    protected String anyOrExact;

    /**
     * -1 means no limit; setLimitByRecordListID keeps any other stored value in 0..999.
     */
    protected int limitByRecordListID;

    /**
     * Elements are IAdvancedCriteria, but toString casts them to AdvancedCriteria.
     * clearAllExpression sets this to null, which is why the add methods recreate it.
     */
    protected Vector advancedCriteriaList;

    /**
     * Created once when the class loads and shared by every instance for all validation and for
     * the available-value lists.
     */
    protected static IDataLookUp dlu = DataLookUp.createDataLookUp();

    private SearchExpression(char recType) {
        this.recType = recType;
        this.advancedCriteriaList = new Vector();
        // Starts with no record-list limit, so hasLimitByRecordList is false until a limit is set.
        limitByRecordListID = -1;
    }

    /**
     * Returns null instead of throwing when the lookup rejects the type.
     */
    public static SearchExpression createSearchExpression(char recType) {
        if (dlu.isValidRecordType(recType)) {
            SearchExpression exp = new SearchExpression(recType);
            return exp;
        } else {
            System.err.println("ERROR: invalid record type.");
            return null;
        }
    }

    /**
     * The record type is taken from the first character of the trimmed text before parsing. For
     * example, "b:RECORDID:123" is checked with 'b' and then parsed in full. Any parse failure
     * returns null, so callers never receive a partly filled object.
     */
    public static SearchExpression createSearchExpression(String expression) {
        if (expression == null || expression.trim().length() == 0) {
            System.err.println("ERROR: invalid search expression (nothing in the expression).");
            return null;
        } else {
            expression = expression.trim();
        }
        char recType = expression.trim().charAt(0);
        if (dlu.isValidRecordType(recType)) {
            SearchExpression exp = new SearchExpression(recType);
            if (exp.parseSearchExpression(expression)) {
                return exp;
            } else {
                return null;
            }
        } else {
            System.err.println("ERROR: invalid record type.");
            return null;
        }
    }

    public char getRecordType() {
        return this.recType;
    }

    public String getStrategy() {
        return this.strategy;
    }

    public String getIndexType() {
        return this.indexType;
    }

    public String getZ3950IndexType() {
        return this.z3950IndexType;
    }

    /**
     * Copies the Integer list into an int array. Returns null both when no list exists and when
     * the list is empty.
     */
    public int[] getZ3950ServerIDList() {
        if (z3950ServerIDList == null || z3950ServerIDList.size() == 0) {
            return null;
        } else {
            int[] zServerList = new int[z3950ServerIDList.size()];
            for (int i = 0; i < zServerList.length; i++) {
                zServerList[i] = ((Integer) (z3950ServerIDList.get(i))).intValue();
            }
            return zServerList;
        }
    }

    public String getSearchValue() {
        return this.searchValue;
    }

    /**
     * An empty string counts as no second value, the same as null.
     */
    public boolean hasSecondSearchValue() {
        if (this.secondSearchValue == null || this.secondSearchValue.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public String getSecondSearchValue() {
        return this.secondSearchValue;
    }

    public String getAnyOrExact() {
        return this.anyOrExact;
    }

    /**
     * Any non-negative ID means a limit is active.
     */
    public boolean hasLimitByRecordList() {
        if (this.limitByRecordListID >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getLimitByRecordListID() {
        return this.limitByRecordListID;
    }

    public boolean hasAdvancedCriteria() {
        if (this.advancedCriteriaList != null && this.advancedCriteriaList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands back the internal Vector itself, so changes made by the caller change this expression;
     * after clearAllExpression it is null.
     */
    public List getAdvancedCriteriaList() {
        return this.advancedCriteriaList;
    }

    public boolean setRecordType(char inRecType) {
        // Lowercasing first means 'B' and 'b' are checked and stored as the same type.
        inRecType = Character.toLowerCase(inRecType);
        if (dlu.isValidRecordType(inRecType)) {
            this.recType = inRecType;
            return true;
        } else {
            System.err.println("ERROR: RecodType '" + inRecType + "' is invalid.");
            return false;
        }
    }

    public boolean setStrategy(String strategyName) {
        // Checked against the current record type only. Changing the record type later does not
        // recheck a strategy already stored.
        if (dlu.isValidStrategy(this.recType, strategyName)) {
            this.strategy = strategyName.toUpperCase();
            return true;
        } else {
            System.err.println("ERROR: Strategy '" + strategyName + "' is invalid.");
            return false;
        }
    }

    public boolean setIndexType(String indexType) {
        if (dlu.isValidIndexType(this.recType, indexType)) {
            this.indexType = indexType.toUpperCase();
            return true;
        } else {
            System.err.println("ERROR: IndexType '" + indexType + "' is invalid.");
            return false;
        }
    }

    public boolean setZ3950IndexType(String z3950IndexType) {
        if (dlu.isValidZ3950IndexType(this.recType, z3950IndexType)) {
            this.z3950IndexType = z3950IndexType.toUpperCase();
            return true;
        } else {
            System.err.println("ERROR: Z39.50 IndexType '" + z3950IndexType + "' is invalid.");
            return false;
        }
    }

    /**
     * The existing list is emptied before anything else, so a null array leaves it empty and
     * returns false. Invalid IDs are skipped with a message. The result is true if at least one ID
     * was accepted: for {3, 99}, where only 3 is valid, the list becomes [3] and the result is
     * true.
     */
    public boolean setZ3950ServerIDList(int[] zID) {
        boolean success = false;
        if (this.z3950ServerIDList != null) {
            this.z3950ServerIDList.clear();
        } else {
            this.z3950ServerIDList = new Vector();
        }
        if (zID == null) {
            return false;
        }
        for (int i = 0; i < zID.length; i++) {
            // The add call comes before "|| success" so it still runs once success is true;
            // reversed, short-circuiting would skip every ID after the first valid one.
            success = this.addZ3950ServerID(zID[i]) || success;
        }
        return success;
    }

    public boolean addZ3950ServerID(int zID) {
        if (dlu.isValidZ3950ServerID(this.recType, zID)) {
            if (this.z3950ServerIDList == null) {
                this.z3950ServerIDList = new Vector();
            }
            this.z3950ServerIDList.add(new Integer(zID));
            return true;
        } else {
            System.err.println("ERROR: Z39.50 server ID=" + zID + " is invalid.");
            return false;
        }
    }

    /**
     * Null is stored as "" so toString does not print "null"; this form always succeeds.
     */
    public boolean setValueSearch(String valueSearch) {
        if (valueSearch == null) {
            this.searchValue = "";
        } else {
            this.searchValue = valueSearch;
        }
        return true;
    }

    /**
     * The array must be non-null. A one-element array leaves any earlier second value in place.
     */
    public boolean setValueSearch(String[] valueSearchArray) {
        if (valueSearchArray.length == 0 || valueSearchArray.length > 2) {
            System.err.println("ERROR: invalid array size (size must be either 1 or 2 only)");
            return false;
        }
        this.searchValue = valueSearchArray[0];
        if (valueSearchArray.length == 2) {
            this.secondSearchValue = valueSearchArray[1];
        }
        return true;
    }

    public boolean setAnyOrExact(String anyOrExact) {
        // Z3950 searches always allow only ANY. Other strategies get "ANY", "EXACT" or "BOTH" from
        // the lookup for the current record and index type, so both must already be set.
        String valid = "EXACT";
        if (!this.strategy.equals("Z3950")) {
            valid = dlu.getValidationOfAnyOrExact(this.recType, this.indexType);
            if (valid == null) {
                System.err.println("ERROR: can not find index type '" + this.indexType + "' of record type '" + this.recType + "'.");
                return false;
            }
        } else {
            valid = "ANY";
        }
        // The input is matched ignoring case but stored uppercase. For example, "any" with an
        // allowed value of "EXACT" is rejected, while "exact" with "BOTH" stores "EXACT".
        if (anyOrExact.equalsIgnoreCase("ANY")) {
            if (!valid.equals("ANY") && !valid.equals("BOTH")) {
                System.err.println("ERROR: search mode '" + anyOrExact + "' does not support for index type '" + this.indexType + "'.");
                return false;
            } else {
                this.anyOrExact = "ANY";
                return true;
            }
        } else if (anyOrExact.equalsIgnoreCase("EXACT")) {
            if (!valid.equals("EXACT") && !valid.equals("BOTH")) {
                System.err.println("ERROR: search mode '" + anyOrExact + "' does not support for index type '" + this.indexType + "'.");
                return false;
            } else {
                this.anyOrExact = "EXACT";
                return true;
            }
        } else {
            System.err.println("ERROR: unknown search mode '" + anyOrExact + "'.");
            return false;
        }
    }

    /**
     * Negative input resets to -1 (no limit) and returns true. Values 0..999 are stored. 1000 or
     * more returns false and keeps the previous value, so 1500 leaves the limit as it was.
     */
    public boolean setLimitByRecordListID(int limitRecordListID) {
        if (limitRecordListID < 0) {
            this.limitByRecordListID = -1;
        } else if (limitRecordListID < 1000) {
            this.limitByRecordListID = limitRecordListID;
        } else {
            return false;
        }
        return true;
    }

    public boolean addAdvancedCriteria(IAdvancedCriteria advCri) {
        if (advCri == null) {
            System.err.println("ERROR: input advanced criteria is null.");
            return false;
        }
        if (this.advancedCriteriaList == null) {
            this.advancedCriteriaList = new Vector();
        }
        this.advancedCriteriaList.add(advCri);
        return true;
    }

    /**
     * Null entries are skipped silently, and the result is true even if every entry was null.
     */
    public boolean addAdvancedCriteria(IAdvancedCriteria[] advCriArray) {
        if (advCriArray == null) {
            System.err.println("ERROR: input advanced criteria array is null.");
            return false;
        }
        if (this.advancedCriteriaList == null) {
            this.advancedCriteriaList = new Vector();
        }
        for (int i = 0; i < advCriArray.length; i++) {
            if (advCriArray[i] != null) {
                this.advancedCriteriaList.add(advCriArray[i]);
            }
        }
        return true;
    }

    /**
     * Removal by position shifts later criteria down one index.
     */
    public boolean removeAdvancedCriteria(int advCriNo) {
        if (this.advancedCriteriaList == null || this.advancedCriteriaList.size() == 0) {
            System.err.println("ERROR: no any advanced criteria in the list.");
            return false;
        }
        if (advCriNo >= 0 && advCriNo < this.advancedCriteriaList.size()) {
            this.advancedCriteriaList.remove(advCriNo);
        } else {
            System.err.println("ERROR: Selected advanced criteria index is out of bound.");
            return false;
        }
        return true;
    }

    /**
     * contains and remove both use equals, so only the first matching criterion is removed.
     */
    public boolean removeAdvancedCriteria(IAdvancedCriteria advCri) {
        if (this.advancedCriteriaList == null || this.advancedCriteriaList.size() == 0) {
            System.err.println("ERROR: no any advanced criteria in the list.");
            return false;
        }
        if (!this.advancedCriteriaList.contains(advCri)) {
            System.err.println("Advanced Criteria not found.");
            return false;
        } else {
            this.advancedCriteriaList.remove(advCri);
        }
        return true;
    }

    public boolean removeAllAdvancedCriteria() {
        if (this.advancedCriteriaList != null) {
            this.advancedCriteriaList.clear();
        }
        return true;
    }

    /**
     * Record type and the Z39.50 index type and server list are left as they were; everything else
     * returns to its unset state.
     */
    public boolean clearAllExpression() {
        this.strategy = null;
        this.indexType = null;
        this.searchValue = null;
        this.secondSearchValue = null;
        this.anyOrExact = null;
        this.limitByRecordListID = -1;
        if (this.advancedCriteriaList != null) {
            this.advancedCriteriaList.clear();
        }
        this.advancedCriteriaList = null;
        return true;
    }

    public char[] getAvailableRecordType() {
        return dlu.getAvailableRecordType();
    }

    public String[] getAvailableStrategy() {
        return dlu.getAvailableStrategy(this.recType);
    }

    public String[] getAvailableIndexType() {
        return dlu.getAvailableIndexType(this.recType);
    }

    public String[] getAvailableZ3950IndexType() {
        return dlu.getAvailableZ3950IndexType(this.recType);
    }

    /**
     * Writes recordType:strategy: followed by fields that depend on the strategy. For example,
     * type b, INDEX, TITLE, EXACT and value x give "b:INDEX:TITLE:EXACT:x". The strategy must be
     * set before this is called. The limit and criteria brackets follow in the form
     * parseSearchExpression reads.
     */
    public String toString() {
        StringBuffer expr = new StringBuffer();
        expr.append(this.recType + ":");
        expr.append(this.strategy + ":");
        if (this.strategy.equals("RECORDID")) {
            expr.append(this.searchValue);
        } else if (this.strategy.equals("RANGE")) {
            expr.append(this.searchValue + ":" + this.secondSearchValue);
        } else if (this.strategy.equals("INDEX")) {
            expr.append(this.indexType + ":" + this.anyOrExact + ":" + this.searchValue);
        } else if (this.strategy.equals("RECORDLIST")) {
            expr.append(this.searchValue);
        } else if (this.strategy.equals("Z3950")) {
            String serverListString = "";
            int[] serverIDList = this.getZ3950ServerIDList();
            // Joins the IDs with commas and no trailing comma: [1, 2] becomes "1,2".
            for (int i = 0; serverIDList != null && i < serverIDList.length; i++) {
                serverListString = serverListString + serverIDList[i] + ((i < (serverIDList.length - 1)) ? "," : "");
            }
            expr.append(serverListString + ":" + this.z3950IndexType + ":" + this.searchValue);
        }
        if (this.limitByRecordListID > -1) {
            expr.append("[limitrecordlist:\"" + this.limitByRecordListID + "\"]");
        }
        if (this.advancedCriteriaList != null && this.advancedCriteriaList.size() > 0) {
            for (int i = 0; i < this.advancedCriteriaList.size(); i++) {
                expr.append(((AdvancedCriteria) this.advancedCriteriaList.get(i)).toString());
            }
        }
        return expr.toString();
    }

    public boolean parseSearchExpression(String expressionString) {
        if (expressionString == null) {
            System.err.println("ERROR: invalid search expression");
            return false;
        }
        // recordType:strategy:value[:value...] followed by optional [..] criteria
        String basicExpr = "";
        String advancedExpr = null;
        // Everything from the first '[' is treated as the advanced part, so a search value cannot
        // contain '['. Values also cannot contain ':' because of the split below.
        if (expressionString.indexOf('[') > -1) {
            basicExpr = expressionString.substring(0, expressionString.indexOf('['));
            advancedExpr = expressionString.substring(expressionString.indexOf('['));
        } else {
            basicExpr = expressionString;
        }
        // parse basic expression
        boolean success = true;
        // split drops trailing empty strings, so "b:RECORDID:" has two elements and fails the
        // value check.
        String[] element = basicExpr.split(":");
        if (element.length > 0) {
            // Each && stops later setters once one step has failed; the strategy check below
            // repeats success for the same reason.
            success = success && this.setRecordType(element[0].trim().charAt(0));
            if (success && element.length > 1) {
                success = success && this.setStrategy(element[1].trim());
                // setStrategy stores uppercase, but comparing without case keeps these branches
                // independent of that.
                if (success && this.strategy.equalsIgnoreCase("RECORDID")) {
                    if (element.length > 2) {
                        success = success && this.setValueSearch(element[2]);
                    } else {
                        System.err.println("ERROR: invalid search expression(no value for record ID search).");
                        return false;
                    }
                } else if (success && this.strategy.equalsIgnoreCase("RANGE")) {
                    // RANGE needs two values. For example, "b:RANGE:10:20" stores 10 as the first
                    // value and 20 as the second.
                    if (element.length > 3) {
                        success = success && this.setValueSearch(new String[]{element[2], element[3]});
                    } else {
                        System.err.println("ERROR: invalid search expression(no value for range search).");
                        return false;
                    }
                } else if (success && this.strategy.equalsIgnoreCase("INDEX")) {
                    if (element.length > 4) {
                        // The order matters: setAnyOrExact reads the index type set on the line
                        // before.
                        success = success && this.setIndexType(element[2]);
                        success = success && this.setAnyOrExact(element[3]);
                        success = success && this.setValueSearch(element[4]);
                    } else {
                        System.err.println("ERROR: invalid search expression(no value for index search).");
                        return false;
                    }
                } else if (success && this.strategy.equalsIgnoreCase("RECORDLIST")) {
                    if (element.length > 2) {
                        success = success && this.setValueSearch(element[2]);
                    } else {
                        System.err.println("ERROR: invalid search expression(no value for record list search).");
                        return false;
                    }
                } else if (success && this.strategy.equalsIgnoreCase("Z3950")) {
                    if (element.length > 4) {
                        try {
                            // A non-numeric server ID such as in "1,x" throws
                            // NumberFormatException, which the catch turns into a plain failure.
                            String serverListString[] = element[2].split(",");
                            int serverList[] = new int[serverListString.length];
                            for (int i = 0; i < serverList.length; i++) {
                                serverList[i] = Integer.parseInt(serverListString[i]);
                            }
                            success = success && this.setZ3950ServerIDList(serverList);
                            success = success && this.setZ3950IndexType(element[3]);
                            success = success && this.setValueSearch(element[4]);
                        } catch (Exception e) {
                            success = false;
                        }
                    } else {
                        System.err.println("ERROR: invalid search expression(no value for z39.50 search).");
                        return false;
                    }
                } else {
                    // Reached when the lookup accepts a strategy that none of the five branches
                    // handle.
                    success = false;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        if (!success) {
            System.err.println("ERROR: invalid search expression(basic expression).");
            return false;
        }
        // parse advanced expression
        if (advancedExpr == null) {
            return true;
        }
        // Matches only when the quoted text holds digits and whitespace, so a negative ID never
        // gets here. Extraction reads up to the first ']', so the limit clause is expected to be
        // the first bracket. For example, [limitrecordlist:"12"] yields 12. Empty quotes make
        // parseInt throw, which is caught as a failure.
        if (advancedExpr.matches(".*\\[ *limitrecordlist:\"[\\d\\s]*\" *\\].*")) {
            String limitExpr = advancedExpr.substring(0, advancedExpr.indexOf(']')).trim();
            limitExpr = limitExpr.substring(limitExpr.indexOf('\"') + 1);
            limitExpr = limitExpr.substring(0, limitExpr.indexOf('\"')).trim();
            try {
                int recListID = Integer.parseInt(limitExpr);
                if (!this.setLimitByRecordListID(recListID)) {
                    System.err.println("ERROR: invalid search expression(limit record list).");
                    return false;
                }
            } catch (Exception e) {
                System.err.println("ERROR: invalid search expression(limit record list).");
                return false;
            }
            // The rest after the limit bracket is either blank, which ends parsing, or must be
            // criteria brackets.
            advancedExpr = advancedExpr.substring(advancedExpr.indexOf(']') + 1);
            if (advancedExpr.trim().equals("")) {
                return true;
            }
        }
        // check if match the specifying pattern.
        if (!advancedExpr.matches("( *\\[ *operator:\".*\" *type:\".*\" *field:\".*\" *datatype:\".*\" *condition:\".*\" *value1:\".*\" *value2:\".*\" *\\] *)+")) {
            System.err.println("ERROR: invalid search expression(advanced criteria).");
            return false;
        }
        // Replaces any earlier list, so criteria added before this parse are dropped.
        this.advancedCriteriaList = new Vector();
        // Splitting on both bracket characters gives the bracket contents plus the blank gaps
        // between brackets; the blank pieces are skipped below.
        String[] eachAdvCri = advancedExpr.split("\\[|\\]");
        success = true;
        for (int i = 0; i < eachAdvCri.length && success; i++) {
            if (!eachAdvCri[i].trim().equals("")) {
                // Each criterion is checked against this expression's record type, and the first
                // failure stops the loop.
                IAdvancedCriteria advCri = AdvancedCriteria.createAdvancedCriteria(this.recType, eachAdvCri[i]);
                if (advCri != null) {
                    this.advancedCriteriaList.add(advCri);
                } else {
                    success = false;
                }
            }
        }
        if (!success) {
            System.err.println("ERROR: invalid search expression(advanced expression).");
            return false;
        }
        return true;
    }
}
