/*
 * Connects a PhoneToolBar to the views of its inflated layout. bind hands the work to a
 * BindingHolder, whose constructor looks up each required view id in the source through the
 * Finder. It checks each view against the type of its field and stores it on the target. For the
 * ten clickable ids it also installs a debouncing listener that forwards to target.onClick. The
 * holder keeps its own reference to each clickable view so that unbind can detach those listeners
 * later, and unbind nulls every field the constructor set.
 */
package com.melsavio.phone.views;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PEditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

public class PhoneToolBar$$ViewBinder<T extends PhoneToolBar> implements ViewBinder<T> {

  /**
   * Every lookup happens at once in the BindingHolder constructor, so a missing or wrongly typed
   * view fails here and not on first use. The returned holder is the only handle for undoing the
   * binding.
   */
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new BindingHolder<>(target, finder, source);
  }

  public static class BindingHolder<T extends PhoneToolBar> implements Unbinder {
    /**
     * Non-null from construction until unbind finishes; unbind treats a null value here as a
     * second call.
     */
    public T target;
    /**
     * These ten fields keep the exact views that received click listeners, because unbind must
     * clear those listeners after the target's own fields have already been nulled.
     */
    public View settingsView;
    public View searchView;
    public View backHomeView;
    public View moreView;
    public View cancelSearchView;
    public View modeSwitchView;
    public View infoView;
    public View backView;
    public View layoutSwitchView;
    public View adEntryView;

    /**
     * Binding proceeds in a fixed order. The first missing or mistyped id stops it with an
     * exception, and the fields assigned before that point stay set on the target.
     */
    public BindingHolder(final T target, Finder finder, Object source) {
      this.target = target;

      // view is reused for every clickable id. findRequiredView returns it untyped, castView
      // checks it against the field's type, and the same object then gets the listener. The
      // description strings only appear in the exception raised for a missing or mistyped view.
      View view;
      view = finder.findRequiredView(source, R.id.phone_home_page_settings, "field 'mPhoneHomePageSettings' and method 'onClick'");
      target.mPhoneHomePageSettings = (LinearLayout) finder.castView(view, R.id.phone_home_page_settings, "field 'mPhoneHomePageSettings'");
      settingsView = view;
      // The debouncing listener drops rapid repeat clicks. All ten listeners forward to the same
      // target.onClick, which tells them apart by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
      // Views without a click handler are fetched and type-checked in one call.
      target.mPhoneHomePageLabel = finder.findRequiredViewAsType(source, R.id.phone_home_page_label, "field 'mPhoneHomePageLabel'", TextView.class);
      view = finder.findRequiredView(source, R.id.phone_home_page_search, "field 'mPhoneHomePageSearch' and method 'onClick'");
      target.mPhoneHomePageSearch = (FrameLayout) finder.castView(view, R.id.phone_home_page_search, "field 'mPhoneHomePageSearch'");
      searchView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
      target.mPhoneHomePageTitlebar = finder.findRequiredViewAsType(source, R.id.phone_home_page_titlebar, "field 'mPhoneHomePageTitlebar'", LinearLayout.class);
      target.mPhoneSecondPageBackward = finder.findRequiredViewAsType(source, R.id.phone_second_page_backward, "field 'mPhoneSecondPageBackward'", LinearLayout.class);
      target.mPhoneSecondPageLabel = finder.findRequiredViewAsType(source, R.id.phone_second_page_label, "field 'mPhoneSecondPageLabel'", TextView.class);
      view = finder.findRequiredView(source, R.id.phone_second_page_backhome, "field 'mPhoneSecondPageBackhome' and method 'onClick'");
      target.mPhoneSecondPageBackhome = (ImageButton) finder.castView(view, R.id.phone_second_page_backhome, "field 'mPhoneSecondPageBackhome'");
      backHomeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
      view = finder.findRequiredView(source, R.id.phone_second_page_more, "field 'mPhoneSecondPageMore' and method 'onClick'");
      target.mPhoneSecondPageMore = (ImageButton) finder.castView(view, R.id.phone_second_page_more, "field 'mPhoneSecondPageMore'");
      moreView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
      target.mPhoneSecondPageTitlebar = finder.findRequiredViewAsType(source, R.id.phone_second_page_titlebar, "field 'mPhoneSecondPageTitlebar'", FrameLayout.class);
      target.mPhoneHomePageImgSearch2 = finder.findRequiredViewAsType(source, R.id.phone_home_page_img_search2, "field 'mPhoneHomePageImgSearch2'", ImageView.class);
      target.mPhoneHomePageTextSearch2 = finder.findRequiredViewAsType(source, R.id.phone_home_page_text_search2, "field 'mPhoneHomePageTextSearch2'", PEditText.class);
      view = finder.findRequiredView(source, R.id.phone_home_page_cancel_search, "field 'mPhoneHomePageCancelSearch' and method 'onClick'");
      target.mPhoneHomePageCancelSearch = (ImageView) finder.castView(view, R.id.phone_home_page_cancel_search, "field 'mPhoneHomePageCancelSearch'");
      cancelSearchView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
      target.mPhoneHomePageSearchView = finder.findRequiredViewAsType(source, R.id.phone_home_page_search_view, "field 'mPhoneHomePageSearchView'", FrameLayout.class);
      target.mWaitingTips = finder.findRequiredViewAsType(source, R.id.waiting_tips, "field 'mWaitingTips'", ProgressBar.class);
      target.mTelevisionIconTitle = finder.findRequiredViewAsType(source, R.id.television_icon_title, "field 'mTelevisionIconTitle'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.tv_home_mode_switch, "field 'mTvHomeModeSwitch' and method 'onClick'");
      target.mTvHomeModeSwitch = (Button) finder.castView(view, R.id.tv_home_mode_switch, "field 'mTvHomeModeSwitch'");
      modeSwitchView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_home_infomation, "field 'mTvHomeInfomation' and method 'onClick'");
      target.mTvHomeInfomation = (ImageButton) finder.castView(view, R.id.tv_home_infomation, "field 'mTvHomeInfomation'");
      infoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
      target.mTelevisionToolBar = finder.findRequiredViewAsType(source, R.id.television_tool_bar, "field 'mTelevisionToolBar'", LinearLayout.class);
      // The divider field is a plain View, so no cast is needed.
      target.mTvContentDivider = finder.findRequiredView(source, R.id.tv_content_divider, "field 'mTvContentDivider'");
      view = finder.findRequiredView(source, R.id.phone_second_back, "field 'mPhoneSecondBack' and method 'onClick'");
      target.mPhoneSecondBack = (ImageButton) finder.castView(view, R.id.phone_second_back, "field 'mPhoneSecondBack'");
      backView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
      view = finder.findRequiredView(source, R.id.television_second_page_layout_switch, "field 'mTelevisionSecondPageLayoutSwitch' and method 'onClick'");
      target.mTelevisionSecondPageLayoutSwitch = (ImageButton) finder.castView(view, R.id.television_second_page_layout_switch, "field 'mTelevisionSecondPageLayoutSwitch'");
      layoutSwitchView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
      view = finder.findRequiredView(source, R.id.phone_home_page_ad_entry, "field 'mPhoneHomePageAddEntry' and method 'onClick'");
      target.mPhoneHomePageAddEntry = (ImageView) finder.castView(view, R.id.phone_home_page_ad_entry, "field 'mPhoneHomePageAddEntry'");
      adEntryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p) {
          target.onClick(p);
        }
      });
    }

    /**
     * Clears the target's fields first, then the listeners and the holder's view references, and
     * this.target last. A second call therefore finds target null and throws IllegalStateException
     * before touching the already cleared view fields.
     */
    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPhoneHomePageSettings = null;
      target.mPhoneHomePageLabel = null;
      target.mPhoneHomePageSearch = null;
      target.mPhoneHomePageTitlebar = null;
      target.mPhoneSecondPageBackward = null;
      target.mPhoneSecondPageLabel = null;
      target.mPhoneSecondPageBackhome = null;
      target.mPhoneSecondPageMore = null;
      target.mPhoneSecondPageTitlebar = null;
      target.mPhoneHomePageImgSearch2 = null;
      target.mPhoneHomePageTextSearch2 = null;
      target.mPhoneHomePageCancelSearch = null;
      target.mPhoneHomePageSearchView = null;
      target.mWaitingTips = null;
      target.mTelevisionIconTitle = null;
      target.mTvHomeModeSwitch = null;
      target.mTvHomeInfomation = null;
      target.mTelevisionToolBar = null;
      target.mTvContentDivider = null;
      target.mPhoneSecondBack = null;
      target.mTelevisionSecondPageLayoutSwitch = null;
      target.mPhoneHomePageAddEntry = null;

      // Setting each listener to null drops the view's reference to the anonymous listener, which
      // captures the target. Clearing the holder's field afterwards leaves the holder with no view
      // references.
      settingsView.setOnClickListener(null);
      settingsView = null;
      searchView.setOnClickListener(null);
      searchView = null;
      backHomeView.setOnClickListener(null);
      backHomeView = null;
      moreView.setOnClickListener(null);
      moreView = null;
      cancelSearchView.setOnClickListener(null);
      cancelSearchView = null;
      modeSwitchView.setOnClickListener(null);
      modeSwitchView = null;
      infoView.setOnClickListener(null);
      infoView = null;
      backView.setOnClickListener(null);
      backView = null;
      layoutSwitchView.setOnClickListener(null);
      layoutSwitchView = null;
      adEntryView.setOnClickListener(null);
      adEntryView = null;

      this.target = null;
    }
  }
}
