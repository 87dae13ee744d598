/*
 * Drives the file browser's title bar: a home header or a content header showing the current
 * directory's title, layout-mode radio buttons, a popup menu button, back buttons, and status
 * icons that open system settings screens when clicked. The host context supplies the navigator in
 * onAttach. onCreate registers a ReceiverConnectionChange whose broadcasts call back into the
 * update methods here, and onCreateView inflates, wires and initialises the views. Methods that
 * touch views or shortcutMenu, such as updateHeader, setNode and setSoundMuted, depend on
 * onCreateView having run. The receiver and the input-device listener are released in onDestroy.
 */
package com.melsavio.phoenix_one.fragment;

import app.home.FragmentPhoenixOne;
import app.home.list.NetworkHomeItem;
import app.browse.GarraDexFinder;
import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.filelist.NodeManager;
import app.menu.item.ItemClickListener;
import app.navigation.HomeEntryProvider;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.ui2.FileTypeResolver;
import app.ui2.HoverHelper;
import app.ui2.InputDeviceMonitor;
import ui.SettingsState;
import app.util.FileUtils;
import app.util.PopupMenuHelper;
import app.util.PreferenceStore;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.phoenix_one.receivers.ReceiverConnectionChange;
import com.melsavio.phoenix_one.widget.Clock;
import com.melsavio.phoenix_one.widget.StatusExpandLayout;

import focus.FocusCallback;
import focus.FocusHelper;

import scroll.PositionListener;

import app.toolbar.FileMenuProvider;

