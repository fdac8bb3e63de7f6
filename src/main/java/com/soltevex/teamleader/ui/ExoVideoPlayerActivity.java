/*
 * Plays one media URL. createIntent stores the URL as the intent data, and onCreate builds an
 * extractor-based media source from it. It then creates a player with an adaptive track selector,
 * attaches the player to the layout's player view and starts playback as soon as preparation
 * completes. onDestroy releases the player.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.soltevex.pocketteam.R;

public class ExoVideoPlayerActivity extends AppCompatActivity {

  private SimpleExoPlayer player;

  public static Intent createIntent(Context context, String url) {
    Intent intent = new Intent(context, ExoVideoPlayerActivity.class);
    // A null URL leaves the intent without data.
    if (url != null) {
      intent.setData(Uri.parse(url));
    }
    return intent;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exo_video_player);

    // The second argument is the user-agent string sent with network requests for the media.
    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "usta-netgen-android");
    // The two nulls are the event handler and listener, so no media source events are delivered to
    // this activity.
    ExtractorMediaSource mediaSource = new ExtractorMediaSource(getIntent().getData(),
        dataSourceFactory,
        new DefaultExtractorsFactory(),
        null,
        null);

    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    // The bandwidth meter feeds the adaptive selector's choice of track quality.
    AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
    player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(trackSelectionFactory));

    SimpleExoPlayerView videoView = findViewById(R.id.video_view);
    videoView.setPlayer(player);

    player.prepare(mediaSource);
    player.setPlayWhenReady(true);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Frees the decoders and network resources held by the player, which onCreate always creates.
    player.release();
  }
}
