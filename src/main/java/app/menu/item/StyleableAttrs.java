/*
 * Two groups of attribute constants. The first half holds literal index values and literal int
 * tables; the second half aliases tables and indices from the app's generated R.styleable class,
 * where each int[] lists attribute ids and each int names a position in its own table. A value
 * read from a TypedArray built with a table is found by that position, so an index only means
 * something together with the table it was made for.
 */
package app.menu.item;

public final class StyleableAttrs {

  /**
   * These are plain positions, not ids, and several share a value, such as styleableIndexL and
   * styleableIndexO both being 1, so two names with equal values can still point at different
   * entries when used with different tables.
   */
  public static final int styleableIndexA = 3;

  public static final int styleableIndexB = 4;

  public static final int styleableIndexC = 5;

  public static final int styleableIndexD = 6;

  public static final int styleableIndexE = 7;

  public static final int styleableIndexF = 8;

  public static final int styleableIndexG = 9;

  public static final int styleableIndexH = 10;

  public static final int styleableIndexI = 11;

  /**
   * The values restart at 0 here, as they do again at styleableIndexI2 and styleableIndexY;
   * nothing in this class ties any of these indices to a particular array.
   */
  public static final int styleableIndexK = 0;

  public static final int styleableIndexL = 1;

  public static final int styleableIndexM = 2;

  public static final int styleableIndexO = 1;

  public static final int styleableIndexP = 2;

  public static final int styleableIndexQ = 3;

  public static final int styleableIndexF2 = 1;

  public static final int styleableIndexG2 = 2;

  public static final int styleableIndexI2 = 0;

  public static final int styleableIndexJ = 1;

  public static final int styleableIndexK2 = 2;

  public static final int styleableIndexL2 = 3;

  public static final int styleableIndexM2 = 4;

  public static final int styleableIndexN = 5;

  public static final int styleableIndexO2 = 6;

  public static final int styleableIndexP2 = 7;

  public static final int styleableIndexR = 1;

  public static final int styleableIndexS = 3;

  public static final int styleableIndexT = 4;

  public static final int styleableIndexU = 5;

  public static final int styleableIndexV = 6;

  public static final int styleableIndexW = 7;

  public static final int styleableIndexY = 0;

  public static final int styleableIndexZ = 2;

  /**
   * Each table is an ordered list; any index meant for it must stay below its length, 3 here, and
   * reordering or removing an entry shifts or invalidates every index that refers to it.
   */
  public static final int[] styleableSetA = {
    0x010101a5, 0x0101031f, 0x7f03002a
  };

  public static final int[] styleableSetB = {
    0x7f0300e3, 0x7f030176
  };

  public static final int[] styleableSetC = {
    0x010100b3, 0x7f0300e7, 0x7f0300e8, 0x7f0300e9, 0x7f030113, 0x7f03011d, 0x7f03011e
  };

  public static final int[] styleableSetD = {
    0x7f0300b3, 0x7f0300b4, 0x7f0300b5, 0x7f0300b6, 0x7f0300b7, 0x7f0300b8
  };

  public static final int[] styleableSetE = {
    0x010100c4, 0x010100f4, 0x010100f5
  };

  /**
   * Eight entries; the largest tables, styleableSetX and styleableSetT, hold twelve each.
   */
  public static final int[] styleableSetH = {
    0x010100b3, 0x010100f4, 0x010100f5, 0x0101011f, 0x01010120, 0x01010181, 0x010103b5, 0x010103b6
  };

  public static final int[] styleableSetQ = {
    0x01010098, 0x010100af, 0x010100b3, 0x010100f4, 0x010100f5, 0x0101013f, 0x01010140, 0x01010181
  };

  public static final int[] styleableSetX = {
    0x010100af, 0x010100c4, 0x010100d4, 0x010100d7, 0x010100d9, 0x010100e5, 0x010100f4, 0x010100f5,
    0x0101013f, 0x01010140, 0x010103b3, 0x010103b4
  };

  public static final int[] styleableSetJ = {
    0x010100d4, 0x010100f4, 0x010100f5
  };

  public static final int[] styleableSetN = {
    0x010100c4, 0x010100d4, 0x010100f4, 0x010100f5, 0x010100f8, 0x010100fa
  };

  public static final int[] styleableSetR = {
    0x7f0300c7, 0x7f0300c8, 0x7f0300c9, 0x7f0300ca, 0x7f0300cb, 0x7f0300cc, 0x7f0300cd
  };

  public static final int[] styleableSetS = {
    0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0300c5, 0x7f0300ce, 0x7f0300cf,
    0x7f0300d0, 0x7f0301ac
  };

  public static final int[] styleableSetT = {
    0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
    0x01010510, 0x01010511, 0x01010512, 0x01010513
  };

  public static final int[] styleableSetU = {
    0x010101a5, 0x01010514
  };

