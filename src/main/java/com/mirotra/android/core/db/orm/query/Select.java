/*
 * Entry point for a query: it returns a From in select mode.
 */
package com.mirotra.android.core.db.orm.query;

import com.mirotra.android.core.db.orm.Model;

/**
 * Starts a query: {@code new Select().from(X.class).where("a = ?", a).execute()}.
 */
public final class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        // false makes From.execute read rows instead of deleting them.
        return new From<T>(type, false);
    }
}
