package com.soltevex.teamleader.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import c.a.a.b.f0;
import c.a.a.b.j;
import c.a.a.b.l0.c_2;
import c.a.a.b.o0.f;
import c.a.a.b.q0.a;
import c.a.a.b.r0.k;
import c.a.a.b.r0.m;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.soltevex.pocketteam.R;

/**
 * Plays one media URL taken from the launching intent's data.
 */
public class ExoVideoPlayerActivity extends AppCompatActivity {

  private f0 player;

  /**
   * The URL travels as the intent data, which onCreate reads back. A null url leaves the data
   * unset.
   */
  public static Intent createIntent(Context context, String url) {
    Intent intent = new Intent(context, ExoVideoPlayerActivity.class);
    if (url != null) {
      intent.setData(Uri.parse(url));
    }
    return intent;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exo_video_player);

    m dataSourceFactory = new m(this, "usta-netgen-android");
    f mediaSource = new f(getIntent().getData(),
        dataSourceFactory,
        new c_2(),
        null,
        null);

    k bandwidthMeter = new k();
    a.a_2 trackSelectionFactory = new a.a_2(bandwidthMeter);
    // The player is kept in a field because onDestroy calls it again after setup.
    player = j.a(this, new c.a.a.b.q0.c_2(trackSelectionFactory));

    SimpleExoPlayerView videoView = findViewById(R.id.video_view);
    videoView.setPlayer(player);

    player.d0(mediaSource);
    player.d(true);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    player.a();
  }
}