  // The tables the menu views read (res/values/attrs.xml).
  public static final int[] label = com.melsavio.filemanager.R.styleable.MenuLabel;
  /**
   * Each alias here is the generated position of one attribute inside the MenuLabel table exposed
   * as label, so it must be used with that array and no other.
   */
  public static final int labelHeightLarge = com.melsavio.filemanager.R.styleable.MenuLabel_menuHeightLarge;
  public static final int labelHeightSmall = com.melsavio.filemanager.R.styleable.MenuLabel_menuHeightSmall;
  public static final int labelWidth = com.melsavio.filemanager.R.styleable.MenuLabel_android_layout_width;
  public static final int labelHeight = com.melsavio.filemanager.R.styleable.MenuLabel_android_layout_height;
  public static final int labelGravity = com.melsavio.filemanager.R.styleable.MenuLabel_android_gravity;
  public static final int labelWeight = com.melsavio.filemanager.R.styleable.MenuLabel_android_layout_weight;

  /**
   * scrollPanel and its three positions come from the generated MenuScrollPanel table.
   */
  public static final int[] scrollPanel = com.melsavio.filemanager.R.styleable.MenuScrollPanel;
  public static final int scrollPanelBackground = com.melsavio.filemanager.R.styleable.MenuScrollPanel_android_background;
  public static final int scrollPanelHeight = com.melsavio.filemanager.R.styleable.MenuScrollPanel_android_layout_height;
  public static final int scrollPanelWidth = com.melsavio.filemanager.R.styleable.MenuScrollPanel_android_layout_width;
  /**
   * The vertical layout borrows the scroll panel's height and width positions, so its attributes
   * must be read with the scrollPanel table rather than a table of its own.
   */
  public static final int verticalLayoutHeight = scrollPanelHeight;
  public static final int verticalLayoutWidth = scrollPanelWidth;

  /**
   * Three positions into the generated MenuSpacedRow table, read together with spacedRow.
   */
  public static final int[] spacedRow = com.melsavio.filemanager.R.styleable.MenuSpacedRow;
  public static final int spacedRowWidth = com.melsavio.filemanager.R.styleable.MenuSpacedRow_android_layout_width;
  public static final int spacedRowHeight = com.melsavio.filemanager.R.styleable.MenuSpacedRow_android_layout_height;
  public static final int spacedRowBackground = com.melsavio.filemanager.R.styleable.MenuSpacedRow_android_background;

  /**
   * toolbar and the eleven positions after it belong to the generated MenuToolbar table; reading
   * one of these positions with another table returns whatever attribute sits there instead.
   */
  public static final int[] toolbar = com.melsavio.filemanager.R.styleable.MenuToolbar;
  public static final int toolbarMinWidth = com.melsavio.filemanager.R.styleable.MenuToolbar_android_minWidth;
  public static final int toolbarMinHeight = com.melsavio.filemanager.R.styleable.MenuToolbar_android_minHeight;
  public static final int toolbarWidth = com.melsavio.filemanager.R.styleable.MenuToolbar_android_layout_width;
  public static final int toolbarHeight = com.melsavio.filemanager.R.styleable.MenuToolbar_android_layout_height;
  public static final int toolbarClickable = com.melsavio.filemanager.R.styleable.MenuToolbar_android_clickable;
  public static final int toolbarGravity = com.melsavio.filemanager.R.styleable.MenuToolbar_android_gravity;
  public static final int toolbarBackground = com.melsavio.filemanager.R.styleable.MenuToolbar_android_background;
  public static final int toolbarPaddingTop = com.melsavio.filemanager.R.styleable.MenuToolbar_android_paddingTop;
  public static final int toolbarPaddingBottom = com.melsavio.filemanager.R.styleable.MenuToolbar_android_paddingBottom;
  public static final int toolbarPaddingLeft = com.melsavio.filemanager.R.styleable.MenuToolbar_android_paddingLeft;
  public static final int toolbarPaddingRight = com.melsavio.filemanager.R.styleable.MenuToolbar_android_paddingRight;

  /**
   * imageView and the eight positions after it belong to the generated MenuImage table.
   */
  public static final int[] imageView = com.melsavio.filemanager.R.styleable.MenuImage;
  /**
   * The image table shares the attribute names menuHeightSmall and menuHeightLarge with the label
   * table, but each alias is generated for its own table, so imageMaxHeightSmall and
   * labelHeightSmall need not be equal.
   */
  public static final int imageMaxHeightSmall = com.melsavio.filemanager.R.styleable.MenuImage_menuHeightSmall;
  public static final int imageMaxHeightLarge = com.melsavio.filemanager.R.styleable.MenuImage_menuHeightLarge;
  public static final int imageWidth = com.melsavio.filemanager.R.styleable.MenuImage_android_layout_width;
  public static final int imageHeight = com.melsavio.filemanager.R.styleable.MenuImage_android_layout_height;
  public static final int imageMarginRight = com.melsavio.filemanager.R.styleable.MenuImage_android_layout_marginRight;
  public static final int imageMarginLeft = com.melsavio.filemanager.R.styleable.MenuImage_android_layout_marginLeft;
  public static final int imageWeight = com.melsavio.filemanager.R.styleable.MenuImage_android_layout_weight;
  public static final int imageGravity = com.melsavio.filemanager.R.styleable.MenuImage_android_layout_gravity;
}
