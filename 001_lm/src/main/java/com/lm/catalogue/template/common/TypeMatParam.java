package com.lm.catalogue.template.common;

public class TypeMatParam {

    /**
     * Parallel to TYPE_MATERIALS: the description at index i belongs to the code at the same
     * index. Both arrays must keep the same length and order.
     */
    private static final String TYPE_MATERIALS_DESC[] =
        new String[] {
        "Books",
        "Computer file",
        "Maps",
        "Music",
        "Continuing resources",
        "Visual materials",
        "Mixed materials"
    };

    private static final String TYPE_MATERIALS[] =
        new String[] {
        "b",
        "c",
        "m",
        "u",
        "s",
        "v",
        "x"};

    /**
     * get type of material in String array.
     * @return String[]
     */
    public static String[] getTypeMatArray() {
        // Returns the internal array itself, so a caller that writes to it changes the lookup
        // table for everyone.
        return TYPE_MATERIALS;
    }

    /**
     * get type of material description in String array.
     * @return String[]
     */
    public static String[] getDescriptionArray() {
        return TYPE_MATERIALS_DESC;
    }

    /**
     * get type of material description in String by giving character of type.
     * @param recordType character
     * @return String
     */
    public static String getDescription(char recordType) {
        for(int i=0; i< TYPE_MATERIALS.length; i++) {
            if(TYPE_MATERIALS[i].charAt(0) == recordType) {
                return TYPE_MATERIALS_DESC[i];
            }
        }
        // An unknown code gives an empty description.
        return "";
    }

    /**
     * get type of material by giving string of description.
     * @param description String
     * @return character
     */
    public static char getTypeMat(String description) {
        // The match ignores case. An unknown description gives ' ', the same blank used for an
        // empty TYPE_MAT column.
        for(int i=0; i<TYPE_MATERIALS_DESC.length; i++)
            if(TYPE_MATERIALS_DESC[i].equalsIgnoreCase(description)) {
                return TYPE_MATERIALS[i].charAt(0);
            }
        return ' ';
    }
}
