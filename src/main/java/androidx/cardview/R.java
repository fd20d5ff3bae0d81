package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    /**
     * Background color for CardView.
     */
    public static final int cardBackgroundColor = 2130968670;

    /**
     * Corner radius for CardView.
     */
    public static final int cardCornerRadius = 2130968671;

    /**
     * Elevation for CardView.
     */
    public static final int cardElevation = 2130968672;

    /**
     * Maximum Elevation for CardView.
     */
    public static final int cardMaxElevation = 2130968673;

    /**
     * If set, CardView will apply the necessary padding so that Card's child area do
     * not overlap with corners when elevation is changed.
     * <p>
     * There are two possible modes due to the way drawing shadows before Lollipop work:
     * <ul>
     * <li>For API Lollipop and above CardView uses {@link RoundRectDrawable} which draws all
     * corners the same.</li>
     * <li>For older versions, we use {@link androidx.cardview.widget.CardViewApi17Impl} (Which uses
     * composite drawable {@link RoundRectDrawableWithShadow},
     * and dissects it into pieces) to reflect settings cardCornerRadius.</li>
     * </ul>
     * This attribute does not control whether a CardView should add padding.
     * Use cardUseCompatPadding for that.
     */
    public static final int cardPreventCornerOverlap = 2130968674;

    /**
     * If set, CardView will apply additional padding to its rectangular bounds to fit the
     * shadow.
     * <br/>
     * On Lollipop and above, CardView uses native shadow system and does not add any
     * padding.
     * <br/>
     * On older APIs cardUseCompatPadding adds padding in order to avoid shadows overlap edges
     * when <code>cardElevation</code> is set to non-zero.
     * <p>
     * Default padding added to CardView is
     * <ul>
     * <li>minimum required value to have sharp corners if cardCornerRadius equals to 0</li>
     * <li>2 * (cardCornerRadius + cardElevation + (1.5 * shadowOffset)) to have shape same
     * as Lollipop for any given set of values</li>
     * </ul>
     *
     * @see `cardPreventCornerOverlap`.
     * @see `cardElevation`.
     * @see `android:minWidth`.
     * @see `android:minHeight`.
     */
    public static final int cardUseCompatPadding = 2130968675;

    /**
     * Sets inner padding between the CardView edges and the children.
     */
    public static final int contentPadding = 2130968739;

    /**
     * Sets inner padding between the CardView bottom edge and the children.
     */
    public static final int contentPaddingBottom = 2130968740;

    /**
     * Sets inner padding between the CardView left edge and the children.
     */
    public static final int contentPaddingLeft = 2130968741;

    /**
     * Sets inner padding between the CardView right edge and the children.
     */
    public static final int contentPaddingRight = 2130968742;

    /**
     * Sets inner padding between the CardView top edge and the children.
     */
    public static final int contentPaddingTop = 2130968743;

    public static final int cardViewStyle = 2130968676;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 2131099694;

    public static final int cardview_light_background = 2131099695;

    public static final int cardview_shadow_end_color = 2131099696;

    public static final int cardview_shadow_start_color = 2131099697;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 2131165922;

    public static final int cardview_default_elevation = 2131165923;

    public static final int cardview_default_radius = 2131165924;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 2131820556;

    public static final int CardView = 2131820739;

    public static final int CardView_Dark = 2131820740;

    public static final int CardView_Light = 2131820741;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f04005e, 0x7f04005f, 0x7f040060, 0x7f040061, 0x7f040062, 0x7f040063, 0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400a6, 0x7f0400a7
    };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
     * attribute's value can be found in the {@link #CardView} array.
     *
     * @attr name android:minHeight
     */
    public static final int CardView_android_minHeight = 1;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
     * attribute's value can be found in the {@link #CardView} array.
     *
     * @attr name android:minWidth
     */
    public static final int CardView_android_minWidth = 0;
    /**
     * Background color for CardView.
     *
     * <p>Must be a color value, in the form of <code>#<i>rgb</i></code>,
     * <code>#<i>argb</i></code>, <code>#<i>rrggbb</i></code>, or
     * <code>#<i>aarrggbb</i></code>.</p>
     * @attr name android:cardBackgroundColor
     */
    public static final int CardView_cardBackgroundColor = 2;
    /**
     * Corner radius for CardView.
     *
     * @attr name android:cardCornerRadius
     */
    public static final int CardView_cardCornerRadius = 3;
    /**
     * Elevation for CardView.
     *
     * @attr name android:cardElevation
     */
    public static final int CardView_cardElevation = 4;
    /**
     * Maximum Elevation for CardView.
     *
     * @attr name android:cardMaxElevation
     */
    public static final int CardView_cardMaxElevation = 5;
    /**
     * If set, CardView will apply the necessary padding so that Card's child area do
     * not overlap with corners when elevation is changed.
     * <p>
     * There are two possible modes due to the way drawing shadows before Lollipop work:
     * <ul>
     * <li>For API Lollipop and above CardView uses {@link RoundRectDrawable} which draws all
     * corners the same.</li>
     * <li>For older versions, we use {@link androidx.cardview.widget.CardViewApi17Impl} (Which uses
     * composite drawable {@link RoundRectDrawableWithShadow},
     * and dissects it into pieces) to reflect settings cardCornerRadius.</li>
     * </ul>
     * This attribute does not control whether a CardView should add padding.
     * Use cardUseCompatPadding for that.
     *
     * @attr name android:cardPreventCornerOverlap
     */
    public static final int CardView_cardPreventCornerOverlap = 6;
    /**
     * If set, CardView will apply additional padding to its rectangular bounds to fit the
     * shadow.
     * <br/>
     * On Lollipop and above, CardView uses native shadow system and does not add any
     * padding.
     * <br/>
     * On older APIs cardUseCompatPadding adds padding in order to avoid shadows overlap edges
     * when <code>cardElevation</code> is set to non-zero.
     * <p>
     * Default padding added to CardView is
     * <ul>
     * <li>minimum required value to have sharp corners if cardCornerRadius equals to 0</li>
     * <li>2 * (cardCornerRadius + cardElevation + (1.5 * shadowOffset)) to have shape same
     * as Lollipop for any given set of values</li>
     * </ul>
     *
     * @attr name android:cardUseCompatPadding
     * @see `cardPreventCornerOverlap`.
     * @see `cardElevation`.
     * @see `android:minWidth`.
     * @see `android:minHeight`.
     */
    public static final int CardView_cardUseCompatPadding = 7;
    /**
     * Sets inner padding between the CardView edges and the children.
     *
     * @attr name android:contentPadding
     */
    public static final int CardView_contentPadding = 8;
    /**
     * Sets inner padding between the CardView bottom edge and the children.
     *
     * @attr name android:contentPaddingBottom
     */
    public static final int CardView_contentPaddingBottom = 9;
    /**
     * Sets inner padding between the CardView left edge and the children.
     *
     * @attr name android:contentPaddingLeft
     */
    public static final int CardView_contentPaddingLeft = 10;
    /**
     * Sets inner padding between the CardView right edge and the children.
     *
     * @attr name android:contentPaddingRight
     */
    public static final int CardView_contentPaddingRight = 11;
    /**
     * Sets inner padding between the CardView top edge and the children.
     *
     * @attr name android:contentPaddingTop
     */
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