public class TitleFragment extends Fragment implements View.OnFocusChangeListener,
        View.OnClickListener, InputDeviceMonitor.DeviceStatusListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = TitleFragment.class.getName();
    /**
     * Set in onAttach only when the host implements ControllerProvider, and stays null otherwise.
     * updateHeader, the home and menu clicks, and the FileMenuProvider built in onCreateView all
     * use it.
     */
    public NodeManager navigator;
    public View rootView;

    public LinearLayout backArea;

    public ImageView backIcon;

    public TextView titleText;

    public StatusExpandLayout statusArea;

    public Clock clockView;
    public TextView clockHourText;

    public ImageView mirrorCastStatus;
    public ImageView peripheralsStatus;
    public ImageView ethernetStatus;
    public ImageView wifiStatus;
    public ImageView voiceStatus;

    public ImageView backwardIcon;
    public TextView currentDirTitle;
    public RadioGroup layoutRadioGroup;
    public RadioButton iconTypeButton;
    public RadioButton listTypeButton;
    public RadioButton detailListTypeButton;
    public ImageView menuIcon;
    public ImageButton backToHomeButton;

    public ReceiverConnectionChange connectionReceiver;
    public FileMenuProvider shortcutMenu;


    /**
     * Needs shortcutMenu, which onCreateView creates, so call this after view creation. A non-null
     * node becomes both the menu callback and selectedNode. A null node clears currentNode but
     * leaves selectedNode and the menu callback on the previous node.
     */
    public void setNode(FragmentPhoenixOne fileNode) {
        currentNode = fileNode;
        if (currentNode != null) {
            shortcutMenu.setCallback(currentNode);
            selectedNode = currentNode;
        }
    }

    /**
     * Chooses between the home header and the content header from the navigator's selected item.
     * For content, the title is the activity intent's dir_display_name_in_second_page extra when
     * non-empty, otherwise the node's getName2, or empty for a null node. An SMB server root may
     * replace that title with a host name. It then sets the layout radio group's visibility and
     * its checked button.
     */
    public void updateHeader() {
        FileNode node = navigator.getSelectedItem();
        if (node instanceof HomeEntryProvider) {
            rootView.findViewById(R.id.phoenix_one_header_at_content).setVisibility(View.GONE);
            rootView.findViewById(R.id.phoenix_one_header_at_home).setVisibility(View.VISIBLE);
            // Returning here leaves the layout radio group and its checked button as they were.
            return;
        }

        String selfTitle = getActivity().getIntent().getStringExtra("dir_display_name_in_second_page");
        if (TextUtils.isEmpty(selfTitle)) {
            selfTitle = (node == null ? "" : node.getName2());
        }
        rootView.findViewById(R.id.phoenix_one_header_at_content).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.phoenix_one_header_at_home).setVisibility(View.GONE);

        if (node == null || !(node instanceof SmbNode)) {
            currentDirTitle.setText(selfTitle);
        } else {

            // A null URI becomes empty, so the suffix test below fails and the plain title is
            // used.
            String uri = node.getUri() == null ? "" : node.getUri();
            uri = FileUtils.trimSlashes(uri);

            SmbNode smbNode = (SmbNode) node;
            String serverName = smbNode.getServerName();
            // Only a node whose trimmed URI ends with its server name takes the host-name branch,
            // e.g. a server named NAS with a URI ending in NAS. Every path inside this branch
            // shows selfTitle.
            if (uri == null || serverName == null || !uri.endsWith(serverName)) {
                if (getActivity() instanceof MainActivity) {
                    if (((MainActivity) getActivity()).getInitialUri() == null) {
                        currentDirTitle.setText(selfTitle);
                    } else if (((MainActivity) getActivity()).getInitialUri().equals(navigator.getSelectedItem().getUri())) {
                        currentDirTitle.setText(selfTitle);
                    } else {
                        currentDirTitle.setText(selfTitle);
                    }
                } else {
                    currentDirTitle.setText(selfTitle);
                }
            } else {
                // Show the resolved host name of the SMB server root
                String hostName = GarraDexFinder.getInstance().getHostName(smbNode.getServerName());
                // Falls back to selfTitle when GarraDexFinder has no host name for the server.
                currentDirTitle.setText(hostName != null ? hostName : selfTitle);
            }
        }
        // Hidden for depth-1 category indexes and the network home item. updateLayoutRadio still
        // runs, so the checked button matches the node even while the group is hidden.
        if ((node instanceof CategoryIndexItem && node.getDepth() == 1) || (node instanceof NetworkHomeItem)) {
            layoutRadioGroup.setVisibility(View.GONE);
        } else {
            layoutRadioGroup.setVisibility(View.VISIBLE);
        }
        updateLayoutRadio(node);
    }

    /**
     * Checks the button matching FileTypeResolver's mode for the node; any other code leaves the
     * current check alone. A change of checked button goes through the RadioGroup to
     * onCheckedChanged, so radioListener also hears these programmatic changes.
     */
    public void updateLayoutRadio(FileNode host) {
        Context context = getActivity();
        int fileType = FileTypeResolver.getFileType(context, host);
        // 1000: icon, 1001: list, 1002: detail list
        switch (fileType) {
            case 1000:
                iconTypeButton.setChecked(true);
                break;
            case 1001:
                listTypeButton.setChecked(true);
                break;
            case 1002:
                detailListTypeButton.setChecked(true);
                break;
        }
    }

    /**
     * Passed to PopupMenuHelper when the menu button is clicked; null until setMenuListener is
     * called.
     */
    public ItemClickListener menuHelper;
    /**
     * Receives the checked button's view id, not an index, from onCheckedChanged; may be null.
     */
    public PositionListener radioListener;
    public ActionHandler selectedNode;
    public FragmentPhoenixOne currentNode;

    /**
     * Swaps the network icons. With true, the ethernet icon shows activated and Wi-Fi hides; with
     * false, ethernet hides and Wi-Fi shows. The cast icon is hidden either way. Only
     * ethernetStatus is null-checked, so before onCreateView this does nothing.
     */
    public void updateTopIconStates(boolean ethernetStatusIcon) {
        if (ethernetStatus != null) {

            ethernetStatus.setActivated(ethernetStatusIcon);
            if (ethernetStatusIcon) {
                wifiStatus.setVisibility(View.GONE);
            } else {
                wifiStatus.setVisibility(View.VISIBLE);
            }
            ethernetStatus.setVisibility(ethernetStatusIcon ? View.VISIBLE : View.GONE);
            ethernetStatus.setActivated(ethernetStatusIcon);

            mirrorCastStatus.setVisibility(View.GONE);
            mirrorCastStatus.setActivated(ethernetStatusIcon);

        }
    }

    /**
     * Any music-stream level above zero, e.g. 3, activates the icon, and 0 deactivates it. Needs
     * the fragment attached and its views created.
     */
    public void updateVolumeState() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //true: voice open; false: voice close
        voiceStatus.setActivated(vol != 0);

    }

    /**
     * Always shows the Wi-Fi icon. ReceiverConnectionChange calls this before updateTopIconStates,
     * which hides the icon again when ethernet is up, so that call order lets ethernet take
     * precedence.
     */
    public void updateWifiState(boolean wifiStatusOpen) {
        Log.d("applog", "TitleFragment : switchWifiState: " + wifiStatusOpen);
        if (wifiStatus != null) {
            wifiStatus.setVisibility(View.VISIBLE);
            wifiStatus.setActivated(wifiStatusOpen);
        }
    }

    /**
     * Lifecycle order runs this before onCreateView, which hands the navigator to
     * FileMenuProvider.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ControllerProvider) {
            navigator = ((ControllerProvider) context).getSelector();
        }
    }

    /**
     * Forwards the newly checked button's view id as the position value.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (radioListener != null) {
            radioListener.onPositionChanged(checkedId);
        }
    }

    /**
     * Status icons launch system settings screens. Both back views send KEYCODE_BACK to
     * MainActivity, and only when the host is one. The home button asks the navigator to go local,
     * and the menu button opens a popup below itself.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dock_status_area_clock: {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                startActivity(intent);
            }
            break;
            case R.id.mirror_cast_status: {
                Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
                startActivity(intent);
            }
            break;
            case R.id.peripherals_status: {
                Intent intent = new Intent("android.settings.PERIPHERAL_SETTINGS");
                startActivity(intent);
            }
            break;
            case R.id.ethernet_status:
                Intent intent = new Intent("android.settings.ETHERNET_SETTINGS");
                startActivity(intent);
                break;
            case R.id.wifi_status:
                Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intentWifi);
                break;
            case R.id.voice_status:
                Intent intentVoice = new Intent(Settings.ACTION_SOUND_SETTINGS);
                // Only the sound settings intent adds FLAG_ACTIVITY_NEW_TASK.
                intentVoice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentVoice);
                break;
            case R.id.phoenix_one_back_to_home:
                navigator.navigateToLocal(true);
                break;
            case R.id.fragment_back_icon:
            case R.id.phoenix_one_content_backward:
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).handleKeyCode(KeyEvent.KEYCODE_BACK);
                }
                break;
            case R.id.phoenix_one_content_menu:
                navigator.recordRecentFolder();
                int menuPositionX, menuPositionY;
                final int[] loc = new int[2];
                final int viewHeight = view.getMeasuredHeight();
                menuPositionX = 0;
                menuPositionY = viewHeight + 0;
                // Anchors the popup at the view's bottom-left corner on screen, e.g. a view at
                // (40, 10) with height 48 gives (40, 58).
                view.getLocationOnScreen(loc);
                menuPositionX += loc[0];
                menuPositionY += loc[1];
                PopupMenuHelper.showPopupMenu(getContext(), view, menuPositionX, menuPositionY, menuHelper, shortcutMenu);
                break;
            // Checking a button through its group triggers onCheckedChanged, which notifies
            // radioListener.
            case R.id.phoenix_one_content_layout_type_list:
            case R.id.phoenix_one_content_layout_type_detail_list:
            case R.id.phoenix_one_content_layout_type_icon:
                ((RadioButton) view).setChecked(true);
                break;
        }
    }

    /**
     * Registers the connection receiver through the host activity; onDestroy unregisters it. The
     * sticky intent returned by register is not used.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionReceiver = new ReceiverConnectionChange(this);
        connectionReceiver.register();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        // With attachToRoot false, inflate returns the inflated layout root, so rootView lookups
        // search the fragment's own layout.
        rootView = inflater.inflate(R.layout.fragment_title, container, false);

        backArea = (LinearLayout) rootView.findViewById(R.id.fragment_back_area);
        backIcon = (ImageView) rootView.findViewById(R.id.fragment_back_icon);
        titleText = (TextView) rootView.findViewById(R.id.fragment_title_if_need);
        statusArea = (StatusExpandLayout) rootView.findViewById(R.id.status_area);
        clockView = (Clock) rootView.findViewById(R.id.dock_status_area_clock);
        clockHourText = (TextView) rootView.findViewById(R.id.dock_status_clock_hour_text);
        mirrorCastStatus = (ImageView) rootView.findViewById(R.id.mirror_cast_status);
        peripheralsStatus = (ImageView) rootView.findViewById(R.id.peripherals_status);
        ethernetStatus = (ImageView) rootView.findViewById(R.id.ethernet_status);
        wifiStatus = (ImageView) rootView.findViewById(R.id.wifi_status);
        voiceStatus = (ImageView) rootView.findViewById(R.id.voice_status);

        backwardIcon = (ImageView) rootView.findViewById(R.id.phoenix_one_content_backward);
        currentDirTitle = (TextView) rootView.findViewById(R.id.phoenix_one_content_current_dir_title);
        layoutRadioGroup = (RadioGroup) rootView.findViewById(R.id.phoenix_one_layout_radio_area);
        iconTypeButton = (RadioButton) rootView.findViewById(R.id.phoenix_one_content_layout_type_icon);
        listTypeButton = (RadioButton) rootView.findViewById(R.id.phoenix_one_content_layout_type_list);
        detailListTypeButton = (RadioButton) rootView.findViewById(R.id.phoenix_one_content_layout_type_detail_list);
        menuIcon = (ImageView) rootView.findViewById(R.id.phoenix_one_content_menu);
        backToHomeButton = (ImageButton) rootView.findViewById(R.id.phoenix_one_back_to_home);


        clockView.setOnClickListener(this);
        mirrorCastStatus.setOnClickListener(this);
        peripheralsStatus.setOnClickListener(this);
        ethernetStatus.setOnClickListener(this);
        wifiStatus.setOnClickListener(this);
        voiceStatus.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        backToHomeButton.setOnClickListener(this);
        HoverHelper.bindHover(clockView);
        HoverHelper.bindHover(peripheralsStatus);
        HoverHelper.bindHover(ethernetStatus);
        HoverHelper.bindHover(wifiStatus);
        HoverHelper.bindHover(voiceStatus);
        HoverHelper.bindHover(menuIcon);
        HoverHelper.bindHover(backToHomeButton);
        HoverHelper.bindHover(iconTypeButton);
        HoverHelper.bindHover(listTypeButton);
        HoverHelper.bindHover(detailListTypeButton);
        HoverHelper.bindHover(backIcon);
        HoverHelper.bindHover(backwardIcon);


        wifiStatus.setOnFocusChangeListener(this);
        voiceStatus.setOnFocusChangeListener(this);
        clockView.setOnFocusChangeListener(this);
        mirrorCastStatus.setOnFocusChangeListener(this);
        peripheralsStatus.setOnFocusChangeListener(this);
        ethernetStatus.setOnFocusChangeListener(this);
        // Layout selection changes reach radioListener through this group listener rather than
        // through button clicks.
        layoutRadioGroup.setOnCheckedChangeListener(this);

        // A color state list lets the clock text color follow the view's focus and selection
        // states.
        clockView.setTextColor(getResources().getColorStateList(R.color.time_title_text_selector));

        backIcon.setOnClickListener(this);
        // Both back views get a non-rounded focus outline drawn with the focus_user_head drawable.
        FocusHelper.bindFocus(backIcon, new FocusCallback.Builder().setRounded(false).setFocusDrawable(getContext().getResources().getDrawable(R.drawable.focus_user_head), true).build());
        backwardIcon.setOnClickListener(this);
        FocusHelper.bindFocus(backwardIcon, new FocusCallback.Builder().setRounded(false).setFocusDrawable(getContext().getResources().getDrawable(R.drawable.focus_user_head), true).build());

        // Registers for input-device changes, then calls onDevicesChanged once so the peripherals
        // icon matches the devices already present.
        InputDeviceMonitor.getInstance().addListener(this);
        onDevicesChanged();

        // Built with the navigator from onAttach; setNode later gives it its callback.
        shortcutMenu = new FileMenuProvider(navigator, getContext());
        // Initial network icons come from SettingsState, and the mute icon from the flag that
        // ReceiverConnectionChange persists, so the bar is correct before any broadcast arrives.
        updateTopIconStates(SettingsState.query(getActivity(), 9));
        setSoundMuted(PreferenceStore.getBooleanDefault(getActivity(), "key_sound_muted_status"));
        return rootView;
    }

    /**
     * Releases both registrations made in onCreate and onCreateView. The receiver's unregister
     * needs getActivity, which still returns the host at this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectionReceiver != null) {
            connectionReceiver.unregister();
        }
        InputDeviceMonitor.getInstance().removeListener(this);
    }

    /**
     * Shows the peripherals icon, activated, while the monitor reports at least one device, and
     * hides it at zero.
     */
    @Override
    public void onDevicesChanged() {
        if (InputDeviceMonitor.getInstance().getDeviceCount() > 0) {
            peripheralsStatus.setVisibility(View.VISIBLE);
            peripheralsStatus.setActivated(true);
        } else {
            peripheralsStatus.setVisibility(View.GONE);
        }
    }


    public void setMenuListener(ItemClickListener helper) {
        this.menuHelper = helper;
    }

    public void setRadioListener(PositionListener listener) {
        this.radioListener = listener;
    }

    /**
     * An activated voice icon means sound is on, so muted=true deactivates it.
     */
    public void setSoundMuted(boolean muted) {
        voiceStatus.setActivated(!muted);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        view.getId();
    }

}
