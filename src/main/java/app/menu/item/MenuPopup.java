/*
 * Shows MenuEntry views beside an anchor view, either added straight into the activity window or
 * inside a PopupWindow. show() lays down a full-screen overlay, builds and measures the list via
 * buildContent and measureContent, places it with positionPopup and adds it to the window;
 * showPopup builds the same list and gives it to a reused PopupWindow. Item clicks go through
 * dispatchItemClick, which schedules dismissal, and dismiss defers to the state listener when one
 * is set. Builder turns an inflated Menu into entries and configures the popup.
 */
package app.menu.item;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import app.layout.ItemListView;
import app.layout.ScrollPanel;
import app.layout.VerticalLayout;
import app.listener.ViewActionListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MenuPopup {

	public Context context;
	public View anchor;
	public int xOffset;
	public int yOffset;

	public List<MenuEntry> items = new ArrayList<MenuEntry>();
	public ScrollPanel scrollView;
	public VerticalLayout listLayout;

	/**
	 * The view added to the window: the bare scroll panel after measureContent, then the
	 * OverlayLayout wrapper once show() runs; dismissInternal removes it.
	 */
	public View contentView;

	public PopupWindow popupWindow;
	public ItemClickListener itemClickListener;

	public int contentWidth;
	public int contentHeight;

	public FrameLayout overlay;
	public DismissCallback dismissCallback;
	/**
	 * -1 means not looked up yet; getStatusBarHeight fills it once and keeps it.
	 */
	public int cachedStatusBarHeight = -1;
	public Point offset = new Point(-1,-1);
	public int gravity;

	public ViewActionListener stateListener;

	public MenuPopup(Context context, View anchor, List<MenuEntry> items,
			ItemClickListener itemClickListener, boolean touchOpen, int gravity,
			DismissCallback dismissCallback) {

		this.context = context;
		this.anchor = anchor;
		this.items = items;
		this.itemClickListener = itemClickListener;
		this.gravity = gravity;
		this.dismissCallback = dismissCallback;
		// Builder passes its touchDismiss flag here, so by default a tap on the anchor opens the
		// popup through show().
		if (touchOpen) {
			anchor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					show();
				}
			});
		}
	}

	/**
	 * Follows the chain of ContextWrapper base contexts until it reaches an Activity, returning
	 * null if the chain ends without one; addOverlay, show, getScreenSize and isTranslucentStatus
	 * use the result directly, so the popup's context and the anchor's must both lead to an
	 * Activity.
	 */
	public static Activity getActivity(Context context) {
		if (context instanceof Activity) {
			return (Activity) context;
		} else if (context instanceof ContextWrapper) {
			return getActivity(((ContextWrapper) context).getBaseContext());
		}
		return null;
	}

	/**
	 * Called only by measureContent once listLayout exists. An ItemListView builds its view with a
	 * reference to this popup, other entries supply their own; disabled entries get no click
	 * listener, so taps on them reach no item handler.
	 */
	public void addItem(final MenuEntry item) {
		View menuItem;
		if (item instanceof ItemListView) {
			menuItem = ((ItemListView) item).buildView(context, this);
		} else {
			menuItem = item.getView(this.context);
		}
		if (item.isEnabled()) {
			menuItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dispatchItemClick(view, item);
				}
			});
		}

		if(item instanceof IconTextItem){
			int leftPadding = ((IconTextItem) item).getLeftPadding();
			if(leftPadding != -1){
				menuItem.setPadding(leftPadding, menuItem.getPaddingTop(),
						menuItem.getPaddingRight(), menuItem.getPaddingBottom());
			}
		}
		this.listLayout.addView(menuItem);
	}

	/**
	 * Adds a clickable layer over the whole window content; a tap on it, outside the list added
	 * after it, calls dismiss(false), the animated path that may run the dismiss callback.
	 */
	public void addOverlay() {
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = 0;
		params.topMargin = 0;
		overlay = new FrameLayout(this.context);
		overlay.setClickable(true);
		overlay.setLayoutParams(params);
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuPopup.this.dismiss(false);
			}
		});
		params.topMargin -= MenuPopup.getActivity(this.context).getWindow()
				.getDecorView().getTop();
		MenuPopup.getActivity(this.context).getWindow().addContentView(overlay,
				params);
	}

	/**
	 * Fills params for addContentView: first below the anchor, moved left if it would pass the
	 * screen's right edge and above the anchor if it would pass the bottom, then clamped to
	 * non-negative. Example: anchor at (100, 500), 40 px tall, x -20, yOffset 25, screen
	 * 1080x1920, content 300x1500: start (80, 540); 540+1500 exceeds 1920, so y becomes
	 * 500-1500+25 = -975, clamped to 0. Space above is 500 and below 1920-40-500-25 = 1355, so it
	 * opens downward and, as 1500 > 1355, height becomes 1355 with top margin 540.
	 */
	public void positionPopup(FrameLayout.LayoutParams params,
			int x, final int y) {
		final Point anchorLocation = getAnchorLocation();
		int popoverX = anchorLocation.x + x;
		int popoverY = anchorLocation.y + anchor.getHeight();

		final Point screen = getScreenSize();
		final int screenRight = screen.x;
		final int popoverRightEdge = popoverX + this.scrollView.getMeasuredWidth();

		if (screenRight - popoverRightEdge < 0) {
			popoverX = screenRight - (contentWidth + x);
		}

		// move it up if it's offscreen
		if (popoverY + contentHeight > screen.y) {
			popoverY = anchorLocation.y - contentHeight - (y * -1);
		}


		params.leftMargin = Math.max(0, popoverX);
		params.topMargin = Math.max(0, popoverY);
		params.gravity = Gravity.TOP | Gravity.LEFT;

		final int space_above = anchorLocation.y;
		final int space_below = screen.y - anchor.getHeight() - space_above
				- this.yOffset;
		boolean show_up = space_above > space_below;
		boolean resizeContent = show_up
				&& space_above < this.contentHeight;
		resizeContent = resizeContent || (!show_up
				&& this.contentHeight > space_below);
		// When the chosen side is too short, the height is capped to that side's space and the
		// earlier top margin is replaced: from the screen top down to the anchor when opening
		// upward, or starting right under the anchor otherwise.
		if (resizeContent) {
			if (show_up) {
				params.height = anchorLocation.y;
				params.topMargin = 0;
			} else {
				params.height = space_below;
				params.topMargin = anchor.getHeight() + anchorLocation.y;
			}
		}
	}

	/**
	 * Does nothing without a listener. Dismissal is posted first with the entry's delay in
	 * milliseconds, then the listener runs at once, so it runs before the popup closes even with
	 * delay 0. The cast requires every clickable entry to extend BaseMenuItem, and dismiss(true)
	 * skips the dismiss callback in the non-PopupWindow path.
	 */
	public void dispatchItemClick(View view, final MenuEntry item) {
		if (this.itemClickListener != null) {
			// dismiss after the item's delay
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					MenuPopup.this.dismiss(true);
				}
			}, ((BaseMenuItem)item).getDelay());
			this.itemClickListener.onItemClick2(view, item);
		}
	}

	/**
	 * A view can have only one parent, so the scroll panel is detached from any earlier container
	 * before show() wraps it again; failures during removal are ignored.
	 */
	public void removeFromParent() {
		if (scrollView.getParent() != null) {
			try {
				((ViewGroup) scrollView.getParent()).removeView(scrollView);
			} catch (Exception ex) {

			}
		}
	}

	public void dismiss(boolean withoutAnimation) {
		if (this.stateListener != null) {
			stateListener.onViewSelectionChanged(this, scrollView,
					anchor, withoutAnimation);
		} else {
			dismissInternal(withoutAnimation);
		}
	}

	/**
	 * In PopupWindow mode just closes the window. Otherwise it removes the list container and the
	 * overlay from their parents, so both must have been added by show(); the dismiss callback
	 * runs only for animated dismissals and is then cleared, so it fires at most once.
	 */
	public void dismissInternal(boolean withoutAnimation) {
		if (popupWindow != null) {
			this.popupWindow.dismiss();
		} else {
			((ViewGroup) contentView.getParent()).removeView(contentView);
			((ViewGroup) overlay.getParent()).removeView(overlay);
			if (!withoutAnimation && dismissCallback != null) {
				dismissCallback.call();
				dismissCallback = null;
			}
		}
	}

	public Point getAnchorLocation() {
		final int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		return new Point(location[0], location[1] - (getStatusBarHeight()));
	}

	public Point getScreenSize() {
		final Point screenSize = new Point();
		getActivity(anchor.getContext()).getWindowManager()
				.getDefaultDisplay().getSize(screenSize);
		return screenSize;
	}

	/**
	 * A translucent status bar counts as height 0. Otherwise the platform dimension named
	 * status_bar_height is read, with 0 if the resource is missing. Whichever value comes first is
	 * cached, so later changes to the window flag are not seen.
	 */
	public int getStatusBarHeight() {
		if (cachedStatusBarHeight == -1 && isTranslucentStatus()) {
			cachedStatusBarHeight = 0;
		} else if (cachedStatusBarHeight == -1) {
			int result = 0;
			int resourceId = anchor.getContext().getResources()
					.getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = anchor.getContext().getResources()
						.getDimensionPixelSize(resourceId);
			}
			cachedStatusBarHeight = result;
		}
		return cachedStatusBarHeight;
	}

	public boolean isTranslucentStatus() {
		WindowManager.LayoutParams attrs = getActivity(anchor.getContext())
				.getWindow().getAttributes();
		return (attrs.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
				== WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	}

	/**
	 * Builds the scroll panel and list once, or again when force is true, adding entries in items
	 * order; otherwise reuses them, so entries added to items after the first build appear only
	 * after a forced rebuild. The list gets 2 dp of vertical padding, e.g. 5 px at density 2.625
	 * after truncation. Every call then measures and stores contentWidth and contentHeight.
	 */
	public void measureContent(boolean force) {
		if (this.scrollView == null || force) {
			if (this.scrollView != null && this.scrollView.getChildCount() > 0) {
				this.scrollView.removeAllViews();
			}
			this.scrollView = new ScrollPanel(
					this.context);
			this.listLayout = new VerticalLayout(this.context);
			int v = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 2, this.context
							.getResources().getDisplayMetrics());
			this.listLayout.setPadding(0, v, 0, v);
			this.scrollView.addView(listLayout);
			scrollView
					.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
			contentView = this.scrollView;
			for (MenuEntry item : this.items) {
				addItem(item);
			}
		}
		scrollView
				.measure(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
		contentWidth = this.scrollView.getMeasuredWidth();
		contentHeight = this.scrollView.getMeasuredHeight();
	}

	public final void setLayoutInScreen(PopupWindow popupWindow,
			boolean layoutInScreenEnabled) {
		try {
			Method method = popupWindow.getClass().getMethod(
					"setLayoutInScreenEnabled", new Class[] { Boolean.TYPE });
			try {
				method.invoke(popupWindow, layoutInScreenEnabled);
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			} catch (InvocationTargetException ite) {
				ite.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void setOffset(Point offset) {
		this.offset.x = offset.x;
		this.offset.y = offset.y;
	}

	/**
	 * Order matters: the overlay is added before the list so the list sits above it and keeps its
	 * taps, and the content is measured before positionPopup reads its size. A new OverlayLayout
	 * wraps the scroll panel on each call, which first leaves any previous parent, and the state
	 * listener is told only after the list is in the window.
	 */
	public void show() {
		addOverlay();
		buildContent();
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		positionPopup(params, xOffset, yOffset);
		contentView = new OverlayLayout(this.context);
		removeFromParent();
		((ViewGroup) contentView).addView(scrollView);
		contentView.setFocusable(true);
		contentView.setClickable(true);
		MenuPopup.getActivity(this.context).getWindow().addContentView(contentView,
				params);
		contentView.requestFocus();
		if (stateListener != null) {
			stateListener.onViewAction(scrollView, anchor);
		}
	}

	public void showPopup(boolean layoutInScreen, boolean clipTop) {
		buildContent();
		if (popupWindow == null) {
			popupWindow = new PopupWindow(scrollView,
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			if (layoutInScreen) {
				setLayoutInScreen(popupWindow, true);
			}
		} else {
			popupWindow.setContentView(scrollView);
		}

		popupWindow.update();
		// A positive offset.y caps the height: content 900 px with offset.y 600 gives 600; the
		// default -1 leaves it uncapped.
		int height = this.offset.y > 0 ? Math.min(contentHeight, this.offset.y)
				: contentHeight;
		popupWindow.setHeight(height);
		// With clipTop the popup ends at yOffset instead of starting there, but never above the
		// top of the activity's content root child. yOffset itself is overwritten, so each such
		// call subtracts from the last result: yOffset 800 and height 600 give 200; yOffset 400
		// gives -200, raised to the content top.
		if (clipTop) {
			this.yOffset = this.yOffset - height;
			Activity activity = getActivity(context);
			int top = 0;
			if (activity != null) {
				ViewGroup parent = (ViewGroup) activity
						.findViewById(android.R.id.content);
				View rootChildView = parent.getChildAt(0);
				if (rootChildView != null) {
					int[] location = new int[2];
					rootChildView.getLocationOnScreen(location);
					top = location[1];
				}
			}
			if (this.yOffset < top) {
				this.yOffset = top;
			}
		}
		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT,
				this.xOffset, this.yOffset);
	}

	public void buildContent() {
		measureContent(false);
	}

	public static class Builder {
		public Context context;
		public View anchor;
		public List<MenuEntry> items = new ArrayList<
				MenuEntry>();
		public boolean touchDismiss = true;
		public int xOffset = -20;
		public int yOffset = 25;
		public Point offset = new Point(-1,-1);
		public ItemClickListener itemClickListener;
		public DismissCallback dismissCallback;

		public ViewActionListener stateListener;

		public Builder(Context context, View anchor) {
			this.context = context;
			this.anchor = anchor;
		}

		public static Menu inflateMenu(Context context, int menu) {
			Menu holder = createMenu(context);
			new MenuInflater(context).inflate(menu, holder);
			return holder;
		}

		/**
		 * Instantiates the platform's internal MenuBuilder by reflection; when that is refused,
		 * the menu of a PopupMenu (the same class, reached through the public API) is used.
		 */
		public static Menu createMenu(Context context) {
			try {
				Class menuBuilder = Class
						.forName("com.android.internal.view.menu.MenuBuilder");
				Constructor constr = menuBuilder.getDeclaredConstructor(Context.class);
				return (Menu) constr.newInstance(context);
			} catch (Exception e) {
				return new PopupMenu(context, new View(context)).getMenu();
			}
		}

		public MenuPopup build() {
			MenuPopup menuPopup = new MenuPopup(this.context, this.anchor,
					items, itemClickListener, this.touchDismiss,
					-1, this.dismissCallback);
			menuPopup.setXOffset(this.xOffset);
			menuPopup.setYOffset(this.yOffset);
			menuPopup.setStateListener(stateListener);
			menuPopup.setOffset(offset);
			return menuPopup;
		}

		/**
		 * Walks the visible items in order. A group change inserts a SeparatorItem, preceded by an
		 * ItemListView if horizontal items are pending; horizontal items left at the end form the
		 * last row.
		 */
		public Builder addMenuItems(Menu menu) {
			// -1 means no group seen yet; the first visible item sets it, so no separator comes
			// before it. Invisible items are skipped and never change the group. Horizontal items
			// wait in currentMenuList while other items are added at once, so a group's horizontal
			// row lands after its other entries whatever their menu order. Example: A icon, A
			// horizontal, A icon, B icon gives icon, icon, row, separator, icon.
			int lastGroup = -1;
			List<MenuEntry> currentMenuList = new ArrayList<MenuEntry>();
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					if (lastGroup == -1) {
						lastGroup = item.getGroupId();
					}

					if (item.getGroupId() != lastGroup) {
						lastGroup = item.getGroupId();
						if (currentMenuList.size() > 0) {
							ItemListView container = new ItemListView(
									currentMenuList);
							currentMenuList.clear();
							items.add(container);
						}
						items.add(new SeparatorItem());
					}

					if (item.getIntent() != null && "REQUEST_HORIZONTAL_ACTION"
							.equals(item.getIntent().getAction())) {
						currentMenuList.add(new HorizontalActionItem(item));
					} else if (item.getActionView() != null) {
						BaseMenuItem actionViewItem = new ActionViewItem(item, item.getActionView());
						// Action views whose intent action is this value get a 300 ms dismissal
						// delay; all other action views dismiss without delay.
						if(item.getIntent() != null && "DELAY:HIDDEN:WINDOW:INTENT".equals(item.getIntent().getAction())){
							actionViewItem.setDelay(300);
						}else{
							actionViewItem.setDelay(0);
						}
						items.add(actionViewItem);
					} else {
						IconTextItem menuItem = new IconTextItem(item);
						if(item.getIcon() != null){
							menuItem.setIcon(item.getIcon());
							menuItem.setLeftPadding(0);
						}
						items.add(menuItem);
					}
				}
			}
			if (currentMenuList.size() > 0) {
				items.add(new ItemListView(currentMenuList));
			}
			return this;
		}

		public Builder setOffset(Point offset) {
			this.offset.x = offset.x;
			this.offset.y = offset.y;
			return this;
		}

		public Builder setItemClickListener(
				ItemClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
			return this;
		}

		public Builder setXOffset(int xOffset) {
			this.xOffset = xOffset;
			return this;
		}

		public Builder setYOffset(int yOffset) {
			this.yOffset = yOffset;
			return this;
		}

		public Builder setTouchDismiss(boolean touchDismiss) {
			this.touchDismiss = touchDismiss;
			return this;
		}
	}

	/**
	 * Run by dismissInternal only when views were removed directly and the dismissal was animated.
	 */
	public static interface DismissCallback {
		public void call();
	}

	public class OverlayLayout extends FrameLayout {
		public OverlayLayout(Context context) {
			super(context);
		}
	}

	public void setStateListener(ViewActionListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}

}
