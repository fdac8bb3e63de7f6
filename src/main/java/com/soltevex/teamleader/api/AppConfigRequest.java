/*
 * Fetches the app configuration list for one device and replaces the locally stored copy with it.
 * parseBody wires a JsonObjectReader whose "appConfig" array is read element by element through an
 * AppConfigParser. The array start listener empties appConfigs and each element's end listener
 * appends the parsed config. After the whole body is read, storeConfigs clears
 * AppConfig.contentUri and inserts the collected list in one batch. The overrides report success
 * and no error message whatever the body held.
 */
package com.soltevex.teamleader.api;

import android.util.JsonReader;

import com.soltevex.teamleader.model.AppConfig;
import com.soltevex.teamleader.net.ApiRequest;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;
import com.soltevex.teamleader.network.query.ContentGateway;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppConfigRequest extends SimpleRequest {
    private ContentGateway client;
    private List<AppConfig> appConfigs;

    public AppConfigRequest(ContentGateway client, String deviceId) {
        // The device id is concatenated into the URL path exactly as given, with no encoding.
        super("https://backend.example/service/api/appConfigs/" + deviceId);
        this.client = client;
        this.appConfigs = new ArrayList<>();
    }

    private void storeConfigs() {
        ContentGateway.Batch batch = client.batch();
        // The delete and the inserts share one batch with the delete first, so configs missing
        // from the response are dropped; if the body had no "appConfig" array the list stays empty
        // and the stored configs are only cleared.
        batch.delete(AppConfig.contentUri);
        batch.insertAll(appConfigs);
        batch.commit();
    }

    private void clearList(JsonArrayReader array) {
        appConfigs.clear();
    }

    private void addItem(AppConfigParser parser, JsonObjectReader element) {
        appConfigs.add(parser.getConfig());
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ApiRequest asRequest() {
        return this;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public void parseBody(JsonReader reader) throws IOException {
        JsonObjectReader dataParser = new JsonObjectReader();
        JsonArrayReader configsReader = new JsonArrayReader();
        dataParser.putArray("appConfig", configsReader);

        configsReader.setStartListener(array -> this.clearList(array));
        final AppConfigParser parser = new AppConfigParser();
        // One parser instance serves every array element, so its config is copied into the list as
        // each element ends.
        parser.setEndListener(element -> this.addItem(parser, element));
        configsReader.setElementReader(parser);

        dataParser.readObject(reader);
        storeConfigs();
    }
}
