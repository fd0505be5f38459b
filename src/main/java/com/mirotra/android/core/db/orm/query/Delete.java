/*
 * Entry point for a delete: it returns a From in delete mode.
 */
package com.mirotra.android.core.db.orm.query;

import com.mirotra.android.core.db.orm.Model;

/**
 * Starts a delete: {@code new Delete().from(X.class).where("a = ?", a).execute()}. Without a
 * where clause every row of the table goes.
 */
public final class Delete {

    public <T extends Model> From<T> from(Class<T> type) {
        // true makes From.execute delete the matching rows.
        return new From<T>(type, true);
    }
}
