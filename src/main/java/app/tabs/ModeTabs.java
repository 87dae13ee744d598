/*
 * Keeps a set of display modes, each backed by a lazily created ActionFragment, and builds a tab
 * bar that switches among them. addMode or registerMode fill the insertion-ordered mode set.
 * createTabView then builds one tab per mode, and a tab click calls switchMode, which hides the
 * current fragment, adds or shows the new one in R.id.root, saves the mode in preferences and
 * restyles the tabs through updateTabs. The constructor subscribes to ToggleTabsEvent, which flips
 * the stored tab-bar visibility; unsubscribe ends that subscription.
 */
package app.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.phone.dialog.DialogSwitchMode;
import com.melsavio.phone.fragment.ActionFragment;
import com.melsavio.phone.fragment.FragmentPhone;
import com.melsavio.television.fragment.FragmentTelevision;

import app.event.EventBus;
import app.ui.callbacks.ActionHandler;
import app.classic.ClassicalFragment;
import app.desktop2.FileNode;
import app.event.ToggleTabsEvent;
import app.home.FragmentPhoenixOne;
import app.launcher.LauncherFragment;
import app.storage.StorageConfig;
import app.util.Logger2;
import app.util.PreferenceStore;
import app.util.UsageStats;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ModeTabs {

    public static final String TAG = "d4.a";
    public LinearLayout tabContainer;

    /**
     * Insertion order fixes the left-to-right tab order, and adding a mode a second time changes
     * nothing.
     */
    public Set<Integer> modes = new LinkedHashSet<>();
    /**
     * One fragment per mode, created once and reused, so switching back shows the same instance
     * instead of adding a new one.
     */
    public Map<Integer, ActionFragment> fragmentCache = new HashMap<>();
    public ActionFragment currentFragment;
    /**
     * Mode most recently passed to addMode; -1 until then. createTabView checks it against 4.
     */
    public int lastMode = -1;
    /**
     * Mode currently shown; -1 before the first switchMode, which makes updateTabs leave every tab
     * unstyled.
     */
    public int currentMode = -1;

    public Subscription subscription;

    /**
     * Subscribes at construction, so each instance needs a matching unsubscribe call.
     */
    public ModeTabs() {
        subscribeToIndicator();
    }


    /**
     * Unlike registerMode, this also updates lastMode and creates the fragment right away when it
     * is not cached.
     */
    public void addMode(int mode) {
        lastMode = mode;

        modes.add(mode);
        if (!fragmentCache.containsKey(mode)) {
            ActionFragment fragment = createFragment(mode);
            fragmentCache.put(mode, fragment);
        }
    }



    /**
     * Modes 2 to 5 map to specific fragment classes; any other value, 1 or -1 included, gets a
     * ClassicalFragment.
     */
    public final ActionFragment createFragment(int mode) {
        switch (mode) {
            case 2:
                return new FragmentPhoenixOne();
            case 3:
                return new FragmentPhone();
            case 4:
                return new FragmentTelevision();
            case 5:
                return new LauncherFragment();
            default:
                return new ClassicalFragment();
        }
    }

    /**
     * Returns null for a mode never added or registered, which makes switchMode ignore it.
     * Otherwise the fragment is created and cached on first request, which covers modes that only
     * went through registerMode.
     */
    public ActionFragment getFragment(int mode) {
        if (!modes.contains(mode)) {
            return null;
        }
        if (!fragmentCache.containsKey(mode)) {
            ActionFragment fragment = createFragment(mode);
            fragmentCache.put(mode, fragment);
        }
        return fragmentCache.get(mode);
    }


    /**
     * The fragment's getMenuId serves as the tab's string resource; an unregistered mode yields 0.
     */
    public final int getTitleRes(int mode) {
        ActionFragment f = getFragment(mode);
        if (null == f) {
            return 0;
        }

        return f.getMenuId();
    }

    /**
     * Returns null when there are fewer than two modes, so no bar is built. Otherwise one tab per
     * mode is built, with a divider before every tab but the first, and visibility follows the
     * stored switch-view flag.
     */
    public View createTabView(final Context context) {
        if (modes == null || modes.size() <= 1) return null;

        // television mode shows no tab bar
        if (getLastMode() == 4) {
            return null;
        }

        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundResource(R.color.color_mode_bg);
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean first = true;
        for (final int mode : modes) {
            if (first) {
                first = false;
            } else {
                //添加分割线
                View divider2 = inflater.inflate(R.layout.yline_layout, tabContainer, false);
                // Tag -1 sets dividers apart from tabs, whose tags hold their mode.
                divider2.setTag(-1);
                tabContainer.addView(divider2);
            }
            View tab = inflater.inflate(R.layout.icon_text_layout, tabContainer, false);
            TextView textView = (TextView) tab.findViewById(R.id.text);
            textView.setText(context.getResources().getString(getTitleRes(mode)));
            // The mode stored here is read back by the click listener and by updateTabs.
            tab.setTag(mode);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the mode from the clicked view's tag; it equals the loop value the tab
                    // was built with.
                    int mode = (int) v.getTag();
                    switchMode(context, mode);
                    UsageStats.modeChange(mode);
                }
            });

            // Every tab's switch button opens DialogSwitchMode with the current mode, but only the
            // last tab's button is explicitly made visible below.
            View switchViewMode = tab.findViewById(R.id.switch_mode_button);
            switchViewMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogSwitchMode dialogSwitchMode = new DialogSwitchMode(context,tabContainer,getCurrentMode());
                    dialogSwitchMode.show();

                }
            });

            tabContainer.addView(tab);
        }

        // The last child is always a tab, because dividers are added only before tabs, and with
        // two or more modes at least one tab exists.
        View lastView = tabContainer.getChildAt(tabContainer.getChildCount() - 1);
        View lastSwitchViewMode = lastView.findViewById(R.id.switch_mode_button);
        lastSwitchViewMode.setVisibility(View.VISIBLE);
        // Highlights the tab for currentMode; while it is -1 no tab changes.
        updateTabs(context, currentMode);
        if (StorageConfig.isSwitchViewMode()) {
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }
        return tabContainer;

    }

    public final void subscribeToIndicator() {
        subscription = EventBus.getInstance()
                .observePrimary(ToggleTabsEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ToggleTabsEvent>() {
                    @Override
                    public void onNext(ToggleTabsEvent event) {
                        // Each event inverts the stored flag and then applies it to the bar, so
                        // two events restore the earlier visibility.
                        StorageConfig.setSwitchViewMode(!StorageConfig.isSwitchViewMode());
                        if (StorageConfig.isSwitchViewMode()) {
                            tabContainer.setVisibility(View.VISIBLE);
                        } else {
                            tabContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.error(TAG, "switch indicate view error", e);
                        StorageConfig.setSwitchViewMode(!StorageConfig.isSwitchViewMode());
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Does nothing for an unregistered mode, for the mode already shown, or when the context is
     * not a FragmentActivity.
     */
    public void switchMode(Context context, int mode) {

        ActionFragment newFragment = getFragment(mode);
        if (newFragment == null || currentMode == mode || !(context instanceof FragmentActivity)) {
            return;
        }

        // Keeps MainActivity's fileFragment pointing at the classic fragment each time that
        // fragment is switched to.
        if (newFragment instanceof ClassicalFragment && context instanceof MainActivity){
            ((MainActivity) context).fileFragment = (ClassicalFragment) newFragment;
        }

        FragmentActivity activity = (FragmentActivity) context;
        FragmentTransaction transaction =
                activity.getSupportFragmentManager().beginTransaction();

        FileNode curAction = null;
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            // The outgoing fragment's default action is passed to the new fragment's removeAction;
            // it is null on the first switch.
            curAction = currentFragment.createDefaultAction();
        }
        newFragment.removeAction(curAction);
        // The first display adds the fragment to R.id.root. Later displays only show the added
        // instance, and that commit is allowed even after state was saved.
        if (!newFragment.isAdded()) {
            transaction.add(R.id.root, newFragment).commit();
        } else {
            transaction.show(newFragment).commitAllowingStateLoss();
        }
        currentFragment = newFragment;
        currentMode = mode;


        updateTabs(context, mode);
        // The choice is saved under FRAGMENT_TYPE_KEY only when there are several modes to choose
        // from.
        if (modes.size() > 1) {
            PreferenceStore.putInt(context, "FRAGMENT_TYPE_KEY", mode);
        }

        // MainActivity's actions go to the new fragment when it implements ActionHandler.
        if (context instanceof MainActivity && newFragment instanceof ActionHandler) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.setActionHandler((ActionHandler)newFragment);
        }
    }

    /**
     * The tab whose tag equals mode gets white text and a visible icon; the other tabs get
     * assist-coloured text and a hidden icon. Does nothing before createTabView has built the bar.
     */
    public void updateTabs(Context context, int mode) {

        if (tabContainer == null) {
            return;
        }
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            View icon = child.findViewById(R.id.icon);
            TextView text = (TextView) child.findViewById(R.id.text);
            // A negative mode, or a child lacking the icon or text view, is skipped before its tag
            // is cast to int.
            if (mode < 0 || icon == null || text == null) {
                continue;
            }

            int cur = (int) child.getTag();

            if (mode == cur) {
                text.setTextColor(context.getResources().getColor(R.color.color_white_text));
                icon.setVisibility(View.VISIBLE);
            } else {
                text.setTextColor(context.getResources().getColor(R.color.color_text_assist));
                icon.setVisibility(View.GONE);
            }
        }
    }

    public void unsubscribe() {
        // Unsubscribes only while still active, so repeated calls do nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Adds the mode without touching lastMode or creating its fragment; getFragment creates it
     * later on demand.
     */
    public void registerMode(int mode) {
        modes.add(mode);
    }


    public int getCurrentMode() {
        return currentMode;
    }

    public int getLastMode() {
        return lastMode;
    }
}
