package com.evvofen.android.internal.popup;

import android.graphics.drawable.Drawable;

/**
 * A Tooltip entry whose id defaults to -1; Tooltip reserves Integer.MIN_VALUE and MAX_VALUE for
 * its paging buttons.
 */
public final class TooltipItem {
  private int id = -1;
  private String title;
  private String subtitle;
  private Drawable icon;
  private boolean dismissed;
  private int textColor = 0;

  /**
   * Constructor
   */
  private TooltipItem(int id, String title) {
    this.title = title;
    this.icon = null;
    this.id = id;
  }

  /**
   * Constructor
   */
  public TooltipItem() {
    this(-1, null);
  }

  /**
   * Constructor; the last argument is ignored.
   */
  public TooltipItem(int id, String title, byte ignored) {
    this(id, title);
  }

  /**
   * Set action title.
   * 
   * @param title
   *          Action title
   */
  public final void setTitle(String title) {
    this.title = title;
  }

  /**
   * Get action title.
   * 
   * @return Action title
   */
   public final String getTitle() {
    return title;
  }

  /**
   * Get icon drawable.
   * 
   * @return Icon drawable
   */
   public final Drawable getIcon() {
    return icon;
  }

  /**
   * Get ItemId;
   * @return ItemId
   */
   public final int getId() {
    return id;
  }
   
  /**
   * Mark for dismissal
   */
   public final void markDismissed() {
     this.dismissed = true;
  }
   
   /**
    * Current dismiss state
    * @return dismiss state
    */
   public final boolean isDismissed() {
     return dismissed;
   }

   public final void setSubtitle(String subtitle) {
     this.subtitle = subtitle;
   }

   public final String getSubtitle() {
     return subtitle;
   }

   /**
    * Zero keeps the layout's own text color, because Tooltip applies only nonzero values.
    */
   public final void setTextColor(int color) {
     this.textColor = color;
   }

   public final int getTextColorValue() {
     return textColor;
   }
}
