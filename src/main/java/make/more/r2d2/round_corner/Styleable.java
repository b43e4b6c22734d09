/*
 * Groups attribute resource ids into one int array per styleable name, with index constants giving
 * each attribute's position in the array named by their prefix. Every Round* array lists the same
 * fourteen round_* ids in the same alphabetical order, and every Shadow* array lists the same four
 * shadow_* ids, so equal suffixes carry equal numbers across prefixes. In the Android convention
 * such an array goes to obtainStyledAttributes, and the constants index the returned TypedArray. A
 * constant is meaningful only against the array of its own prefix.
 */
package make.more.r2d2.round_corner;

public final class Styleable {
    /**
     * Numbers 0 to 13 follow the RoundCheck array entry by entry; for example
     * RoundCheck_round_radius is 3 because round_radius is the fourth id there, after round_bg,
     * round_bg_tint and round_bg_tint_mode.
     */
    public static final int RoundCheck_round_bg = 0;
    public static final int RoundCheck_round_bg_tint = 1;
    public static final int RoundCheck_round_bg_tint_mode = 2;
    /**
     * The radius family runs from 3 to 11 in name order rather than corner order: the general
     * radius, then bottom, bottom_left, bottom_right, left, right, top, top_left, top_right.
     */
    public static final int RoundCheck_round_radius = 3;
    public static final int RoundCheck_round_radius_bottom = 4;
    public static final int RoundCheck_round_radius_bottom_left = 5;
    public static final int RoundCheck_round_radius_bottom_right = 6;
    public static final int RoundCheck_round_radius_left = 7;
    public static final int RoundCheck_round_radius_right = 8;
    public static final int RoundCheck_round_radius_top = 9;
    public static final int RoundCheck_round_radius_top_left = 10;
    public static final int RoundCheck_round_radius_top_right = 11;
    /**
     * The stroke pair sits last, at 12 and 13, because stroke sorts after radius.
     */
    public static final int RoundCheck_round_stroke_color = 12;
    public static final int RoundCheck_round_stroke_width = 13;
    /**
     * These are static final ints initialised with literals, so Java copies the values into every
     * class that uses them; after a change, those classes must be recompiled too.
     */
    public static final int RoundFrame_round_bg = 0;
    public static final int RoundFrame_round_bg_tint = 1;
    public static final int RoundFrame_round_bg_tint_mode = 2;
    public static final int RoundFrame_round_radius = 3;
    public static final int RoundFrame_round_radius_bottom = 4;
    /**
     * Worked lookup: RoundFrame_round_radius_bottom_left is 5, and RoundFrame[5] is
     * R.attr.round_radius_bottom_left.
     */
    public static final int RoundFrame_round_radius_bottom_left = 5;
    public static final int RoundFrame_round_radius_bottom_right = 6;
    public static final int RoundFrame_round_radius_left = 7;
    public static final int RoundFrame_round_radius_right = 8;
    public static final int RoundFrame_round_radius_top = 9;
    public static final int RoundFrame_round_radius_top_left = 10;
    public static final int RoundFrame_round_radius_top_right = 11;
    public static final int RoundFrame_round_stroke_color = 12;
    public static final int RoundFrame_round_stroke_width = 13;
    /**
     * Background attributes take 0 to 2 here as in every Round* group: the drawable, its tint,
     * then the tint mode.
     */
    public static final int RoundImage_round_bg = 0;
    public static final int RoundImage_round_bg_tint = 1;
    public static final int RoundImage_round_bg_tint_mode = 2;
    public static final int RoundImage_round_radius = 3;
    public static final int RoundImage_round_radius_bottom = 4;
    public static final int RoundImage_round_radius_bottom_left = 5;
    public static final int RoundImage_round_radius_bottom_right = 6;
    public static final int RoundImage_round_radius_left = 7;
    public static final int RoundImage_round_radius_right = 8;
    public static final int RoundImage_round_radius_top = 9;
    /**
     * RoundImage[10] is R.attr.round_radius_top_left, matching this constant.
     */
    public static final int RoundImage_round_radius_top_left = 10;
    public static final int RoundImage_round_radius_top_right = 11;
    public static final int RoundImage_round_stroke_color = 12;
    public static final int RoundImage_round_stroke_width = 13;
    /**
     * Reading with a constant from another prefix gives the right attribute only because the
     * Round* arrays are identical; a different order here would break that silently.
     */
    public static final int RoundLayout_round_bg = 0;
    public static final int RoundLayout_round_bg_tint = 1;
    public static final int RoundLayout_round_bg_tint_mode = 2;
    public static final int RoundLayout_round_radius = 3;
    public static final int RoundLayout_round_radius_bottom = 4;
    public static final int RoundLayout_round_radius_bottom_left = 5;
    public static final int RoundLayout_round_radius_bottom_right = 6;
    public static final int RoundLayout_round_radius_left = 7;
    public static final int RoundLayout_round_radius_right = 8;
    public static final int RoundLayout_round_radius_top = 9;
    public static final int RoundLayout_round_radius_top_left = 10;
    public static final int RoundLayout_round_radius_top_right = 11;
    public static final int RoundLayout_round_stroke_color = 12;
    public static final int RoundLayout_round_stroke_width = 13;
    /**
     * RoundLinear_round_radius_left is 7: counting from 0 in RoundLinear gives round_bg,
     * round_bg_tint, round_bg_tint_mode, round_radius, round_radius_bottom,
     * round_radius_bottom_left, round_radius_bottom_right, then round_radius_left.
     */
    public static final int RoundLinear_round_bg = 0;
    public static final int RoundLinear_round_bg_tint = 1;
    public static final int RoundLinear_round_bg_tint_mode = 2;
    public static final int RoundLinear_round_radius = 3;
    public static final int RoundLinear_round_radius_bottom = 4;
    public static final int RoundLinear_round_radius_bottom_left = 5;
    public static final int RoundLinear_round_radius_bottom_right = 6;
    public static final int RoundLinear_round_radius_left = 7;
    public static final int RoundLinear_round_radius_right = 8;
    public static final int RoundLinear_round_radius_top = 9;
    public static final int RoundLinear_round_radius_top_left = 10;
    public static final int RoundLinear_round_radius_top_right = 11;
    public static final int RoundLinear_round_stroke_color = 12;
    /**
     * 13 is the last valid index; a Round* array has exactly fourteen entries.
     */
    public static final int RoundLinear_round_stroke_width = 13;
    /**
     * Same numbering as the other Round* groups, tied to the RoundRadio array.
     */
    public static final int RoundRadio_round_bg = 0;
    public static final int RoundRadio_round_bg_tint = 1;
    public static final int RoundRadio_round_bg_tint_mode = 2;
    public static final int RoundRadio_round_radius = 3;
    public static final int RoundRadio_round_radius_bottom = 4;
    public static final int RoundRadio_round_radius_bottom_left = 5;
    public static final int RoundRadio_round_radius_bottom_right = 6;
    public static final int RoundRadio_round_radius_left = 7;
    public static final int RoundRadio_round_radius_right = 8;
    public static final int RoundRadio_round_radius_top = 9;
    public static final int RoundRadio_round_radius_top_left = 10;
    public static final int RoundRadio_round_radius_top_right = 11;
    public static final int RoundRadio_round_stroke_color = 12;
    /**
     * RoundRadio[13] is R.attr.round_stroke_width.
     */
    public static final int RoundRadio_round_stroke_width = 13;
    /**
     * Same numbering, tied to the RoundRelative array.
     */
    public static final int RoundRelative_round_bg = 0;
    public static final int RoundRelative_round_bg_tint = 1;
    public static final int RoundRelative_round_bg_tint_mode = 2;
    public static final int RoundRelative_round_radius = 3;
    public static final int RoundRelative_round_radius_bottom = 4;
    public static final int RoundRelative_round_radius_bottom_left = 5;
    public static final int RoundRelative_round_radius_bottom_right = 6;
    public static final int RoundRelative_round_radius_left = 7;
    public static final int RoundRelative_round_radius_right = 8;
    public static final int RoundRelative_round_radius_top = 9;
    public static final int RoundRelative_round_radius_top_left = 10;
    public static final int RoundRelative_round_radius_top_right = 11;
    public static final int RoundRelative_round_stroke_color = 12;
    public static final int RoundRelative_round_stroke_width = 13;
    /**
     * Same numbering, tied to the RoundText array; RoundText_round_bg_tint_mode is 2 and
     * RoundText[2] is R.attr.round_bg_tint_mode.
     */
    public static final int RoundText_round_bg = 0;
    public static final int RoundText_round_bg_tint = 1;
    public static final int RoundText_round_bg_tint_mode = 2;
    public static final int RoundText_round_radius = 3;
    public static final int RoundText_round_radius_bottom = 4;
    public static final int RoundText_round_radius_bottom_left = 5;
    public static final int RoundText_round_radius_bottom_right = 6;
    public static final int RoundText_round_radius_left = 7;
    public static final int RoundText_round_radius_right = 8;
    public static final int RoundText_round_radius_top = 9;
    public static final int RoundText_round_radius_top_left = 10;
    public static final int RoundText_round_radius_top_right = 11;
    public static final int RoundText_round_stroke_color = 12;
    public static final int RoundText_round_stroke_width = 13;
    /**
     * Same numbering, tied to the RoundView array.
     */
    public static final int RoundView_round_bg = 0;
    public static final int RoundView_round_bg_tint = 1;
    public static final int RoundView_round_bg_tint_mode = 2;
    public static final int RoundView_round_radius = 3;
    public static final int RoundView_round_radius_bottom = 4;
    public static final int RoundView_round_radius_bottom_left = 5;
    public static final int RoundView_round_radius_bottom_right = 6;
    public static final int RoundView_round_radius_left = 7;
    public static final int RoundView_round_radius_right = 8;
    public static final int RoundView_round_radius_top = 9;
    public static final int RoundView_round_radius_top_left = 10;
    public static final int RoundView_round_radius_top_right = 11;
    public static final int RoundView_round_stroke_color = 12;
    public static final int RoundView_round_stroke_width = 13;
    /**
     * Shadow groups have four indices, 0 to 3, in the order color, dx, dy, radius used by the
     * ShadowFrame array.
     */
    public static final int ShadowFrame_shadow_color = 0;
    public static final int ShadowFrame_shadow_dx = 1;
    public static final int ShadowFrame_shadow_dy = 2;
    public static final int ShadowFrame_shadow_radius = 3;
    /**
     * Same four indices, tied to the ShadowLayout array; ShadowLayout_shadow_dy is 2 and
     * ShadowLayout[2] is R.attr.shadow_dy.
     */
    public static final int ShadowLayout_shadow_color = 0;
    public static final int ShadowLayout_shadow_dx = 1;
    public static final int ShadowLayout_shadow_dy = 2;
    public static final int ShadowLayout_shadow_radius = 3;
    /**
     * Same four indices, tied to the ShadowLinear array.
     */
    public static final int ShadowLinear_shadow_color = 0;
    public static final int ShadowLinear_shadow_dx = 1;
    public static final int ShadowLinear_shadow_dy = 2;
    public static final int ShadowLinear_shadow_radius = 3;
    /**
     * Same four indices, tied to the ShadowRelative array; 3 is the highest valid one.
     */
    public static final int ShadowRelative_shadow_color = 0;
    public static final int ShadowRelative_shadow_dx = 1;
    public static final int ShadowRelative_shadow_dy = 2;
    public static final int ShadowRelative_shadow_radius = 3;

