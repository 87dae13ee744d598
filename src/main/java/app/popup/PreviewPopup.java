/*
 * Shows a full-screen popup that pages through a list of FileNode items in a ViewPager, with a
 * caption giving the current name and its one-based position. A top bar and a bottom row of
 * buttons can be toggled. Previous, next, more and exit are handled here. The more button opens a
 * DropDownMenu, and other buttons and menu choices go to menuListener as ClickEvents keyed by view
 * ID. fileItems (the caller's own list), currentIndex and controlsHidden are shared by all
 * methods. show must run before any navigation or removal, and setMenuListener before actions are
 * expected to reach the caller.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.views.PPreviewViewPager;

import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.UsageStats;

import app.task.TaskListener;
import app.desktop2.FileNode;
import app.media.ImageUtils;
import app.thumb2.ThumbnailImageLoader;
import app.ui.adapter.PreviewPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.model.ClickEvent;

import app.error.ErrorInfo;

public class PreviewPopup implements ViewPager.OnPageChangeListener
		, View.OnClickListener, PPreviewViewPager.PreviewController, PopupWindow.OnDismissListener {
	public LayoutInflater inflater;
	public PopupWindow popup;
	public View anchorView;
	/**
	 * Rebuilt on every showMenu call, so it holds only the latest menu.
	 */
	public DropDownMenu menu;
	public DropDownMenu.ItemSelectListener menuListener;
	public ViewGroup container;
	public PPreviewViewPager viewPager;
	public PreviewPagerAdapter pageAdapter;
	public LinearLayout buttonContainer;
	/**
	 * Page the popup treats as current. It is updated in onPageSelected after the adapter is told
	 * about the page being left.
	 */
	public int currentIndex;
	public Activity activity;
	public List<FileNode> fileItems;
	public View topArea;
	public View moreButton;
	public TextView descText;
	
	/**
	 * toggleControls animates the bars out when this is true and in when false, then flips it.
	 * show sets it true only when it makes the bars visible, so the first toggle hides them.
	 */
	public boolean controlsHidden;

	@SuppressLint("InflateParams")
	public PreviewPopup(Activity activity, View anchor) {
		this.activity = activity;
		this.anchorView = anchor;
		this.inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		container = (ViewGroup) inflater.inflate(
				R.layout.preview_container, null);

		// Fills the parent both ways, and showAtLocation at 0,0 then covers the anchor's window.
		popup = new PopupWindow(container, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(false);
		popup.update();
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Every way of closing, including dismiss and close, ends in onDismiss.
		popup.setOnDismissListener(this);

		viewPager = (PPreviewViewPager) container
				.findViewById(R.id.preview_container);
		viewPager.setExtraViewController(this);
		viewPager.requestFocus();
		viewPager.setOnPageChangeListener(this);
		// Keeps up to five pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(5);
		
		descText = (TextView) container.findViewById(R.id.preview_desc);
		moreButton = container.findViewById(R.id.more);

		topArea = container.findViewById(R.id.top_area);
		buttonContainer = (LinearLayout) container
				.findViewById(R.id.preview_button_container);

		buttonContainer.findViewById(R.id.forward).setOnClickListener(this);
		buttonContainer.findViewById(R.id.next).setOnClickListener(this);
		buttonContainer.findViewById(R.id.open).setOnClickListener(this);
		buttonContainer.findViewById(R.id.exit).setOnClickListener(this);
		buttonContainer.findViewById(R.id.recycle).setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	public void show(List<FileNode> items, Point previewSize,
			TaskListener taskListener, int position) {
		fileItems = items;
		currentIndex = position;

		if (DeviceUtils.isPhoenixMode()){
			topArea.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.VISIBLE);
			controlsHidden = true;
		} else {
			topArea.setVisibility(View.GONE);
			buttonContainer.setVisibility(View.GONE);
			controlsHidden = false;
		}

		updateFocus(!controlsHidden);

		// Later calls reuse the adapter and give it the new size and list instead of replacing it
		// on the pager.
		if (pageAdapter != null) {
			pageAdapter.setPreviewSize(previewSize);
			pageAdapter.setItems(items);
		} else {
			pageAdapter = new PreviewPagerAdapter(activity, items,
					previewSize, taskListener);
			viewPager.setAdapter(pageAdapter);
		}

		// currentIndex is already set, so onPageSelected sees no change and skips playPreviewAt
		// for the first page.
		viewPager.setCurrentItem(position);
		DeviceUtils.showDamagedImageWarning(fileItems.get(position), activity);
		// Caption uses a one-based position: position 2 in a list of 5 gives 3 of 5.
		String desc = this.activity.getString(R.string.preview_desc,
				items.get(position).getName2(), (position + 1),
				items.size());

		descText.setText(desc);

		try {
			// A popup that is already showing is only updated instead of being shown again; any
			// failure is reported through ErrorHandler.
			if (!popup.isShowing())
				popup.showAtLocation(this.anchorView, Gravity.LEFT | Gravity.TOP, 0, 0);
			else
				popup.update();
		} catch (Exception e) {
			ErrorHandler.showError(activity,
					ErrorInfo.create(e, activity.getString(R.string.error_in_preview), 3));
		}

	}

	@Override
	public void showPreviousItem() {
		// At either end a toast is shown and the page stays; moving to the new page updates
		// currentIndex through onPageSelected.
		if (currentIndex <= 0) {
			Toast.makeText(activity, R.string.no_more,
					Toast.LENGTH_SHORT).show();
			return;
		}
		viewPager.setCurrentItem(currentIndex - 1);
	}

	@Override
	public void showNextItem() {
		// With 5 items, currentIndex 4 is the last page, so next only shows the toast.
		if (currentIndex >= this.fileItems.size() - 1) {
			Toast.makeText(activity, R.string.no_more,
					Toast.LENGTH_SHORT).show();
			return;
		}
		viewPager.setCurrentItem(currentIndex + 1);

	}

	@Override
	public void delete() {
		if (menuListener != null) {
			// Sent with the delete ID so the caller runs its usual delete path.
			menuListener.onItemSelected2(new ClickEvent(R.id.delete, 0));
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		if (fileItems == null)
			return;
		// Runs for swipes, button navigation and setCurrentItem alike, so the warning and caption
		// follow every page change.
		DeviceUtils.showDamagedImageWarning(fileItems.get(position), activity);
		String desc = this.activity.getString(R.string.preview_desc,
				fileItems.get(position).getName2(), (position + 1),
				fileItems.size());

		descText.setText(desc);
		
		if (currentIndex != viewPager.getCurrentItem()) {
			// Receives the index of the page being left, before currentIndex moves on. show sets
			// currentIndex before setCurrentItem, so the first page does not trigger this.
			pageAdapter.playPreviewAt(currentIndex);	
			currentIndex = viewPager.getCurrentItem();
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void toggleControls() {
		// Out-animations start before the view is set to GONE, while in-animations start after it
		// becomes VISIBLE, so the view is shown while it animates.
		if (controlsHidden) {
			Animation anim = AnimationUtils.loadAnimation(activity,
					R.anim.translate_from_top_out);
			topArea.startAnimation(anim);
			topArea.setVisibility(View.GONE);

			Animation anim2 = AnimationUtils.loadAnimation(activity,
					R.anim.translate_from_bottom_out);
			buttonContainer.startAnimation(anim2);
			buttonContainer.setVisibility(View.GONE);

		} else {
			topArea.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(activity,
					R.anim.translate_from_top_in);
			topArea.startAnimation(anim);

			buttonContainer.setVisibility(View.VISIBLE);
			Animation anim2 = AnimationUtils.loadAnimation(activity,
					R.anim.translate_from_bottom_in);
			buttonContainer.startAnimation(anim2);
		}

		// Uses the value before the flip: when the bars are leaving, focus up and down stays on
		// the pager.
		updateFocus(controlsHidden);

		controlsHidden = !controlsHidden;
	}

	/**
	 * Closes only the drop-down menu; the preview itself stays open.
	 */
	public void dismissPopup() {
		if (menu != null) {
			menu.dismiss();
		}
		
	}

	public void showMenu(View anchor) {
		int dropDownWidth = activity.getResources().getDimensionPixelSize(
				R.dimen.navigation_drop_down_list_width);
		// Menu choices go to the same menuListener as the bottom buttons, so the caller handles
		// both alike.
		menu = new DropDownMenu(activity, menuListener, dropDownWidth);
		menu.addItem(new ClickEvent(R.id.recycle, R.string.recycle, false, false, true));

		// The wallpaper entry appears only for image files and not on the Lenovo channels;
		// canSetWallpaper and canShare feed each entry's last argument.
		if (FileUtils.isImageFile(getCurrentFile()) && !ChannelHelper.isLenovo() && !ChannelHelper.isLenovoNoCTA())
			menu.addItem(new ClickEvent(R.id.set_wallpaper,
					R.string.set_wallpaper, false, false, canSetWallpaper()));

		menu.addItem(new ClickEvent(R.id.share, R.string.share, false, false, canShare()));
		menu.addItem(new ClickEvent(R.id.open, R.string.open, false, false, true));
		menu.addItem(new ClickEvent(R.id.property, R.string.property, false, false, true));

		int right = activity.getResources().getDimensionPixelSize(
				R.dimen.menu_margin_right_in_preview);

		int[] location = new int[] { 0, 0 };
		anchor.getLocationInWindow(location);
		
		// Uses the preview's anchorView with the tapped button's window y, placed against the
		// right edge by the right margin dimension.
		menu.showAtLocation(anchorView, right, location[1]);
	}

	public FileNode getCurrentFile() {
		// Returns null before show or when the index is out of range.
		if (fileItems == null
				|| currentIndex < 0 || currentIndex >= fileItems.size()) {
			return null;
		}

		return fileItems.get(currentIndex);

	}

	public final boolean canSetWallpaper() {
		// Any directory anywhere in the list rules the action out, not just one on the current
		// page.
		for (FileNode node : this.fileItems) {
			if (node.getDirectory()) {
				return false;
			}
		}

		// Uses the pager's current page rather than currentIndex, and only local images are
		// checked for a failed decode.
		FileNode file = fileItems.get(viewPager.getCurrentItem());

		if (file != null && file.getIconType() == MimeTypeHelper.MimeCategory.IMAGE
				&& !(file instanceof SmbNode)) {
			if (ImageUtils.isDecodeFailed(file.getUri())) {
				return false;
			}
		}

		return true;
	}

	public final boolean canShare() {
		for (FileNode node : this.fileItems) {
			if (node.getDirectory()) {
				return false;
			}
		}

		return true;
	}

	public boolean isShowing() {
		return this.popup != null && this.popup.isShowing();
	}

	@Override
	public void dismiss() {
		// Both dismiss and close close the preview popup, which triggers onDismiss.
		popup.dismiss();
	}

	public void close() {
		popup.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.forward:
			showPreviousItem();
			break;
		case R.id.next:
			showNextItem();
			break;
		case R.id.more:
			showMenu(view);
			break;
		case R.id.exit:
			dismiss();
			break;
		default:
			// Every other clicked view, such as open or recycle, is forwarded with its own ID;
			// open is also counted in UsageStats.
			if (this.menuListener != null) {
				if (view.getId() == R.id.open) {
					UsageStats.previewOpen();
				}
				menuListener.onItemSelected2(new ClickEvent(view.getId(), 0));
			}
			break;
		}
	}

	@Override
	public void onDismiss() {
		// Restores the pager's own focus targets, then on Phoenix OS devices empties the shared
		// thumbnail memory cache.
		updateFocus(true);
		if (DeviceUtils.isPhoenixOsDevice()){
			if (ThumbnailImageLoader.memoryCache != null){
				ThumbnailImageLoader.memoryCache.clear();
				ThumbnailImageLoader.memoryCache.size();
			}
		}
	}

	/**
	 * true keeps up and down focus on the pager; false sends down to the forward button and up to
	 * the more button.
	 */
	public final void updateFocus(boolean hide) {
		if (hide) {
			viewPager.setNextFocusDownId(R.id.preview_container);
			viewPager.setNextFocusUpId(R.id.preview_container);
		} else {
			viewPager.setNextFocusDownId(R.id.forward);
			viewPager.setNextFocusUpId(R.id.more);
		}
	}
	
	public void updatePosition(Point p) {
		if (this.popup != null && this.popup.isShowing()) {
			// Re-applies the popup's attributes only while it is showing.
			this.popup.update();
		}
	}

	public void setMenuListener(DropDownMenu.ItemSelectListener listener) {
		this.menuListener = listener;
	}
	
	public void removeCurrent() {
		// Removes from the same list object passed to show, so the caller's list shrinks too.
		// currentIndex must be a valid index here.
		fileItems.remove(currentIndex);
		if(fileItems.size() == 0) {
			dismiss();
			return;
		}
		// When the removed file was at the end, the index moves back to the new last file.
		if (currentIndex >= fileItems.size()) {
			// With 3 items and index 2 removed, 2 remain, so the index becomes 1 and the caption
			// reads 2 of 2.
			currentIndex = fileItems.size() - 1;
		}
		if (currentIndex < fileItems.size()) {
			String desc = activity.getString(R.string.preview_desc,
					fileItems.get(currentIndex).getName2(), (currentIndex + 1),
					fileItems.size());
			descText.setText(desc);
		} else if (fileItems.size() == 0){
			String desc = activity.getString(R.string.error_preview_empty);
			descText.setText(desc);
		}
		// Tells the pager that the list changed so the removed page disappears.
		pageAdapter.notifyDataSetChanged();
	}
}
