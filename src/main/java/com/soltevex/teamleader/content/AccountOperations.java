/*
 * Declares adding, removing and checking a sync account identified by its description.
 */
package com.soltevex.teamleader.content;

public interface AccountOperations {

    void addAccount(String description);

    void removeAccount(String description);

    boolean hasAccount(String description);

}
