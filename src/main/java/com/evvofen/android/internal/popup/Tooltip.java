/*
 * Shows a horizontal tooltip menu of TooltipItems inside a PopupWindow, split into pages that fit
 * a width budget. addItem fills the list, and showLevel rebuilds the visible page from a start
 * index, adding "<" and ">" entries to move between pages. A stack of earlier start indexes lets
 * "<" go back. showAt measures the content, places the window above or below an anchor with an
 * arrow under the anchor point, and either shows or moves the window. Item clicks report the
 * item's list index to the listener and close the popup unless the item is marked with
 * markDismissed.
 */
package com.evvofen.android.internal.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvofen.android.internal.Animations;
import com.evvofen.android.internal.IdRes;
import com.evvofen.android.internal.Layouts;
import com.evvofen.android.internal.lib.ui.SuggestionsPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Tooltip extends BasePopup implements PopupWindow.OnDismissListener {
  private static final String TAG = Tooltip.class.getSimpleName();

  /**
   * Constructor
   * 
   * @param context
   *          Context
   * @param layoutResId
   *          Layout resource, 0 for the default one
   */
  public Tooltip(Context context, int layoutResId) {
    super(context);
    // A resource id of 0 selects the default tooltip layout.
    if(layoutResId == 0) { //try to load default...
      layoutResId = Layouts.TOOLTIP;
    }
    // show reads this field later, so the tooltip window never takes focus.
    this.focusable = false;
    this.layoutType = 0;
    this.inflater = 
        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    // layoutType was just set to 0, so the inflate branch is the one that runs.
    if (layoutType == 0) {
      // The view is inflated without a parent, so layout params from XML are lost; the
      // WRAP_CONTENT params below replace them.
      this.rootView = (ViewGroup)inflater.inflate(layoutResId, null);
      this.itemContainer = (ViewGroup)rootView.findViewById(IdRes.ITEM_CONTAINER);
    }
    else {
      throw new IllegalArgumentException("Gigner TooltipMenu does not support VERTICAL layout");
    }
    
    // Both arrows are looked up once here; showAt then shows one and hides the other.
    this.arrowTop = (ImageView)rootView.findViewById(IdRes.ARROW_TOP);
    this.arrowBottom = (ImageView)rootView.findViewById(IdRes.ARROW_BOTTOM);

    this.scrollView = (ScrollView)rootView.findViewById(IdRes.SCROLL_VIEW);
    
    rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT));

    // Setting the content here means show will not throw in showAt.
    setContentView(rootView);

    this.edgeMargin = 4;
    this.itemCount = 0;
  }

  /**
   * Get Tooltip item by item position
   * 
   * @param index
   *          Index of item position
   * @return Tooltip item
   */
  public final TooltipItem getItem(int index) { return items.get(index); }

  /** Makes this tooltip the window's dismiss listener, so onDismiss sees every close. */
  public final void prepare() { popupWindow.setOnDismissListener(this); }

  /** Rebuilds the current page with the item and separator layouts now set. */
  public final void applyLayouts() { showLevel(currentStart); }
  
  public final void setListener(TooltipListener listener) { this.listener = listener; }

  public final void addItem(TooltipItem action) { items.add(action); }
  
  public final void clear() {
    this.history.clear();
    // Only the page history resets; added items stay, and the menu restarts at the first item.
    this.showLevel(0);
  }

  public final void showLevel(int start) {
    // Resetting itemCount and childIndex means the first view on the new page gets no separator
    // before it.
    itemContainer.removeAllViews();
    this.itemCount = 0;
    this.childIndex = 0;
    this.currentStart = start;
    
    int width = 0;
    // Any page after the first starts with a "<" entry; its id, Integer.MIN_VALUE, marks it for
    // the click handler, and its width does not count toward the budget.
    if (start > 0) {
      //create less than button
      final TooltipItem less = new TooltipItem(Integer.MIN_VALUE, "<", (byte) 0);
      less.setTextColor(SuggestionsPopup.textColor); 
      less.markDismissed();

      createItemView(less);
    }
    
    // Widths add up from start; the item that pushes the total past 250 still shows. For example,
    // widths 100, 100, 100, 100 from index 0 show three items, then ">" with nextStart 3.
    for (int i=start; i<items.size(); i++) {
      final TooltipItem action = items.get(i);
      width += createItemView(action);
      // The check on the last index means no ">" is added when the overflowing item is also the
      // final one.
      if (width > 250 && i < items.size()-1) {
        TooltipItem more = new TooltipItem(Integer.MAX_VALUE, ">", (byte) 0);
        more.setTextColor(SuggestionsPopup.textColor); 
        more.markDismissed();

        createItemView(more);
        nextStart = i+1;
        break;
      }
    }
  }

  private int createItemView(final TooltipItem action) {
    final String title = action.getTitle();
    final Drawable icon = action.getIcon();
    final int itemId = action.getId();
    // TooltipItem does not override equals, so this finds the item by identity; the synthetic "<"
    // and ">" entries get -1, and an item added twice gets its first position.
    final int index = items.indexOf(action);

    View container = null;
    
    if (layoutType == 0) {
      container = inflater.inflate(this.itemLayoutRes, null);
    }
  
    final ImageView img = (ImageView)container.findViewById(IdRes.ITEM_ICON);
    final TextView text = (TextView)container.findViewById(IdRes.ITEM_TEXT);
    // A color of 0 leaves the layout's own text color.
    int textColor = action.getTextColorValue();
    if (textColor != 0) {
      text.setTextColor(textColor);
    }
    
    if (icon != null) {
      img.setImageDrawable(icon);
    }
    else {
      // Missing icons and titles are hidden with GONE, so they take no space.
      img.setVisibility(View.GONE);
    }
      
    if (title != null) {
      text.setText(title);
    }
    else {
      text.setVisibility(View.GONE);
    }

    container.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // ">" saves the current page start, builds the next page and re-runs showAt with the saved
        // anchor, which updates the window in place.
        if (itemId == Integer.MAX_VALUE) {
          history.push(currentStart);
          showLevel(nextStart);
          showAt(anchorView, anchorPoint, xOffsetParam, yOffsetParam);
          return;
        }
        
        // "<" pops the start of the page shown before; the push from ">" ensures the stack is not
        // empty when this button is visible.
        if (itemId == Integer.MIN_VALUE) {
          int previous = history.pop();
          showLevel(previous);
          showAt(anchorView, anchorPoint, xOffsetParam, yOffsetParam);
          return;
        }

        // The listener runs before the dismiss check, with the item's position in the full list,
        // not on the page.
        if (listener != null) { listener.onItemClick(Tooltip.this, index); }
        // Items marked with markDismissed keep the popup open; others close it, with
        // dismissHandled set first to flag the close as coming from a click.
        if (!getItem(index).isDismissed()) {
          dismissHandled = true;
          dismiss();
        }
      }
    });

    container.setFocusable(true);
    container.setClickable(true);

    if (layoutType == 0) {
      // add separator only if a previous item already exists
      if (this.itemCount != 0)
      {
        View separator = inflater.inflate(this.separatorLayoutRes, null);
        separator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        separator.setPadding(5, 0, 5, 0);
        itemContainer.addView(separator,this.childIndex);
        this.childIndex++;
      }
      
      itemContainer.addView(container, this.childIndex);
      this.itemCount++;
      this.childIndex++;
    }

    // Measuring with spec 0, which is unspecified, gives the view's natural width for the 250
    // budget.
    container.measure(0, 0);
    return container.getMeasuredWidth();
  }
  
  /**
   * Show tooltip menu.
   */
  public final void showAt(View anchorView, Point point, int xOffset, int yOffset) {
    // These are saved so that page buttons can re-run showAt with the same placement.
    this.anchorView = anchorView;
    this.anchorPoint = point;
    this.xOffsetParam = xOffset;
    this.yOffsetParam = yOffset;
    
    // A window that is still showing from an earlier showAt is updated rather than shown again.
    boolean alreadyShow = popupWindow.isShowing(); 

    show();

    // reset for calculated data; this needs to get recalculated based on the anchor view
    this.offsetX = 0;
    this.offsetY = 0;
    this.arrowOffset = 0;
    // Cleared on each showAt, so only a dismiss from an item click after it counts as handled.
    dismissHandled = false;

    int[] location = new int[2];

    anchorView.getLocationInWindow(location);

    // location of anchor view object, including (X, Y) position
    Rect anchorRect =
        new Rect(location[0],
          location[1],
          location[0] + anchorView.getWidth(),
          location[1] + anchorView.getHeight());

    // The point is relative to the anchor and shrinks the rect to 2 by 2. For example, an anchor
    // at (100, 500) with point (30, 10) gives (130, 510)-(132, 512), so centerX is 131.
    if (point != null) {
      anchorRect.left += point.x;
      anchorRect.top += point.y;
      anchorRect.right = anchorRect.left + 2;
      anchorRect.bottom = anchorRect.top + 2;
    }

    rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // measured height of the contents
    int rootHeight = rootView.getMeasuredHeight();

    // The container width comes from the root measure just above, so it reflects the current page.
    contentWidth = itemContainer.getMeasuredWidth();

    // find the left, top, and arrow positions of the popup window
    int screenWidth = windowManager.getDefaultDisplay().getWidth();
    int screenHeight = windowManager.getDefaultDisplay().getHeight();

    // For example, on a 1080 wide screen with content 400 and anchor left 900, 900+200 exceeds
    // 1080, so offsetX is 1080-400-2 = 678. Otherwise the content centers on the anchor, clamped
    // at 0.
    if (anchorRect.left + contentWidth / 2 > screenWidth) {
      offsetX = screenWidth - contentWidth - 2;
    }
    else {
      offsetX = anchorRect.centerX() - contentWidth / 2;
      if (offsetX < 0) { offsetX = 0; }
    }
    // The arrow's distance from the popup's left edge, so it points at the anchor's center.
    arrowOffset = anchorRect.centerX() - offsetX;

    // The side with more room wins. For example, with a screen 1920 high and an anchor from 1200
    // to 1300, 1200 > 620, so the popup goes on top.
    boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
    if (alwaysBelow) { onTop = false; }

    int rootX = anchorRect.centerX();

    // position the popup on top or on bottom
    if (onTop) {
      // If the content is taller than the space above, the scroll view is cut to the anchor top
      // minus its height, and the window goes near the top at y 15.
      if (rootHeight > anchorRect.top) {
        // the popup wants to grow upwards, but not enough space. We need
        // to shorten the popup, and let the views scroll.
        offsetY = 15;
        ViewGroup.LayoutParams p = scrollView.getLayoutParams();
        p.height = anchorRect.top - anchorView.getHeight();
      }
      else {
        offsetY = anchorRect.top - rootHeight;
      }
    }
    else {
      offsetY = anchorRect.bottom;
      // When the space below is too short, the scroll view height is limited to the rest of the
      // screen, so the items scroll.
      if (rootHeight > screenHeight - anchorRect.bottom) {
        // the popup wants to grow downwards, but not enough space. We need
        // to shorten the popup, and let the views scroll.
        ViewGroup.LayoutParams p = scrollView.getLayoutParams();
        p.height = screenHeight - anchorRect.bottom;
      }
    }

    int arrowId = onTop ? IdRes.ARROW_TOP : IdRes.ARROW_BOTTOM;
    int curArrowLeft = arrowOffset;

    ImageView showArrow = (arrowId == IdRes.ARROW_BOTTOM) ? arrowBottom : arrowTop;
    ImageView hideArrow = (arrowId == IdRes.ARROW_BOTTOM) ? arrowTop : arrowBottom;
    // The width comes from the last measure of the root, which includes the arrows.
    int arrowWidth = showArrow.getMeasuredWidth();

    showArrow.setVisibility(View.VISIBLE);

    ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

    // The arrow's left margin is half its width less than arrowOffset, so its center sits under
    // the anchor.
    param.leftMargin = curArrowLeft - arrowWidth / 2;

    hideArrow.setVisibility(View.GONE);
    
    offsetY = offsetY + xOffset;
    offsetX = offsetX + yOffset;
    // A window already showing is moved and resized in place with no animation; otherwise the show
    // animation is set before the window opens.
    if (alreadyShow) {
      popupWindow.update(offsetX, offsetY, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    else {
      popupWindow.setAnimationStyle(Animations.TOOLTIP_SHOW);

      // Any failure while showing is only logged, and the tooltip then stays hidden.
      try {
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, offsetX, offsetY);
      }
      catch (Throwable t) {
        Log.e(TAG, "Unable to show revert popup !", t);
      }
    }
  }

  @Override
  public void onDismiss() {
    if(!dismissHandled) {
      if(dismissListener != null) {
        TooltipDismissListener callback = dismissListener;
      }
    }
  }
  
  /**
   * No method turns this off, so once set, every later showAt places the popup below the anchor.
   */
  public final void enableAlwaysBelow() {
    alwaysBelow = true;
  }
 
  private int edgeMargin;
  private int itemCount;
  private int offsetX;
  private int offsetY;

  private View rootView;
  private ViewGroup itemContainer;
  private ImageView arrowTop;
  private ImageView arrowBottom;
  private ScrollView scrollView;

  /**
   * Stays zero until the first showAt measures content.
   */
  private int contentWidth = 0;
  
  /**
   * Both layout ids are public and read on each item build, so a change takes effect when the page
   * is rebuilt.
   */
  public int itemLayoutRes = Layouts.ITEM;
  public int separatorLayoutRes = Layouts.SEPARATOR;

  TooltipListener listener;
  
  private LayoutInflater inflater;
  private int layoutType;

  private int childIndex;
   
  private int arrowOffset;
  private boolean alwaysBelow;
  
  /**
   * The full item list across all pages; page views are built from it by index.
   */
  private List<TooltipItem> items = new ArrayList<TooltipItem>();

  /**
   * Start indexes of earlier pages; ">" pushes onto it, "<" pops from it, and clear empties it.
   */
  Stack<Integer> history = new Stack<Integer>();
  int currentStart;
  /**
   * This is set only when a page overflows and points at the first item of the next page.
   */
  int nextStart;

  View anchorView;
  Point anchorPoint;
  int xOffsetParam;
  int yOffsetParam;
  /**
   * True after an item click closes the popup; onDismiss checks it.
   */
  boolean dismissHandled;
  private TooltipDismissListener dismissListener;
}
