/*
 * Drives the login screen. authenticate() hides the host's action bar, locks the drawer closed,
 * shows the form and registers for the authenticate broadcast. login() checks that both fields are
 * filled, swaps the form for a progress indicator and sends a login message to the games service.
 * The reply arrives through the receiver: success is handed to the manager, while failure restores
 * the form and shows the server's message or a generic error. detach() gives the chrome back and
 * unregisters.
 */
package com.soltevex.teamleader.ui;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.service.CommandResult;
import com.soltevex.teamleader.service.LoginRequest;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;

public class AuthPresenter implements BroadcastRegistry.ActionListener {

  public interface LoginView {
    void showAuthError();
    void showAuthMessage(String message);
    void setFormVisible(boolean visible);
    void setProgressVisible(boolean visible);
  }

  /**
   * Handles the ACTION_AUTHENTICATE result registered in authenticate. On success the form stays
   * hidden and the manager takes over; the progress indicator is only turned off on failure.
   */
  private ActionReceiver listener = new ActionReceiver() {
    @Override public void onReceive(BroadcastIntent intent) {
      CommandResult event = new CommandResult(intent);
      if (event.isAuthenticated()) {
        service.onAuthenticated();
      } else {
        view.setProgressVisible(false);
        view.setFormVisible(true);
        if (event.hasErrorMessage()) {
          view.showAuthMessage(event.getErrorMessage());
        } else {
          view.showAuthError();
        }
      }
    }
  };

  private GamesManager service;
  private LoginView view;

  AuthPresenter(LoginView view, GamesManager service) {
    this.view = view;
    this.service = service;
  }

  /**
   * Both values must be non-null and non-empty; whitespace such as "  " still counts as filled.
   */
  private boolean isValidCredentials(String username, String password) {
    return username != null && !"".equals(username)
        && password != null && !"".equals(password);
  }

  @Override public ActionReceiver getActionReceiver() {
    return listener;
  }

  public void detach() {
    // The manager's view is null once MainActivity.onDestroy has run, so the chrome is restored
    // only when a view is attached; unregistering happens either way.
    if (service.getView() != null) {
      service.getView().setActionBarVisible(true);
      service.getView().setDrawerLocked(false);
    }
    service.unregisterAction(this);
  }

  /**
   * Expects the manager to have a view. This hides the action bar and locks the drawer closed
   * until detach restores them.
   */
  public void authenticate() {
    service.getView().setActionBarVisible(false);
    service.getView().setDrawerLocked(true);
    view.setFormVisible(true);
    view.setProgressVisible(false);
    service.registerAction("com.soltevex.teamleader.ACTION_AUTHENTICATE", this);
  }

  public void openWebContent(String title, String url) {
    // The single URL is wrapped in a one-element array, and the true flag is passed through to
    // navigateTo.
    service.navigateTo(new Screen.WebContentScreen(title, new String[]{url}), true);
  }

  public boolean login(String username, String password) {
    // On invalid input nothing on screen changes and false is returned, so the caller reports the
    // problem.
    if (isValidCredentials(username, password)) {
      view.setFormVisible(false);
      view.setProgressVisible(true);
      LoginRequest request = new LoginRequest(username, password);
      service.startGamesService(request.toMessage());
      return true;
    } else {
      return false;
    }
  }
}
