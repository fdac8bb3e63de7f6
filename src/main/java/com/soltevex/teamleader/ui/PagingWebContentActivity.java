/*
 * Shows web content in pages. The two factory methods build intents carrying a title plus either
 * raw HTML or an array of URLs with a share URL. onCreate reads all four extras and hands them to
 * a PagingWebContentFragment, so the extras the chosen factory did not set arrive as null.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;

import com.soltevex.pocketteam.R;

public class PagingWebContentActivity extends BaseActivity {

  public static Intent createHtmlIntent(Context context, String title, String html) {
    Intent intent = new Intent(context, PagingWebContentActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("html_content", html);
    return intent;
  }

  public static Intent createUrlsIntent(Context context, String title, String[] urls, String shareUrl) {
    Intent intent = new Intent(context, PagingWebContentActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("urls", urls);
    intent.putExtra("share_url", shareUrl);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String title = getIntent().getStringExtra("title");
    String[] urls = getIntent().getStringArrayExtra("urls");
    String shareUrl = getIntent().getStringExtra("share_url");
    String htmlContent = getIntent().getStringExtra("html_content");

    // After recreation the fragment manager restores the existing fragment, so a new one is added
    // only on first creation.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.container, PagingWebContentFragment.newInstance(title, urls, shareUrl, htmlContent))
          .commit();
    }

    // A null or empty title leaves the screen title unchanged.
    if (!TextUtils.isEmpty(title)) {
      setScreenTitle(title);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Shows the up arrow in the action bar.
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }
}
