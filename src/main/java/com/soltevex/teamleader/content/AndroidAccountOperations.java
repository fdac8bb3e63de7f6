package com.soltevex.teamleader.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Performs operations on the system-wide Android account.
 */
public class AndroidAccountOperations implements AccountOperations {

    private Application app;
    private String accountType;

    public AndroidAccountOperations(Application app, String accountType) {
        this.app = app;
        this.accountType = accountType;
    }

    /**
     * Creates a new sync account that uses the given description for its name,
     * removing any other accounts of the same type.
     *
     * @param description the description of the sync account to create
     */
    @NonNull
    private Account createAccount(String description) {
        AccountManager am = AccountManager.get(app);
        final Account account = new Account(description, accountType);
        // Removes every other account of this type so at most one sync account remains. An
        // existing account with the same name is kept.
        final Account accounts[] = am.getAccountsByType(accountType);
        for (Account a : accounts) {
            if (!a.name.equals(account.name)) {
                // Removal is asynchronous and has no callback, so old accounts may still be listed
                // briefly after this returns.
                am.removeAccount(a, null, null);
            }
        }
        // If an account with this name already exists, this returns false and the existing account
        // stays as it is.
        am.addAccountExplicitly(account, null, null);
        return account;
    }

    /**
     * Gets an account from the AccountManager whose name matches the given
     * sync account description, if it exists. Otherwise, null is returned.
     *
     * @param description the sync account description to find
     * @return the corresponding sync account, if it exists
     */
    @Nullable
    private Account findAccount(String description) {
        AccountManager am = AccountManager.get(app);
        for (Account account : am.getAccountsByType(accountType)) {
            // The name must match exactly, including case.
            if (account.name.equals(description)) return account;
        }
        return null;
    }

    /**
     * Instructs the ContentResolver to perform a sync for the given account
     *
     * @param account the sync account to sync
     */
    private void requestSync(@NonNull Account account) {
        Bundle params = new Bundle();
        // MANUAL makes the sync run regardless of the sync settings, and EXPEDITED puts it ahead
        // of other queued syncs.
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, params);
        Log.v("ContactSyncProvider", "Requested sync");
    }

    @Override
    public void addAccount(String description) {
        // Requests a sync right away so the new account gets its contacts without waiting.
        requestSync(createAccount(description));
    }

    @Override
    public void removeAccount(String description) {
        Account account = findAccount(description);
        if (account != null) {
            // Does nothing when no account has this name.
            AccountManager.get(app).removeAccount(account, null, null);
        }
    }

    @Override
    public boolean hasAccount(String description) {
        Account account = findAccount(description);
        return account != null;
    }

}
