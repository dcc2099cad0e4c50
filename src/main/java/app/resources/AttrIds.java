/*
 * Holds attribute-id arrays for reading styled attributes, named ATTR_GROUP_01 to ATTR_GROUP_08,
 * together with index constants that give positions inside each array. To read entry k of group nn
 * from a TypedArray, obtain it with the ATTR_GROUP_nn array and read at ATTR_GROUP_nn_INDEX_k.
 * Each index constant's value equals its suffix k. Changing the order or length of an array shifts
 * the meaning of every later index constant of that group.
 */
package app.resources;

/**
 * Styleable attribute arrays and the indices into them.
 */
public final class AttrIds {
    /**
     * The seven constants 0 to 6 cover every entry of ATTR_GROUP_01. ATTR_GROUP_02_INDEX_0 to _9
     * cover all ten entries of ATTR_GROUP_02 in the same way.
     */
    public static final int ATTR_GROUP_01_INDEX_0 = 0;
    public static final int ATTR_GROUP_01_INDEX_1 = 1;
    public static final int ATTR_GROUP_01_INDEX_2 = 2;
    public static final int ATTR_GROUP_01_INDEX_3 = 3;
    public static final int ATTR_GROUP_01_INDEX_4 = 4;
    public static final int ATTR_GROUP_01_INDEX_5 = 5;
    public static final int ATTR_GROUP_01_INDEX_6 = 6;
    public static final int ATTR_GROUP_02_INDEX_0 = 0;
    public static final int ATTR_GROUP_02_INDEX_1 = 1;
    public static final int ATTR_GROUP_02_INDEX_2 = 2;
    public static final int ATTR_GROUP_02_INDEX_3 = 3;
    public static final int ATTR_GROUP_02_INDEX_4 = 4;
    public static final int ATTR_GROUP_02_INDEX_5 = 5;
    public static final int ATTR_GROUP_02_INDEX_6 = 6;
    public static final int ATTR_GROUP_02_INDEX_7 = 7;
    public static final int ATTR_GROUP_02_INDEX_8 = 8;
    public static final int ATTR_GROUP_02_INDEX_9 = 9;
    public static final int ATTR_GROUP_03_INDEX_0 = 0;
    public static final int ATTR_GROUP_03_INDEX_1 = 1;
    public static final int ATTR_GROUP_03_INDEX_2 = 2;
    public static final int ATTR_GROUP_03_INDEX_3 = 3;
    public static final int ATTR_GROUP_03_INDEX_4 = 4;
    public static final int ATTR_GROUP_03_INDEX_5 = 5;
    public static final int ATTR_GROUP_03_INDEX_6 = 6;
    /**
     * Group 03 has no constant for position 7, so its eighth entry can be read only by the literal
     * index 7.
     */
    public static final int ATTR_GROUP_03_INDEX_8 = 8;
    public static final int ATTR_GROUP_03_INDEX_9 = 9;
    public static final int ATTR_GROUP_04_INDEX_0 = 0;
    public static final int ATTR_GROUP_05_INDEX_0 = 0;
    public static final int ATTR_GROUP_05_INDEX_1 = 1;
    /**
     * ATTR_GROUP_06 holds nine ids, but constants run only from 0 to 7, so its last entry at
     * position 8 has no named index.
     */
    public static final int ATTR_GROUP_06_INDEX_0 = 0;
    public static final int ATTR_GROUP_06_INDEX_1 = 1;
    public static final int ATTR_GROUP_06_INDEX_2 = 2;
    public static final int ATTR_GROUP_06_INDEX_3 = 3;
    public static final int ATTR_GROUP_06_INDEX_4 = 4;
    public static final int ATTR_GROUP_06_INDEX_5 = 5;
    public static final int ATTR_GROUP_06_INDEX_6 = 6;
    public static final int ATTR_GROUP_06_INDEX_7 = 7;
    /**
     * Group 07 has no constant for position 0, so its first entry has no named index.
     */
    public static final int ATTR_GROUP_07_INDEX_1 = 1;
    public static final int ATTR_GROUP_07_INDEX_2 = 2;
    public static final int ATTR_GROUP_07_INDEX_3 = 3;
    /**
     * The fourteen constants 0 to 13 cover every entry of ATTR_GROUP_08, including the first id,
     * which is much smaller than the rest.
     */
    public static final int ATTR_GROUP_08_INDEX_0 = 0;
    public static final int ATTR_GROUP_08_INDEX_1 = 1;
    public static final int ATTR_GROUP_08_INDEX_2 = 2;
    public static final int ATTR_GROUP_08_INDEX_3 = 3;
    public static final int ATTR_GROUP_08_INDEX_4 = 4;
    public static final int ATTR_GROUP_08_INDEX_5 = 5;
    public static final int ATTR_GROUP_08_INDEX_6 = 6;
    public static final int ATTR_GROUP_08_INDEX_7 = 7;
    public static final int ATTR_GROUP_08_INDEX_8 = 8;
    public static final int ATTR_GROUP_08_INDEX_9 = 9;
    public static final int ATTR_GROUP_08_INDEX_10 = 10;
    public static final int ATTR_GROUP_08_INDEX_11 = 11;
    public static final int ATTR_GROUP_08_INDEX_12 = 12;
    public static final int ATTR_GROUP_08_INDEX_13 = 13;
    /**
     * Every array is in ascending numeric order. An index constant depends only on position, so
     * inserting an id shifts the entries after it.
     */
    public static final int[] ATTR_GROUP_01 = new int[]{2130903572, 2130903573, 2130904065, 2130904089, 2130904097, 2130904098, 2130904099};
    public static final int[] ATTR_GROUP_02 = new int[]{2130903112, 2130903287, 2130903383, 2130903385, 2130903388, 2130903533, 2130903534, 2130903535, 2130903593, 2130904027};
    /**
     * Groups 03, 06 and 07 share several ids; for example, the first two values of 03 and 06 are
     * equal. The same id therefore sits at different positions in different groups, so an index is
     * valid only for its own group's array.
     */
    public static final int[] ATTR_GROUP_03 = new int[]{2130903080, 2130903081, 2130903082, 2130903084, 2130903086, 2130903087, 2130903088, 2130903089, 2130903090, 2130903091};
    public static final int[] ATTR_GROUP_04 = new int[]{2130903531};
    public static final int[] ATTR_GROUP_05 = new int[]{2130903536, 2130903537};
    public static final int[] ATTR_GROUP_06 = new int[]{2130903080, 2130903081, 2130903082, 2130903083, 2130903084, 2130903085, 2130903089, 2130903090, 2130903092};
    public static final int[] ATTR_GROUP_07 = new int[]{2130903081, 2130903082, 2130903084, 2130903089};
    public static final int[] ATTR_GROUP_08 = new int[]{16843037, 2130903922, 2130903923, 2130903924, 2130903925, 2130903926, 2130903927, 2130903928, 2130903929, 2130903930, 2130903931, 2130903932, 2130903933, 2130903934};
}
