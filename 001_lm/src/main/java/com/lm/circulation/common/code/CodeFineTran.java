/*
 * Lists the one-letter charge type codes of fine transactions and maps each one to its localized
 * text.
 */
package com.lm.circulation.common.code;

import com.lm.circulation.common.CirculationMessage;

/**this class contains fine transaction related code information
 */
public class CodeFineTran {
	public static final char CHARGE_TYPE_OVERDUE = 'o';
	public static final char CHARGE_TYPE_MAN_CHARGE = 'c';
	public static final char CHARGE_TYPE_PHOTOCOPY = 'p';
	public static final char CHARGE_TYPE_LOST = 'l';
	public static final char CHARGE_TYPE_MISSING = 'm';
	public static final char CHARGE_TYPE_DAMAGE = 'd';
	public static final char CHARGE_TYPE_RESERVATION = 'r';
	public static final char CHARGE_TYPE_OTHER = 't';
	
    public static String getChargeTypeDescription(char chargeType){
        // The key is Finetran.charge_type plus the code, so CHARGE_TYPE_OVERDUE reads
        // Finetran.charge_type.o from the common bundle.
        return CirculationMessage.getCommonMessage("Finetran.charge_type."+chargeType);
    }
}
