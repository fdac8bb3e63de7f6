/*
 * Builds a GameConfig from one JSON object: the anonymous start listener creates a new instance at
 * each object start, and the four field callbacks copy the config id, game id, key and value into
 * it. Each object start replaces the previous instance, so getConfig returns the one built from
 * the most recent object, or null if none has started.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.GameConfig;
import com.soltevex.teamleader.net.JsonObjectReader;

class GameConfigParser extends JsonObjectReader {
    private GameConfig config;

    GameConfigParser() {
        super();
        setStartListener(new ObjectStartListener() {
            @Override
            public void onObjectStart(JsonObjectReader reader) {
                config = new GameConfig();
            }
        });

        putField("gameConfigId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                config.configId = value;
            }
        });
        putField("gameId", new LongField() {
            @Override
            public void setLong(String key, long value) {
                // The JSON key gameId is stored in the gamesId property.
                config.gamesId = value;
            }
        });
        putField("configKey", new StringField() {
            @Override
            public void setString(String key, String value) {
                config.key = value;
            }
        });
        putField("configValue", new StringField() {
            @Override
            public void setString(String key, String value) {
                config.value = value;
            }
        });
    }

    GameConfig getConfig() { return config; }
}
