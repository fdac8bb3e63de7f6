/*
 * Loads the disciplines and then the resources for one parent and resource key, and opens a
 * clicked resource in a way that depends on its type. start registers for the sync and cache
 * broadcasts, requests a sync at the top level and begins loading; stop unregisters and drops the
 * view. Queries run asynchronously and report back through onDisciplinesLoaded and onResult, and
 * their results reach the screen only while a view is still set. File resources are downloaded by
 * a long-running service, and its cache broadcast opens the pending one. The HTML wrapper for
 * Content resources is fetched once with FileDownloadTask.
 */
package com.soltevex.teamleader.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.soltevex.teamleader.GamesManager;
import com.soltevex.teamleader.model.AppConfig;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.net.ApiException;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.HttpClient;
import com.soltevex.teamleader.network.query.BaseQuery;
import com.soltevex.teamleader.network.query.QueryCallback;
import com.soltevex.teamleader.network.query.Selection;
import com.soltevex.teamleader.query.AppConfigQuery;
import com.soltevex.teamleader.query.DisciplineQuery;
import com.soltevex.teamleader.query.ResourceQuery;
import com.soltevex.teamleader.service.FileDownloadRequest;
import com.soltevex.teamleader.service.ReportResourceAccess;
import com.soltevex.teamleader.service.broadcast.ActionReceiver;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.service.broadcast.BroadcastRegistry;
import com.soltevex.teamleader.storage.FileStorage;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class ResourcePresenter implements QueryCallback<Resource>, BroadcastRegistry.ActionListener {
    /**
     * Decides which resources are listed; the value "resources" also matches rows whose key is
     * empty or null.
     */
    private final String resourceKey;
    /**
     * Parent resource id; 0 marks the top level, which requests a sync in start, and any value of
     * 0 or below filters on parent id "0".
     */
    private final long parentId;
    /**
     * Current discipline filter; it stays null until setDisciplineFilter sets it, and while it is
     * null each discipline load also loads the resources.
     */
    private String disciplineName;
    private ResourceView view;
    private final GamesManager appContext;

    /**
     * Set once the wrapper download finishes, even after a failed request, so later Content clicks
     * skip the download.
     */
    private boolean wrapperLoaded;
    /**
     * File resource waiting for its download; the cache broadcast opens it and then clears it.
     */
    private Resource pendingResource;

    @Override
    public ActionReceiver getActionReceiver() {
        return syncReceiver;
    }

    public interface ResourceView {
        void showResourceList(List<Resource> resources);

        void hideLoading();

        void showLoading();

        void showDisciplines(List<Discipline> disciplines);

        boolean openFile(File file);

        boolean isOnline();
    }

    ResourcePresenter(String resourceKey, long parentId, ResourceView view, GamesManager appContext) {
        this.resourceKey = resourceKey;
        this.parentId = parentId;
        this.view = view;
        this.appContext = appContext;
    }

    private void onDisciplinesLoaded(List<Discipline> disciplines) {
        // view is null after stop; a load that finishes later does nothing.
        if (view == null) {
            return;
        }
        view.showDisciplines(disciplines);
        // With a filter already set, resources are not reloaded here; setDisciplineFilter reloads
        // them when the filter changes.
        if (disciplineName == null) {
            loadResources();
        }
    }

    private void openResource(Resource resource) {
      if (view != null) {
        view.hideLoading();
        // Looks up the stored row by id instead of using the passed object; an unknown id gives an
        // empty Resource.
        Resource content = findResourceById(resource.resourceId);
        // fall back to the online document viewer when the file cannot be opened locally
        if (!view.openFile(content.cache.getLocalFile(appContext.getFileStorage()))) {
          String[] urls = {"https://docs.google.com/viewer?embedded=true&url=" + content.sourceUrl};
          appContext.getView().openUrlsContent(content.title, urls, null);
        }
      }
    }

    private void requestSync() {
        BroadcastIntent intent = new BroadcastIntent("com.soltevex.teamleader.ACTION_SYNC_RESOURCES");
        appContext.startGamesService(intent);
    }

    /**
     * Fills the template's {{baseUrl}}, {{title}} and {{body}} placeholders; any exception while
     * reading or replacing is logged and the method returns null.
     */
    private String buildWrapperHtml(@NonNull Resource resource) {
      try {
        String template = appContext.getFileStorage().readText("wrapper/wrapper.html");
        return template.replace("{{baseUrl}}", getBaseUrl())
                .replace("{{title}}", resource.title)
                .replace("{{body}}", resource.contents);
      } catch (Exception e) {
        Log.e("TL", "Unable to read wrapper file", e);
      }
      return null;
    }

    private String getBaseUrl() {
        // Reads the app.baseurl config row; with no row the base URL is the empty string.
        List<AppConfig> configs = new AppConfigQuery("app.baseurl")
                .load(appContext.getQueryProvider());
        if (!configs.isEmpty()) {
            return configs.get(0).value;
        }
        return "";
    }

    private void downloadPdf(Resource resource) {
        // Requests a download only when both isCached and cache.isDownloadPending return false.
        // Nothing is opened here; the caller opens the page URLs.
        if (!resource.isCached(appContext.getFileStorage())) {
          if (!resource.cache.isDownloadPending()) {
            FileDownloadRequest request = new FileDownloadRequest(resource.resourceId);
            appContext.startLongRunningService(request.toMessage());
          }
        }
    }

    private void loadWrapper(final Callback callback) {
        // Skips the download when the wrapper was already fetched or the device is offline, and
        // runs the callback at once in either case.
        if (wrapperLoaded || !view.isOnline()) {
            callback.onFinished();
          return;
        }

        view.showLoading();
        // Saves baseUrl + "wrapper.html" under wrapper/wrapper.html, which is the path
        // buildWrapperHtml reads later.
        FileDownloadTask task = new FileDownloadTask(appContext.getFileStorage(),
                getBaseUrl() + "wrapper.html", "wrapper", "wrapper.html", () -> finishWrapperLoad(callback));

        task.execute();
    }

    private Resource findResourceById(long id) {
        BaseQuery<Resource> query = new ResourceQuery();
        // resource_id is matched as a string; with no matching row an empty Resource is returned,
        // never null.
        query.setSelection(Selection.equalTo("resource_id", Long.toString(id)));
        final List<Resource> items = query.load(appContext.getQueryProvider());

        if (!items.isEmpty()) {
            return items.get(0);
        }
        return new Resource();
    }

    /**
     * Null-aware comparison: two nulls or two equal names count as unchanged, and null on one side
     * only counts as changed. Example: current "Swim" and new null give true.
     */
    private boolean isDisciplineChanged(String name) {
        if (name != null) {
            return !name.equals(disciplineName);
        } else {
            return disciplineName != null;
        }
    }

    private Selection buildResourceFilter() {
        // The generic key "resources" also takes rows with no key; any other key must match
        // exactly.
        if (resourceKey.equals("resources")) {
          return Selection.or(Selection.equalTo("resource_key", resourceKey),
                  Selection.emptyOrNull("resource_key"));
        }
        return Selection.equalTo("resource_key", resourceKey);
    }

    private void finishWrapperLoad(Callback callback) {
        wrapperLoaded = true;
        if (view != null) {
            view.hideLoading();
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    private void showWrapper(final Resource resource) {
      appContext.getView().openHtmlContent(resource.title, buildWrapperHtml(resource));
    }

    private void showResources(List<Resource> resources) {
        // view is null after stop; a list that arrives later is dropped.
        if (view != null) {
            view.showResourceList(resources);
        }
    }

    private void loadAndShowWrapper(final Resource resource) {
        loadWrapper(() -> showWrapper(resource));
    }

    private void loadDisciplines() {
        long gamesId = appContext.getCurrentTeam().gamesId;
        BaseQuery<Discipline> query = new DisciplineQuery();
        query.setSelection(Selection.equalTo("discipline_games_id", Long.toString(gamesId)));
        query.loadAsync(appContext.getQueryProvider(), this::onDisciplinesLoaded);
    }

    private final ActionReceiver syncReceiver = new ActionReceiver() {
        @Override
        public void onReceive(BroadcastIntent intent) {
            // The sync action reloads the disciplines and then the resources. The cache action
            // hides the loading indicator and opens the File resource in pendingResource,
            // whichever resource the broadcast was about.
            if (intent.getAction().equals("com.soltevex.teamleader.ACTION_SYNC_RESOURCES")) {
                refreshResources();
            } else if (intent.getAction().equals("com.soltevex.teamleader.ACTION_CACHE_RESOURCE")) {
                if (view != null) {
                    view.hideLoading();
                }
                if (pendingResource != null) {
                    openResource(pendingResource);
                    pendingResource = null;
                }
            }
        }
    };

    private void refreshResources() {
        // Admins load every discipline of the current games by selection; other users load through
        // DisciplineQuery with their account and games ids. Both paths end in onDisciplinesLoaded.
        if (appContext.getSession().hasAdminAccess()) {
            loadDisciplines();
        } else {
            loadDisciplinesForGames();
        }
    }

    private void loadResources() {
      BaseQuery<Resource> query = new ResourceQuery();

      // Parent id and games id are always part of the filter; discipline name and resource key are
      // added with AND only when non-empty. Example: parentId 0, no discipline and key "resources"
      // give parent 0 AND (key "resources" OR key empty) AND the current games id.
      Selection filter = Selection.equalTo("resource_parent_id", parentId > 0 ? Long.toString(parentId) : "0");
      if (!TextUtils.isEmpty(disciplineName)) {
          filter = Selection.and(filter, Selection.equalTo("discipline_name", disciplineName));
      }

      if (!TextUtils.isEmpty(resourceKey)) {
        filter = Selection.and(filter, buildResourceFilter());
      }

      filter = Selection.and(filter,
              Selection.equalTo("resource_games_id",
                      Long.toString(appContext.getCurrentTeam().gamesId)));
      query.setSelection(filter);
      // Results come back in onResult, with this presenter as the callback.
      query.loadAsync(appContext.getQueryProvider(), this);
    }

    private void loadDisciplinesForGames() {
        long accountId = appContext.getAccountId();
        long gamesId = appContext.getCurrentTeam().gamesId;
        DisciplineQuery query = new DisciplineQuery(accountId, gamesId, true);
        query.loadAsync(appContext.getQueryProvider(), this::onDisciplinesLoaded);
    }

    void setDisciplineFilter(String disciplineName) {
        // Requeries only when the name actually changes, so picking the same discipline again does
        // not reload.
        if (isDisciplineChanged(disciplineName)) {
            this.disciplineName = disciplineName;
            loadResources();
        }
    }

    void onResourceClicked(Resource resource) {
        // Content opens the HTML wrapper, External and Video go to the app view, Category opens a
        // child resource screen, File opens locally or downloads first, and any other type, PDF
        // included, opens its page URLs.
        if ("Content".equals(resource.type)) {
            loadAndShowWrapper(resource);
        } else if ("External".equals(resource.type)) {
            appContext.getView().openExternalUrl(resource.contentUrl);
        } else if ("Video".equals(resource.type)) {
            appContext.getView().playVideo(resource.getContentUrl());
        } else if ("Category".equals(resource.type)) {
            appContext.navigateTo(new Screen.ResourcesScreen(resource.resourceId, resource.title), true);
        } else if ("File".equals(resource.type)) {
            // A download starts only when the file is neither cached nor already downloading; in
            // every other case the file is opened at once.
            if (!resource.isCached(appContext.getFileStorage()) && !resource.cache.isDownloadPending()) {
                // opened once the download broadcast arrives
                pendingResource = resource;
                view.showLoading();
                FileDownloadRequest request = new FileDownloadRequest(resource.resourceId);
                appContext.startLongRunningService(request.toMessage());
            } else {
                openResource(resource);
            }
        } else {
            if ("PDF".equals(resource.type)) {
                downloadPdf(resource);
            }

          // Every type that reaches this branch opens its page URLs immediately, whatever their
          // cache state.
          String[] urls = resource.getPageUrls(appContext.getFileStorage());
          appContext.getView().openUrlsContent(resource.title, urls, null);
        }

        // Each click, whatever its type, is reported to the games service after the type-specific
        // action.
        ReportResourceAccess request = new ReportResourceAccess(resource.resourceId);
        appContext.startGamesService(request.toMessage());
    }

    public void start() {
        appContext.registerAction("com.soltevex.teamleader.ACTION_SYNC_RESOURCES", this);
        appContext.registerAction("com.soltevex.teamleader.ACTION_CACHE_RESOURCE", this);

        // Only the top level requests a sync; child screens only read what is already stored.
        if (parentId == 0) {
            requestSync();
        }
        refreshResources();
    }

    @Override
    public void onResult(final List<Resource> items) {
        // new Handler() binds to the looper of the calling thread, and the post defers
        // showResources to that thread.
        Handler handler = new Handler();
        handler.post(() -> showResources(items));
    }

    public void stop() {
        // After this the presenter holds no view. The checks for null view in openResource,
        // finishWrapperLoad, onDisciplinesLoaded, showResources and the receiver depend on it.
        appContext.unregisterAction(this);
        view = null;
    }

    /**
     * Run when the wrapper step completes, either after the download or at once when the download
     * is skipped.
     */
    private interface Callback {
        void onFinished();
    }


    /**
     * Downloads url into storage under folder/fileName off the main thread, then runs the callback
     * in onPostExecute on the main thread, even after an ApiException, which is only logged.
     */
    public static class FileDownloadTask extends AsyncTask<Void, Void, Void> {
        private final String url;
        private final String folder;
        private final String fileName;
        private final FileStorage storage;
        private final Callback callback;

        public FileDownloadTask(FileStorage storage, String url, String folder, String fileName, Callback callback) {
            this.fileName = fileName;
            this.url = url;
            this.folder = folder;
            this.storage = storage;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ApiRequest request = new ApiRequest(url) {
                    @Override
                    public void readResponse(InputStream stream) {
                        // The response body is written straight into storage, and nothing is
                        // handed back to the caller.
                        storage.saveStream(stream, folder, fileName);
                    }
                };
                new HttpClient().execute(request);
            } catch (ApiException e) {
                Log.e("TL", "error downloading file", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (callback != null) {
                callback.onFinished();
            }
        }
    }
}
