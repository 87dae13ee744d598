/*
 * Lets the user edit the nickname and avatar this device presents in file sharing, stored through
 * FsHelper. loadSettings fills the text field and preview from the stored values, and tapping a
 * grid cell changes only the preview. The positive button saves both and leaves through the host's
 * back handling. The chosen avatar index travels in the preview's view tag, which loadSettings
 * must have set before saveSettings reads it.
 */
package com.melsavio.phone.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.FileShareActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import app.ui.adapter.AvatarAdapter;
import app.tabs.ButterKnifeFragment;
import app.util.DeviceUtils;
import app.util.FsHelper;

public class FragmentFileShareSetting extends ButterKnifeFragment implements AdapterView.OnItemClickListener {

    @BindView(R.id.nickname_value)
    public EditText mNicknameValue;

    @BindView(R.id.avatar_val)
    public CircleImageView mAvatarVal;

    @BindView(R.id.cancel)
    public Button mCancel;

    @BindView(R.id.positive)
    public Button mPositive;

    @BindView(R.id.avatar_group)
    public GridView mAvatarGroup;

    @Override
    public int getLayoutId() {
        return R.layout.file_share_setting;
    }

    @Override
    public void setupViews() {
        loadSettings();
        mAvatarGroup.setAdapter(new AvatarAdapter(getContext()));
        mAvatarGroup.setOnItemClickListener(this);
    }

    public void saveSettings() {
        String nickname = mNicknameValue.getText().toString();
        // An empty nickname is rejected with a toast and the screen stays open; nothing is
        // written, not even the avatar.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(getContext(), R.string.error_nickname_cannot_empty, Toast.LENGTH_SHORT).show();
        } else {
            FsHelper.setNickname(getContext(), nickname);
            // Reads back the index that loadSettings or onItemClick last stored in the tag.
            FsHelper.setAvatarIndex(getContext(), (Integer) mAvatarVal.getTag());
            dismiss();
        }
    }

    public void loadSettings() {
        String nickname = FsHelper.getNickname(getContext());
        int avatarIndex = FsHelper.getAvatarIndex(getContext());

        mNicknameValue.setText(nickname);
        // The stored index picks the drawable directly. It is also kept in the tag so saveSettings
        // can write it back unchanged if no cell is tapped.
        mAvatarVal.setImageResource(AvatarAdapter.avatarResIds[avatarIndex]);
        mAvatarVal.setTag(avatarIndex);
    }

    /**
     * Leaves the screen the way the back key would; outside FileShareActivity it does nothing.
     */
    public void dismiss() {
        FragmentActivity activity = getActivity();
        if (activity instanceof FileShareActivity) {
            ((FileShareActivity) activity).handleBack();
        }
    }

    @OnClick(value = {R.id.cancel, R.id.positive})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.positive:
                saveSettings();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the screen again reloads stored values, so edits left unsaved when it was hidden
        // are discarded. Hiding it drops the keyboard from the nickname field.
        if (hidden) {
            DeviceUtils.hideKeyboard(mNicknameValue);
        } else {
            loadSettings();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions are ignored. Example: a tap at position 3 shows avatarResIds[3]
        // and stores 3 in the tag, and nothing is saved until positive is pressed.
        if (position >= 0 && position < AvatarAdapter.avatarResIds.length) {
            mAvatarVal.setImageResource(AvatarAdapter.avatarResIds[position]);
            mAvatarVal.setTag(position);
        }
    }
}
