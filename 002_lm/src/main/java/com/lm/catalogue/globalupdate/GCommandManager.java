/*
 * Applies global-update commands to catalogue records in two ways: updateCommand sends each action
 * code to a helper inherited from UpdateGCommand, while prepareCommand makes the same change on an
 * LMRecord held in memory. Each prepare helper compares the record's current value with the
 * command's A value, ignoring case unless OPTION_MATCH_CASE is set, and on a match writes the B
 * value. The prepare helpers return true only when they changed something, so false means no
 * match, an unsupported record type, or an unknown action. The class holds no state of its own;
 * its constructor is private and all members are static.
 */
package com.lm.catalogue.globalupdate;

import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.model.GUpdateObject;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.MarcField;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.validator.LMValidator;

import java.util.ArrayList;
import java.util.List;

import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class GCommandManager extends UpdateGCommand {
    
    /**
     * Private so the class is used only through its static methods.
     */
    private GCommandManager() {
    }

    /**
     * Returns true for an empty list and stops at the first command whose isSimple() is false;
     * each element must be a GCommand or the cast throws ClassCastException.
     */
    public static boolean isAllSimple(List commandList){
        for (int k = 0; k < commandList.size(); k++) {
            GCommand command = (GCommand)commandList.get(k);
            if(!command.isSimple()){
                return false;
            }
        }
        return true;
    }
    
    /**
     * Dispatches the command to the matching update by its action code.
     */
    public static boolean updateCommand(GCommand command, GUpdateObject gObject) {
        // Any other action code returns false.
        if (command.getAction() == GCommand.TYPE_INSERT_TAG) {
          return insertTag(command, gObject);          
        } else if (command.getAction() == GCommand.TYPE_UPDATE_TAG) {
            return updateTag(command, gObject, true);            
        } else if (command.getAction() == GCommand.TYPE_DELETE_TAG) {
            // Both delete codes share deleteTag; the third argument is false for a plain delete
            // and true for the duplicate-tag delete.
            return deleteTag(command, gObject, false);
        } else if (command.getAction() == GCommand.TYPE_DELETE_DUPTAG) {
            return deleteTag(command, gObject, true);            
        } else if (command.getAction() == GCommand.TYPE_UPDATE_TAG008) {
            return updateTag008(command, gObject);            
        } else if (command.getAction() == GCommand.TYPE_UPDATE_FIXED || command.getAction() ==  GCommand.TYPE_UPDATE_VARIABLE) {
            // Fixed-field and non-MARC variable updates take the same base-table path here, unlike
            // prepareCommand, which splits them.
            return updateFieldOnBaseTable(command, gObject);            
        }

        return false;
    }
    
    /**
     * Applies the same action codes to an in-memory record. Any other code returns false and
     * leaves the record unchanged.
     */
    public static boolean prepareCommand(GCommand command, LMRecord input) {
        // Fixed and non-MARC variable codes get separate helpers here because they read different
        // parts of the record.
        if (command.getAction() == GCommand.TYPE_UPDATE_FIXED) {
            return prepareUpdateFixedField(command, input);
        } else if (command.getAction() == GCommand.TYPE_UPDATE_VARIABLE) {
            return prepareUpdateVariableNonMARC(command, input);
        } else if (command.getAction() == GCommand.TYPE_INSERT_TAG) {
            return prepareInsertTag(command, input);
        } else if (command.getAction() == GCommand.TYPE_UPDATE_TAG) {
            return prepareUpdateTag(command, input, true);
        } else if (command.getAction() == GCommand.TYPE_DELETE_TAG) {
            return prepareDeleteTag(command, input);
        } else if (command.getAction() == GCommand.TYPE_DELETE_DUPTAG) {
            return prepareDeleteDupTag(command, input);
        } else if (command.getAction() == GCommand.TYPE_UPDATE_TAG008) {
            return prepareUpdateTag008(command, input);
        }        

        return false;
    }

    /**
     * Adds a new field with the command's tag, indicators and A value, provided the record is a
     * MARC type and the tag is valid for that type; no existing field is compared first.
     */
    private static boolean prepareInsertTag(GCommand command, LMRecord input) {
        if (input != null && RecordOperator.isMarcRecord(input.getRecordType())) {
            if (LMValidator.isTagValid(command.getFieldname(), input.getRecordType())) {

                // A tag beginning with "00", such as "008", is added as a control field holding
                // the A value; any other tag, such as "245", becomes a data field.
                if (command.getFieldname().indexOf("00") == 0) {
                    input.getMarcField().addMarcCtrlTag(command.getFieldname(), command.getAValue());
                } else {
                    // The data field is created with tag and indicators only; it is passed to the
                    // MarcTagDb built from the A value before being added to the record.
                    MarcTagDb mdb = new MarcTagDb(command.getFieldname(), command.getAInd1(), command.getAInd2(), command.getAValue());
                    DataField df = marcFactory.newDataField(command.getFieldname(), command.getAInd1(), command.getAInd2());
                    mdb.setDataField(df);
                    input.getMarcField().addMarcDataTag(df);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Walks every field with the command's tag and rewrites each one equal to the A pattern into
     * the B pattern. With repeatable false it stops after the first rewrite; with true, as
     * prepareCommand passes, all matches change and true means at least one did. No field with the
     * tag, a null MarcField or a non-MARC record gives false.
     */
    private static boolean prepareUpdateTag(GCommand command, LMRecord input, boolean repeatable) {
        if (input != null && RecordOperator.isMarcRecord(input.getRecordType())) {
            MarcField mf = input.getMarcField();
            if (mf != null) {
                List l = mf.getRecord().getVariableFields(command.getFieldname());
                if (l.size() > 0) {
                    int matched = 0;
                    for (int i = 0; i < l.size(); i++) {
                        VariableField vf = (VariableField) l.get(i);

                        MarcTagDb mdb = new MarcTagDb(vf);
                        MarcTagDb mCmd = new MarcTagDb(command.getFieldname(), command.getAInd1(), command.getAInd2(), command.getAValue());

                        // The second argument is the negation of OPTION_MATCH_CASE, the same flag
                        // that picks a case-insensitive compare in the 008, fixed-field and non-MARC
                        // paths.
                        boolean equal = mdb.equals(mCmd, !command.hasOption(GCommand.OPTION_MATCH_CASE));

                        if (equal) {
                            // Data fields take the B indicators and lose all their subfields
                            // before the B MarcTagDb is given the field; control fields simply
                            // have their data replaced by the B value.
                            if (vf.getTag().indexOf("00") != 0) {

                                MarcTagDb mCmd2 = new MarcTagDb(command.getFieldname(), command.getBInd1(), command.getBInd2(), command.getBValue());

                                DataField df = (DataField) vf;
                                df.setIndicator1(mCmd2.getInd1());
                                df.setIndicator2(mCmd2.getInd2());
                                // copy, so removing does not shift the list being walked
                                List sFields = new ArrayList(df.getSubfields());
                                for (int s = 0; s < sFields.size(); s++) {
                                    df.removeSubfield((Subfield) sFields.get(s));
                                }
                                mCmd2.setDataField(df);
                            } else {
                                ControlField cf = (ControlField) vf;
                                cf.setData(command.getBValue());
                            }

                            if (!repeatable) {
                                return true;
                            } else {
                                matched++;
                            }

                        }
                    }

                    if (matched > 0) {
                        return true;
                    }                    
                }
            }
        }

        return false;
    }

    private static boolean prepareDeleteTag(GCommand command, LMRecord input) {
        return prepareDeleteTag(command, input, false);
    }

    /**
     * Deletes at most one field: the first one that equals the A pattern and that removeMarcTag
     * reports as removed, with delDup passed through unchanged. If removeMarcTag returns false for
     * a match, the loop moves on to later fields.
     */
    private static boolean prepareDeleteTag(GCommand command, LMRecord input, boolean delDup) {
        if (input != null && RecordOperator.isMarcRecord(input.getRecordType())) {

            MarcField mf = input.getMarcField();
            if (mf != null) {
                List l = mf.getRecord().getVariableFields(command.getFieldname());
                if (l.size() > 0) {
                    for (int i = 0; i < l.size(); i++) {
                        VariableField vf = (VariableField) l.get(i);

                        MarcTagDb mdb = new MarcTagDb(vf);
                        MarcTagDb mCmd = new MarcTagDb(command.getFieldname(), command.getAInd1(), command.getAInd2(), command.getAValue());

                        boolean equal = mdb.equals(mCmd, !command.hasOption(GCommand.OPTION_MATCH_CASE));

                        if (equal && mf.removeMarcTag(vf, delDup)) {                             
                            return true;
                        }
                    }

                }
            }
        }
        return false;
    }

    private static boolean prepareDeleteDupTag(GCommand command, LMRecord input) {
        return prepareDeleteTag(command, input, true);
    }

    /**
     * Only 'b' records are handled. Compares the slice of the control field's data from position
     * to position+length with the A value and, on the first match, splices the B value into that
     * slice; the slice must fit inside the data or substring throws. Example: data "abcdefg",
     * position 2, length 3, A "cde", B "XY" gives "abXYfg".
     */
    private static boolean prepareUpdateTag008(GCommand command, LMRecord input) {
        if (input != null && input.getRecordType() == 'b') {
            MarcField mf = input.getMarcField();
            if (mf != null) {

                List l = mf.getRecord().getVariableFields(command.getFieldname());
                if (l.size() > 0) {
                    for (int i = 0; i < l.size(); i++) {
                        ControlField cf = (ControlField) l.get(i);
                        String cfData = cf.getData();
                        boolean equal = false;
                        String recordData = cf.getData().substring(command.getPosition(), command.getPosition() + command.getLength());
                        if (!command.hasOption(GCommand.OPTION_MATCH_CASE)) {
                            equal = recordData.equalsIgnoreCase(command.getAValue());
                        } else {
                            equal = recordData.equals(command.getAValue());
                        }

                        if (equal) {
                            // B need not be as long as the slice, so the data length changes when
                            // the two differ.
                            cf.setData(cfData.substring(0, command.getPosition()) + command.getBValue() + cfData.substring(command.getPosition() + command.getLength()));                            
                            return true;

                        }
                    }

                }
            }
        }

        return false;
    }
    
    /**
     * Reads the named fixed-field value; a null value or a missing FixedField gives false,
     * otherwise the value is replaced by B only when it equals A.
     */
    private static boolean prepareUpdateFixedField(GCommand command, LMRecord input){
        if(input != null){
            FixedField ff = input.getFixedField();
            if(ff != null){
                String fieldValue = ff.getValue(command.getFieldname());
                if(fieldValue != null){
                    boolean equal = false;
                    if(!command.hasOption(GCommand.OPTION_MATCH_CASE)){
                        equal = fieldValue.equalsIgnoreCase(command.getAValue());
                    }else{
                        equal = fieldValue.equals(command.getAValue());
                    }
                    if(equal){
                        ff.setValue(command.getFieldname(), command.getBValue());
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Same match-then-replace rule as prepareUpdateFixedField, applied to the record's non-MARC
     * variable fields.
     */
    private static boolean prepareUpdateVariableNonMARC(GCommand command, LMRecord input){
        if(input != null){
            VarNonMARCField var = input.getVarNonMARCField();
            if(var != null){
                String fieldValue = var.getValue(command.getFieldname());
                if(fieldValue != null){
                    boolean equal = false;
                    if(!command.hasOption(GCommand.OPTION_MATCH_CASE)){
                        equal = fieldValue.equalsIgnoreCase(command.getAValue());
                    }else{
                        equal = fieldValue.equals(command.getAValue());
                    }
                    if(equal){
                        var.setValue(command.getFieldname(), command.getBValue());
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
