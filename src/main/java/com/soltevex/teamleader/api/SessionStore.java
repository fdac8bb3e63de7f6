package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.AppUser;
import com.soltevex.teamleader.model.Contact;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.UserDiscipline;
import com.soltevex.teamleader.model.UserGame;
import com.soltevex.teamleader.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps credentials, the session token and ids in a key-value store. The AppUser and its
 * memberships are held in memory only.
 */
public class SessionStore {
    private final KeyValueStore storage;
    private AppUser appUser;

    public SessionStore(KeyValueStore storage) {
        this.storage = storage;
        this.appUser = new AppUser();
    }

    /**
     * A game id of 0 and an empty AppUser mean there is no current membership; a view-as id of 0
     * means no other user is viewed.
     */
    void clear() {
        setCredentials(null, null);
        setSessionToken(null);
        setUserId(null);
        setGameId(0);
        setViewAppUserId(0);
        appUser = new AppUser();
    }

    public String getEmail() {
        return storage.getString("email_address", null);
    }

    public long getGameId() {
        return storage.getLong("games_id", 0);
    }

    public String getPassword() {
        return storage.getString("password", null);
    }

    public String getRegistrationToken() {
        return storage.getString("registration_token", null);
    }

    /**
     * Global and membership admins get every discipline of the membership. Everyone else gets only
     * the disciplines where they hold "admin".
     */
    public List<Discipline> getAdminDisciplines() {
        if (hasAdminAccess()) {
            return getAllDisciplines();
        } else {
            UserGame userGame = getUserGame();
            List<Discipline> disciplines = new ArrayList<>();
            // Assumes a membership exists for the current game id.
            for (UserDiscipline userDiscipline : userGame.disciplines) {
                if (userDiscipline.hasPermission("admin")) {
                    disciplines.add(userDiscipline.discipline);
                }
            }
            return disciplines;
        }
    }

    public List<Discipline> getAllDisciplines() {
        UserGame userGame = getUserGame();
        List<Discipline> allDisciplines = new ArrayList<>();
        for (UserDiscipline userDiscipline : userGame.disciplines) {
            allDisciplines.add(userDiscipline.discipline);
        }
        return allDisciplines;
    }

    String getSessionToken() {
        return storage.getString("session_token", null);
    }

    /**
     * Looked up by the stored game id on every call, so it follows setGameId without a reload.
     */
    public UserGame getUserGame() {
        return appUser.findMembershipById(getGameId());
    }

    public long getUserId() {
        return storage.getLong("user_id", 0);
    }

    public long getViewAppUserId() {
        return storage.getLong("view_app_user_id", 0);
    }

    public boolean hasCredentials() {
        String email = getEmail();
        String password = getPassword();
        // Both values must be non-empty. Empty strings count as missing.
        return email != null && email.length() > 0 && password != null && password.length() > 0;
    }

    /**
     * A user is considered admin if they have admin access to the current UserGame membership
     * (see {@link #hasAdminAccess()}) or if any UserDiscipline of that membership has "admin"
     * permission.
     * @return true if the user has global, UserGame or discipline admin privileges, otherwise false
     */
    public boolean isAdmin() {
        if (hasAdminAccess()) {
            return true;
        }
        UserGame userGame = getUserGame();
        for (UserDiscipline d : userGame.disciplines) {
            if (d.hasPermission("admin")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A user is considered global admin if the AppUser has permission "admin"
     * @return true if the user has global admin privileges, otherwise false
     */
    public boolean isGlobalAdmin() {
        return appUser.hasPermission("admin");
    }

    /**
     * A user is considered admin in UserGame membership if either:
     * 1. they are the global admin AppUser OR
     * 2. they have permission "admin"
     * @return true if the user has global admin or UserGame admin privileges, otherwise false
     */
    public boolean hasAdminAccess() {
        // Short-circuits for a global admin. Anyone else needs a membership for the current game.
        return isGlobalAdmin() || getUserGame().hasPermission("admin");
    }

    public boolean canManageTransport() {
        return hasAdminAccess() || getUserGame().hasPermission("transportation_manager");
    }

    public void setCredentials(String email, String password) {
        storage.putString("email_address", email);
        storage.putString("password", password);
    }

    void setGameId(long id) {
        storage.putLong("games_id", id);
    }

    public void setRegistrationToken(String registrationToken) {
        storage.putString("registration_token", registrationToken);
    }

    void setSessionToken(String token) {
        storage.putString("session_token", token);
    }

    /**
     * A null contact stores the contactId of a blank Contact, which is what clear() relies on.
     */
    void setUserId(Contact user) {
        if (user == null) {
            user = new Contact();
        }
        storage.putLong("user_id", user.contactId);
    }

    public void setViewAppUserId(long id) {
        storage.putLong("view_app_user_id", id);
    }

    /**
     * Replaces only the in-memory cache. Nothing is written to storage, so a new SessionStore
     * starts with an empty AppUser.
     */
    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }
}
