/*
 * A toolbar view for one cloud account. It inflates cloud_operation_bar into itself, shows the
 * account's avatar, name and used/total storage, and forwards taps to a CloudOperationBarListener
 * or opens a CloudMenuPopup. bindCloudNode is the main entry: it records the node's qid, starts an
 * asynchronous user fetch with this view as callback, and fills the widgets at once from
 * CloudCache.users or, failing that, from JSON saved in preferences. onResponse only writes the
 * fetched user into CloudCache.users and does not update the widgets, so fresh data shows on a
 * later bind.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.cloud.cloud360.ApiClient;
import com.melsavio.filemanager.cloud.cloud360.model.ResponseType;
import com.melsavio.filemanager.cloud.cloud360.model.User;
import com.melsavio.filemanager.core.ClipboardUtils;
import com.melsavio.filemanager.core.Cloud360FileNode;
import com.melsavio.filemanager.core.CloudCache;
import app.desktop2.FileNode;
import com.melsavio.filemanager.image.AvatarLoader;
import com.melsavio.filemanager.popup.CloudMenuPopup;
import com.melsavio.filemanager.util.FileSizeUtils;
import app.util.PrefsUtils;
import com.google.gson.Gson;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements Callback so that loadUserInfo can pass itself in; this same instance then receives
 * onResponse and onFailure.
 */
public class CloudOperationBar extends RelativeLayout implements View.OnClickListener, Callback<ResponseType<User>> {

    private ImageView headerImage;
    private TextView idText;
    private TextView sizeText;
    private ImageButton menuButton;
    private ImageButton uploadButton;
    private ImageButton uploadTextButton;
    private ImageButton downloadTextButton;
    private ImageButton transferListTextButton;
    private ImageButton downloadButton;
    private ImageButton transferListButton;
    private RelativeLayout layoutRoot;
    /**
     * Context from the constructor, used for inflation, the avatar loader, the popup and the
     * clipboard.
     */
    private Context context;
    /**
     * Account id set by bindCloudNode or setQid and read by copyQid.
     */
    private String qid;
    private List<FileNode> selectedList;
    private FileNode uploadNode;
    private CloudOperationBarListener cloudOperationBarListener;
    private CloudMenuPopup.ExitCloudListener exitCloudListener;
    public static String uploadFileNameKey = "upload_file_name";

    public CloudOperationBar(Context context) {
        this(context, null);
    }

