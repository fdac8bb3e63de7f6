/*
 * Maps one JSON object onto a fresh AppConfig: the start listener creates the instance when an
 * object opens, and each field callback then writes one property into it as its key is read.
 * getConfig returns the instance made at the most recent object start, or null if no object has
 * started.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.AppConfig;
import com.soltevex.teamleader.net.JsonObjectReader;

class AppConfigParser extends JsonObjectReader {
    private AppConfig config;

    AppConfigParser() {
        super();
        // The field callbacks below all dereference config, so they would fail on null if a field
        // were delivered before this listener created the instance.
        setStartListener((reader) -> { createConfig(reader); });

        putField("appConfigId", new JsonObjectReader.LongField() {
            @Override
            public void setLong(String key, long value) {
                config.configId = value;
            }
        });
        putField("configKey", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                config.key = value;
            }
        });
        putField("configValue", new JsonObjectReader.StringField() {
            @Override
            public void setString(String key, String value) {
                config.value = value;
            }
        });
    }

    private void createConfig(JsonObjectReader reader) {
        config = new AppConfig();
    }

    AppConfig getConfig() { return config; }
}
