/*
 * Exposes a sync adapter that rebuilds the device contacts stored under a sync account from the
 * app's own contact data. onCreate creates one SyncAdapter per process under a lock and keeps it
 * in a static field, and onBind returns its binder. onPerformSync deletes the account's contacts,
 * then inserts the ones loaded by ContactInfoQuery, tagged with an organization string resource.
 */
package com.soltevex.teamleader.content;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.ContactsUtils;
import com.soltevex.teamleader.query.ContactInfoQuery;
import com.soltevex.teamleader.network.query.ContentGateway;

public class TeamLeaderContactSyncService extends Service {
    /**
     * Guards creation of the static adapter so that concurrent onCreate calls build it only once.
     */
    private static final Object lock = new Object();

    private static SyncAdapter syncAdapter = null;

    /**
     * Obtain the sync adapter for the current procedure.
     *
     * @param i Intent for binding to the service
     * @return The IBinder object for synchronizing
     */
    @Override
    @Nullable
    public IBinder onBind(Intent i) {
        return syncAdapter.getSyncAdapterBinder();
    }

    /**
     * Construct the sync adapter and associated objects
     */
    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                // The application context is passed so the static adapter does not keep this
                // Service instance alive after it is destroyed.
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    public static class SyncAdapter extends AbstractThreadedSyncAdapter {

        private ContentResolver resolver;
        private ContentGateway contactsClient;

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
            initialize(context);
        }

        private void initialize(Context context) {
            resolver = context.getContentResolver();
            contactsClient = new ContentGateway(resolver);
        }

        @Override
        public void onPerformSync(Account account, Bundle bundle, String authority,
                                   ContentProviderClient contentProviderClient,
                                   SyncResult syncResult) {
            Log.d("TeamLeader", "Syncing contacts via sync adapter");
            // Deleting before inserting makes each sync a full replace, so contacts removed from
            // the app's data disappear from the account; if the insert fails, the account stays
            // empty until the next sync.
            ContactsUtils.deleteContacts(resolver, account);
            ContactsUtils.insertContacts(resolver, account, new ContactInfoQuery().load(contactsClient),
                    getContext().getString(R.string.sync_account_organization));
        }

    }

}
