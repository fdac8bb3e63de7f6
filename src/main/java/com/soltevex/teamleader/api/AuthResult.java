/*
 * Holds the outcome of one AuthClient.login call. games starts as an empty list, and that empty
 * list is what the caller gets when the request throws.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Game;

import java.util.ArrayList;
import java.util.List;

class AuthResult {
    boolean authenticated;

    Contact account;

    Game currentGame;

    List<Game> games = new ArrayList<>();

    boolean httpOk;

    String errorMessage;

    String sessionToken;
}
