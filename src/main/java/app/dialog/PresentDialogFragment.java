/*
 * A dialog fragment that plays a looping video with a text line, a skip link and a button that
 * opens a store page. newInstance stores the text, video URL and type as arguments. onCreateView
 * drops the title and makes the fragment non-cancelable, and onViewCreated binds the views and
 * loads the video from those arguments. Once prepared, the player starts, loops and reports
 * buffering through onInfo, which sets a flag that blocks tap-to-pause. Playback pauses in onPause
 * and restarts in onResume.
 */
package app.dialog;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.melsavio.filemanager.R;

import app.util.UsageStats;

import java.util.concurrent.atomic.AtomicBoolean;

public class PresentDialogFragment extends DialogFragment implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

    private static final String PRESENT_CONTENT_STRING = "present_content";
    private static final String PRESENT_VIDEO_URL_STRING = "present_video_url";
    private static final String PRESENT_TYPE_STRING = "present_type";

    public ImageView pauseButton;
    public VideoView videoView;
    public TextView contentText;
    public TextView likeText;
    public Button knowMoreButton;
    public TextView skipText;
    public ProgressBar loadingBar;
    public FrameLayout playerContainer;
    public View rootView;
    /**
     * True while the player reports buffering. It is checked before a tap toggles playback.
     */
    public AtomicBoolean buffering = new AtomicBoolean(false);
    /**
     * Read from the arguments and used as the prefix of the usage events logged by the know-more
     * button.
     */
    public String presentType;

    /**
     * Values go into the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static PresentDialogFragment newInstance(String content, String videoUrl, String presentType) {
        Bundle bundle = new Bundle();
        PresentDialogFragment fragment = new PresentDialogFragment();
        bundle.putString(PRESENT_CONTENT_STRING, content);
        bundle.putString(PRESENT_VIDEO_URL_STRING, videoUrl);
        bundle.putString(PRESENT_TYPE_STRING, presentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void bindViews(View rootView) {
        videoView = (VideoView) rootView.findViewById(R.id.player_view);
        contentText = (TextView) rootView.findViewById(R.id.present_text_info);
        likeText = (TextView) rootView.findViewById(R.id.like_this_video);
        knowMoreButton = (Button) rootView.findViewById(R.id.present_know_more);
        skipText = (TextView) rootView.findViewById(R.id.present_skip);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_present_video_bar);
        pauseButton = (ImageView) rootView.findViewById(R.id.pause_button);
        playerContainer = (FrameLayout) rootView.findViewById(R.id.player_container);
        playerContainer.setOnClickListener(this);
        knowMoreButton.setOnClickListener(this);
        skipText.setOnClickListener(this);

        // Without arguments no text or video is set, and the prepared listener that starts
        // playback is never registered.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String content = bundle.getString(PRESENT_CONTENT_STRING);
            String videoUrl = bundle.getString(PRESENT_VIDEO_URL_STRING);
            presentType = bundle.getString(PRESENT_TYPE_STRING);
            contentText.setText(content);
            videoView.setVideoPath(videoUrl);
            videoView.setOnPreparedListener(this);

        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.present_layout_backaground);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.present_skip) {
            // Skip logs a usage event and closes the fragment. It is one of only two exits, since
            // back and outside touches are disabled.
            UsageStats.octopusSkip();
            dismiss();
        } else if (v.getId() == R.id.present_know_more) {
            // Tries a market: link first. If no app handles it, the same details page opens as a
            // web URL, and the logged event's suffix tells the two apart.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.gameassistant" +
                        "&referrer=utm_source%3DExampleFileManager")));
                UsageStats.octopusEvent(presentType + "_market", null);
            } catch (ActivityNotFoundException exception) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/" +
                        "store/apps/details?id=com.example.gameassistant&" + "referrer=utm_source%3DExampleFileManager")));
                UsageStats.octopusEvent(presentType + "_market_browser", null);
            }
            dismiss();
        } else if (v.getId() == R.id.player_container) {
            // Taps are ignored while buffering. Otherwise they toggle play and pause, and the
            // pause icon shows only while paused.
            if (!buffering.get()) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    pauseButton.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    pauseButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view exists.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.present_octopus_dialog_layout, container, false);
        setCancelable(false);
        return rootView;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int bufferingProgress) {
        // Buffering start shows the loading bar and sets the flag, and buffering end clears both.
        // Other codes change nothing.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                loadingBar.setVisibility(View.VISIBLE);
                buffering.set(true);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                loadingBar.setVisibility(View.GONE);
                buffering.set(false);
        }
        // Returning false reports the info as not handled.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Completion and info listeners are attached only after preparation. Looping makes the
        // clip repeat instead of stopping.
        mediaPlayer.start();
        loadingBar.setVisibility(View.GONE);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnInfoListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        loadingBar.setVisibility(View.VISIBLE);
    }
}
