/*
 * Holds shared integer constants: three groups of small index values (LAYOUT 0 to 5, MODE 0 to 1,
 * STATE 0 to 3) and several arrays of resource attribute ids. The class is abstract and has only
 * static members, so it is never instantiated and its values are read through the class name.
 */
package app.attrs;

public abstract class AttrIds {
    /**
     * The groups reuse the same numbers, so LAYOUT_ZERO, MODE_ZERO and STATE_ZERO are all 0, and
     * an int alone cannot tell which group it came from.
     */
    public static final int LAYOUT_ZERO = 0;
    public static final int LAYOUT_ONE = 1;
    public static final int LAYOUT_TWO = 2;
    public static final int LAYOUT_THREE = 3;
    public static final int LAYOUT_FOUR = 4;
    public static final int LAYOUT_FIVE = 5;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    /**
     * Every array below lists its ids in ascending order. An id may appear in more than one array;
     * for example, 16843161 is in SIZE_ATTRS, PADDING_ATTRS and ENABLED_ATTRS, and 16843173 is in
     * FONT_ATTRS and BORDER_ATTRS.
     */
    public static final int[] COLOR_ATTRS = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533,
    };
    public static final int[] SIZE_ATTRS = new int[]{
            16842960,
            16843161,
    };
    public static final int[] PADDING_ATTRS = new int[]{
            16843161,
            16843849,
            16843850,
            16843851,
    };
    public static final int[] FONT_ATTRS = new int[]{
            16843173,
            16843551,
            2130968618,
    };
    public static final int[] SHAPE_ATTRS = new int[]{
            2130968936,
            2130968937,
            2130968938,
            2130968939,
            2130968940,
            2130968941,
            2130968942,
    };
    public static final int[] LIST_ATTRS = new int[]{
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968934,
            2130968943,
            2130968944,
            2130968945,
            2130969433,
    };
    public static final int[] TEXT_APPEARANCE_ATTRS = new int[]{
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051,
    };
    public static final int[] BORDER_ATTRS = new int[]{
            16843173,
            16844052,
    };
    /**
     * Holds the same ids in the same order as COLOR_ATTRS, but it is a separate array object, so
     * writing to an element of one does not change the other.
     */
    public static final int[] THEME_ATTRS_ALT = new int[]{
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533,
    };
    public static final int[] ENABLED_ATTRS = new int[]{
            16843161,
    };
}
