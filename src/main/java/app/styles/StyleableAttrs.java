/*
 * Plain int constants for a three-valued state and two orientations, plus fixed arrays of
 * attribute ids. An index into an array selects one attribute from that group.
 */
package app.styles;

public final class StyleableAttrs {
    /**
     * Three distinct values, 0 to 2, so a state can be stored as one int.
     */
    public static final int stateOff = 0;
    public static final int stateOn = 1;
    public static final int stateMixed = 2;

    /**
     * Orientation flags, horizontal as 0 and vertical as 1.
     */
    public static final int orientationHorizontal = 0;
    public static final int orientationVertical = 1;


    public static final int[] attrsFirst = new int[]{16843173, 16843551, 2130903082};

    public static final int[] attrsSecond = new int[]{2130903239, 2130903240, 2130903241, 2130903242,
            2130903243, 2130903244, 2130903245
    };

    public static final int[] attrsThird = new int[]{16844082, 16844083, 16844095, 16844143, 16844144,
            2130903237, 2130903246, 2130903247, 2130903248,
            2130903468};

    public static final int[] attrsFourth = new int[]{16842755, 16842960, 16842961};

    /**
     * Holds the first and third entries of attrsFourth, without the middle one.
     */
    public static final int[] attrsFifth = new int[]{16842755, 16842961};

    public static final int[] attrsSix = new int[]{16843165, 16843166, 16843169, 16843170, 16843171,
            16843172, 16843265, 16843275, 16844048, 16844049,
            16844050, 16844051
    };

    /**
     * Its first id is the same as the first id in attrsFirst.
     */
    public static final int[] attrsSeventh = new int[]{16843173, 16844052};
}
