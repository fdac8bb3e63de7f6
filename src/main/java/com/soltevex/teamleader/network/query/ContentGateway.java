package com.soltevex.teamleader.network.query;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction representing a logical model to database conversion.
 * Assumptions:
 *      There is a single authority (In SQL table terms, this means one database.)
 */
public class ContentGateway {

    @NonNull
    private ContentResolver resolver;


    public ContentGateway(@NonNull ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Collects operations and applies them together on commit.
     */
    public static class Batch {
        private ArrayList<ContentProviderOperation> operations;
        private ContentGateway gateway;

        Batch(@NonNull ContentGateway gateway) {
            this.gateway = gateway;
            this.operations = new ArrayList<>();
        }

        /**
         * Operations are not cleared, so a second commit applies them again; an empty batch makes
         * no call.
         */
        public void commit() {
            if (operations.size() > 0) {
                // Every operation goes to the authority of the first one's uri, which relies on
                // the single-authority assumption above.
                String authority = operations.get(0).getUri().getAuthority();
                gateway.applyOperations(authority, operations);
            }
        }

        public Batch delete(@NonNull Uri existingUri) {
            operations.add(ContentProviderOperation.newDelete(existingUri).build());
            return this;
        }

        public Batch deleteWhere(@NonNull Uri existingUri, @NonNull Selection where) {
            operations.add(ContentProviderOperation.newDelete(existingUri).withSelection(
                    where.getClause(), where.getArgs()
                    ).build());
            return this;
        }

        public Batch insert(@NonNull Entity entity) {
            operations.add(ContentProviderOperation
                    .newInsert(entity.getContentUri())
                    .withValues(entity.toValues()).build());

            return this;
        }

        /**
         * Add entities to the operations list to be inserted after calling Batch.commit()
         * @param entities List (or collection) to insert
         * @return self
         */
        public Batch insertAll(@NonNull List<? extends Entity> entities) {
            for (Entity entity : entities)
                insert(entity);

            return this;
        }
    }

    void applyOperations(@NonNull String authority, @NonNull ArrayList<ContentProviderOperation> operations) {
        try {
            resolver.applyBatch(authority, operations);
        } catch (RemoteException | OperationApplicationException e) {
            // Failures are passed on unchecked, as a failing SQL statement already is, so the
            // caller cannot take a failed commit for a good one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each call returns a new, empty batch.
     */
    public Batch batch() {
        return new Batch(this);
    }

    ContentResolver getResolver() {
        return resolver;
    }

    /**
     * Inserts at once, outside any batch.
     */
    public void insert(@NonNull Entity entity) {
        resolver.insert(entity.getContentUri(), entity.toValues());
    }

    /**
     * Returns whatever the resolver gives, which can be null; BaseQuery.readList accepts null.
     */
    public Cursor query(@NonNull Uri baseUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        return resolver.query(baseUri, projection, selection, selectionArgs, sortOrder);
    }

}