    /**
     * The position of each id here is what the RoundCheck_* constants encode, so inserting an id
     * anywhere but the end means renumbering every later constant of this prefix.
     */
    public static final int[] RoundCheck = {
            R.attr.round_bg, R.attr.round_bg_tint, R.attr.round_bg_tint_mode, R.attr.round_radius,
            R.attr.round_radius_bottom, R.attr.round_radius_bottom_left, R.attr.round_radius_bottom_right,
            R.attr.round_radius_left, R.attr.round_radius_right, R.attr.round_radius_top,
            R.attr.round_radius_top_left, R.attr.round_radius_top_right, R.attr.round_stroke_color, R.attr.round_stroke_width
    };
    /**
     * Element order must stay in step with the RoundFrame_* numbers above: swapping two ids would
     * make each constant read the other's value.
     */
    public static final int[] RoundFrame = {
            R.attr.round_bg, R.attr.round_bg_tint, R.attr.round_bg_tint_mode, R.attr.round_radius,
            R.attr.round_radius_bottom, R.attr.round_radius_bottom_left, R.attr.round_radius_bottom_right,
            R.attr.round_radius_left, R.attr.round_radius_right, R.attr.round_radius_top,
            R.attr.round_radius_top_left, R.attr.round_radius_top_right, R.attr.round_stroke_color, R.attr.round_stroke_width
    };
    /**
     * RoundImage_round_stroke_color, 12, selects R.attr.round_stroke_color, the thirteenth element
     * here.
     */
    public static final int[] RoundImage = {
            R.attr.round_bg, R.attr.round_bg_tint, R.attr.round_bg_tint_mode, R.attr.round_radius,
            R.attr.round_radius_bottom, R.attr.round_radius_bottom_left, R.attr.round_radius_bottom_right,
            R.attr.round_radius_left, R.attr.round_radius_right, R.attr.round_radius_top,
            R.attr.round_radius_top_left, R.attr.round_radius_top_right, R.attr.round_stroke_color, R.attr.round_stroke_width
    };
    /**
     * Ids come from R in this same package, so no import is needed for them.
     */
    public static final int[] RoundLayout = {
            R.attr.round_bg, R.attr.round_bg_tint, R.attr.round_bg_tint_mode, R.attr.round_radius,
            R.attr.round_radius_bottom, R.attr.round_radius_bottom_left, R.attr.round_radius_bottom_right,
            R.attr.round_radius_left, R.attr.round_radius_right, R.attr.round_radius_top,
            R.attr.round_radius_top_left, R.attr.round_radius_top_right, R.attr.round_stroke_color, R.attr.round_stroke_width
    };
    /**
     * The RoundLinear_* constants index into this array; RoundLinear[7] is
     * R.attr.round_radius_left.
     */
    public static final int[] RoundLinear = {
            R.attr.round_bg, R.attr.round_bg_tint, R.attr.round_bg_tint_mode, R.attr.round_radius,
            R.attr.round_radius_bottom, R.attr.round_radius_bottom_left, R.attr.round_radius_bottom_right,
            R.attr.round_radius_left, R.attr.round_radius_right, R.attr.round_radius_top,
            R.attr.round_radius_top_left, R.attr.round_radius_top_right, R.attr.round_stroke_color, R.attr.round_stroke_width
    };
    /**
     * Same fourteen ids as the other Round* arrays, in the same order.
     */
    public static final int[] RoundRadio = {
            R.attr.round_bg, R.attr.round_bg_tint, R.attr.round_bg_tint_mode, R.attr.round_radius,
            R.attr.round_radius_bottom, R.attr.round_radius_bottom_left, R.attr.round_radius_bottom_right,
            R.attr.round_radius_left, R.attr.round_radius_right, R.attr.round_radius_top,
            R.attr.round_radius_top_left, R.attr.round_radius_top_right, R.attr.round_stroke_color, R.attr.round_stroke_width
    };
    /**
     * RoundRelative[0] is R.attr.round_bg, the target of RoundRelative_round_bg.
     */
    public static final int[] RoundRelative = {
            R.attr.round_bg, R.attr.round_bg_tint, R.attr.round_bg_tint_mode, R.attr.round_radius,
            R.attr.round_radius_bottom, R.attr.round_radius_bottom_left, R.attr.round_radius_bottom_right,
            R.attr.round_radius_left, R.attr.round_radius_right, R.attr.round_radius_top,
            R.attr.round_radius_top_left, R.attr.round_radius_top_right, R.attr.round_stroke_color, R.attr.round_stroke_width
    };
    /**
     * The array length, fourteen, is one more than the highest RoundText_* constant.
     */
    public static final int[] RoundText = {
            R.attr.round_bg, R.attr.round_bg_tint, R.attr.round_bg_tint_mode, R.attr.round_radius,
            R.attr.round_radius_bottom, R.attr.round_radius_bottom_left, R.attr.round_radius_bottom_right,
            R.attr.round_radius_left, R.attr.round_radius_right, R.attr.round_radius_top,
            R.attr.round_radius_top_left, R.attr.round_radius_top_right, R.attr.round_stroke_color, R.attr.round_stroke_width
    };
    /**
     * Same fourteen ids again; RoundView_round_radius_top, 9, selects R.attr.round_radius_top.
     */
    public static final int[] RoundView = {
            R.attr.round_bg, R.attr.round_bg_tint, R.attr.round_bg_tint_mode, R.attr.round_radius,
            R.attr.round_radius_bottom, R.attr.round_radius_bottom_left, R.attr.round_radius_bottom_right,
            R.attr.round_radius_left, R.attr.round_radius_right, R.attr.round_radius_top,
            R.attr.round_radius_top_left, R.attr.round_radius_top_right, R.attr.round_stroke_color, R.attr.round_stroke_width
    };
    /**
     * Four shadow ids whose positions the ShadowFrame_* constants give; ShadowFrame[1] is
     * R.attr.shadow_dx.
     */
    public static final int[] ShadowFrame = {
            R.attr.shadow_color, R.attr.shadow_dx, R.attr.shadow_dy, R.attr.shadow_radius
    };
    /**
     * Same four ids as the ShadowFrame array, in the same order.
     */
    public static final int[] ShadowLayout = {
            R.attr.shadow_color, R.attr.shadow_dx, R.attr.shadow_dy, R.attr.shadow_radius
    };
    /**
     * ShadowLinear_shadow_color, 0, selects the first element, R.attr.shadow_color.
     */
    public static final int[] ShadowLinear = {
            R.attr.shadow_color, R.attr.shadow_dx, R.attr.shadow_dy, R.attr.shadow_radius
    };
    /**
     * ShadowRelative[3] is R.attr.shadow_radius; appending an id here would need a new constant
     * numbered 4.
     */
    public static final int[] ShadowRelative = {
            R.attr.shadow_color, R.attr.shadow_dx, R.attr.shadow_dy, R.attr.shadow_radius
    };
}
