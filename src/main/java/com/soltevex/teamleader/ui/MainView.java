/*
 * UI operations the app's manager and presenters call on the host activity: opening content and
 * video, moving between screens, and toggling the action bar and drawer.
 */
package com.soltevex.teamleader.ui;

import android.app.Activity;

public interface MainView {
  void playVideo(String url);
  void openUrlsContent(String title, String[] urls, String shareUrl);
  void goBack();
  void openHtmlContent(String title, String html);
  void showScreen(com.soltevex.teamleader.ui.Screen screen, boolean clearBackStack);
  void setActionBarVisible(boolean visible);
  Activity getHostActivity();
  void openExternalUrl(String url);
  void popAllScreens();
  void setDrawerLocked(boolean locked);
}
