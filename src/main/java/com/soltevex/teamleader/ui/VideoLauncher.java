/*
 * Picks a player for a video URL: playVideo normalizes and classifies the URL through VideoUtils,
 * then hands the extracted id to playYoutube or playVimeo, or the original URL to
 * ExoVideoPlayerActivity. Each external route shows a dialog offering the app's store page when
 * that app can't take the video. The only state is the options object, whose YouTube key is read
 * on each call.
 */
package com.soltevex.teamleader.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.VideoUtils;
import com.vimeo.android.deeplink.VimeoDeeplink;

/**
 * Sends a video URL to YouTube, to Vimeo, or to the built-in player, depending on what the
 * normalized URL looks like.
 */
public class VideoLauncher {

    /**
     * The reference is stored, not copied, so a youtubeApiKey set after construction is used by
     * the next playVideo call.
     */
    private final VideoOptions options;

    public VideoLauncher(VideoOptions options) {
        this.options = options;
    }

    /**
     * Hands the Vimeo app a path built from the id, not the full URL.
     */
    private void playVimeo(final FragmentActivity activity, final String vimeoId) {
        // Both VimeoDeeplink checks must pass before the path is handed over. If either fails, a
        // dialog appears instead, and its positive button opens the app's store page.
        if (VimeoDeeplink.isVimeoAppInstalled(activity) && VimeoDeeplink.canHandleVideoDeeplink(activity)) {
            // For example, an id of "123" gives the path "/videos/123".
            String externalPath = "/videos/" + vimeoId;
            VimeoDeeplink.showVideoWithUri(activity, externalPath);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.vimeo_error_title)
                    .setMessage(R.string.vimeo_error_msg)
                    .setPositiveButton(R.string.vimeo_error_btn_market, (dialog, which) -> VimeoDeeplink.viewVimeoAppInAppStore(activity))
                    .setNegativeButton(R.string.vimeo_error_btn_later, (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    private void playYoutube(final FragmentActivity activity, final String videoId) {
        // If youtubeApiKey is empty, nothing happens at all. playVideo returns right after this call,
        // so such a link never reaches the built-in player.
        if (!TextUtils.isEmpty(options.youtubeApiKey)) {
            // Start time 0 and autoplay true; the final false asks for the full-screen player
            // rather than the lightbox.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, options.youtubeApiKey, videoId, 0, true, false);
            try {
                // Throws ActivityNotFoundException when no installed app handles the player
                // intent, which is when the store dialog below is shown.
                activity.startActivity(intent);
            } catch (ActivityNotFoundException error) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.youtube_error_title)
                        .setMessage(R.string.youtube_error_msg)
                        .setPositiveButton(R.string.youtube_error_btn_market, (dialog, which) -> {
                            String marketId = "com.google.android.youtube";
                            // Opens the YouTube app's listing through the market: scheme.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketId)));
                        })
                        .setNegativeButton(R.string.youtube_error_btn_later, (dialog, which) -> dialog.dismiss())
                        .show();
            }
        }
    }

    /**
     * A null or empty URL does nothing. Detection runs on the normalized URL, but the built-in
     * player gets the original string.
     */
    public void playVideo(FragmentActivity activity, String urlString) {
        if (!TextUtils.isEmpty(urlString)) {

            final String normalized = VideoUtils.normalizeVideoUrl(urlString);

            // YouTube is checked first, so a URL that both checks would accept is treated as
            // YouTube.
            if (VideoUtils.isYouTubeUrl(normalized)) {
                String id = VideoUtils.extractYouTubeId(normalized);
                // A YouTube or Vimeo URL whose id can't be extracted falls through to the built-in
                // player.
                if (!TextUtils.isEmpty(id)) {
                    playYoutube(activity, id);
                    return;
                }
            } else if (VideoUtils.isVimeoUrl(normalized)) {
                String id = VideoUtils.extractVimeoId(normalized);
                if (!TextUtils.isEmpty(id)) {
                    playVimeo(activity, id);
                    return;
                }
            }

            // anything else plays in the built-in player
            activity.startActivity(ExoVideoPlayerActivity.createIntent(activity, urlString));
        }
    }


    /**
     * Has only public fields and the default constructor: create it, then set youtubeApiKey; a
     * null or empty key makes YouTube links do nothing.
     */
    public static class VideoOptions {

        public String youtubeApiKey;
    }
}