    public CloudOperationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. Views must be inflated before listeners are attached, because
     * initListeners dereferences the fields that initViews assigns.
     */
    public CloudOperationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initListeners();
    }

    public FileNode getUploadNode() {
        return uploadNode;
    }

    public void setUploadNode(FileNode uploadNode) {
        this.uploadNode = uploadNode;
    }

    public List<FileNode> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(List<FileNode> selectedList) {
        this.selectedList = selectedList;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setCloudOperationBarListener(CloudOperationBarListener cloudOperationBarListener) {
        this.cloudOperationBarListener = cloudOperationBarListener;
    }

    public void setExitCloudListener(CloudMenuPopup.ExitCloudListener exitCloudListener) {
        this.exitCloudListener = exitCloudListener;
    }

    /**
     * Passes this view as the callback, so the reply is handled by onResponse or onFailure. Any
     * exception thrown while getting the client or starting the call is swallowed, leaving the
     * cache untouched.
     */
    public void loadUserInfo(String qid) {
        try {
            ApiClient.getInstance(qid).getUserDetailAsync(true, "72_72", this);
        } catch (Exception e) {
        }
    }


    private void initViews()

    {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added to this bar and the call returns this bar,
        // which is why the result can be cast to RelativeLayout.
        layoutRoot = (RelativeLayout) mInflater.inflate(R.layout.cloud_operation_bar, this,
                true);

        headerImage = (ImageView) layoutRoot.findViewById(R.id.cloud_header);
        idText = (TextView) layoutRoot.findViewById(R.id.cloud_id);
        sizeText = (TextView) layoutRoot.findViewById(R.id.cloud_size);
        menuButton = (ImageButton) layoutRoot.findViewById(R.id.cloud_menu);
        uploadTextButton = (ImageButton) layoutRoot.findViewById(R.id.cloud_upload_text);
        downloadTextButton = (ImageButton) layoutRoot.findViewById(R.id.cloud_download_text);
        transferListTextButton = (ImageButton) layoutRoot.findViewById(R.id.cloud_transfer_list_text);
        uploadButton = (ImageButton) layoutRoot.findViewById(R.id.cloud_upload);
        downloadButton = (ImageButton) layoutRoot.findViewById(R.id.cloud_download);
        transferListButton = (ImageButton) layoutRoot.findViewById(R.id.cloud_transfer_list);
    }

    private void initListeners() {

        // The text and icon variants of download and transfer list both report here, and onClick
        // maps each pair to the same action.
        idText.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        downloadTextButton.setOnClickListener(this);
        transferListTextButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        transferListButton.setOnClickListener(this);
    }

    public void setCloudId(String cloudId) {
        idText.setText(cloudId);
    }

    /**
     * Shows usage as two formatted sizes joined by a slash, used size first; the Long values go to
     * FileSizeUtils unchanged.
     */
    public void updateSizeText(Long used_size, Long total_size) {
        sizeText.setText(FileSizeUtils.formatSize(used_size) + "/" + FileSizeUtils.formatSize(total_size));
    }

    /**
     * Sets the view's tag to the URL before loading. The fallback bitmap is decoded from
     * cloud_header on every call.
     */
    public void setHeadImage(String url) {
        headerImage.setTag(url);
        AvatarLoader.getInstance(context).load(context, url, headerImage, BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_header));
    }

    public void setSizeTextVisible(boolean isVisible) {
        if (isVisible) {
            sizeText.setVisibility(VISIBLE);
        } else {
            sizeText.setVisibility(GONE);
        }
    }

    /**
     * The argument is the tablet flag from bindCloudNode. false shows only the download text
     * button among the four upload and download buttons, and true shows only the download icon.
     * The transfer list buttons are left as they are.
     */
    public void setImageButtonStyle(boolean isVisible) {
        if (!isVisible) {
            uploadTextButton.setVisibility(GONE);
            downloadTextButton.setVisibility(VISIBLE);

            downloadButton.setVisibility(GONE);
            uploadButton.setVisibility(GONE);
        } else {

            downloadButton.setVisibility(VISIBLE);
            uploadButton.setVisibility(GONE);
            uploadTextButton.setVisibility(GONE);
            downloadTextButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tap on the id or the menu creates a new CloudMenuPopup anchored at the tapped view.
        // The exit listener is passed on as stored, even if it was never set.
        switch (view.getId()) {
            case R.id.cloud_id:
            case R.id.cloud_menu:

                CloudMenuPopup cloudMenuDialog = new CloudMenuPopup(context);
                cloudMenuDialog.setExitCloudListener(exitCloudListener);
                cloudMenuDialog.show(view);
                break;
            case R.id.cloud_upload_text:
            // cloudOperationBarListener is called without a null check, so it must be set before
            // any upload, download or transfer button is tapped.
            case R.id.cloud_upload:
                cloudOperationBarListener.onUploadClick();
                break;
            case R.id.cloud_download_text:
            case R.id.cloud_download:
                cloudOperationBarListener.onDownloadClick();
                break;
            case R.id.cloud_transfer_list_text:
            case R.id.cloud_transfer_list:
                cloudOperationBarListener.onTransferListClick();
                break;
        }
    }

    /**
     * Does nothing while qid is null or empty.
     */
    public void copyQid() {
        if (!TextUtils.isEmpty(qid)) {
            ClipboardUtils.copyText(qid, context);
        }
    }

    public interface CloudOperationBarListener {
        void onUploadClick();

        void onDownloadClick();

        void onTransferListClick();
    }

    public void bindCloudNode(FileNode cloudNode, Context context, boolean isTablet) {
        // The node must be a Cloud360FileNode, or this cast throws ClassCastException.
        String qid = ((Cloud360FileNode) cloudNode).getQid();
        setQid(qid);
        loadUserInfo(qid);
        // The fetch started just above is asynchronous, so this reads whatever was cached earlier,
        // not that fetch's result.
        User user = CloudCache.users.get(qid);
        if (user == null) {
            // Fall back to the user info saved in preferences
            String userJson = PrefsUtils.getString(context, "userinfo_" + qid);
            user = new Gson().fromJson(userJson, User.class);
        }
        setHeadImage(user.image_url);

        // The displayed name is nickName when it is non-empty, otherwise userName, which may
        // itself be empty.
        if (TextUtils.isEmpty(user.nickName)) {
            setCloudId(user.userName);
        } else {
            setCloudId(user.nickName);
        }
        // On tablets the size text is hidden instead of filled.
        if (isTablet) {
            setSizeTextVisible(false);
        } else {
            updateSizeText(user.used_size, user.total_size);
        }

        setImageButtonStyle(isTablet);
    }

    @Override
    public void onResponse(Response<ResponseType<User>> response, Retrofit retrofit) {
        if (response != null) {
            ResponseType<User> r = response.body();
            // Caches only a reply with errno 0 and a non-null payload, keyed by the returned
            // user's qid, replacing any earlier entry for that qid.
            if (r != null && r.errno == 0 && r.data != null) {
                User user = r.data;
                CloudCache.users.put(user.qid, user);
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {

    }


}
