/*
 * Builds and runs one SELECT or DELETE on a model's table. Select or Delete creates it, where,
 * orderBy and limit store the parts, and execute opens the database through ActiveDB, which also
 * creates the table if needed. A select maps each row to a new model through TableInfo.fromCursor.
 * The object is changed in place, so a reused From keeps its earlier settings.
 */
package com.mirotra.android.core.db.orm.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirotra.android.core.db.orm.ActiveDB;
import com.mirotra.android.core.db.orm.Model;
import com.mirotra.android.core.db.orm.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a {@link Select} or a {@link Delete} on one model's table. Values given to where()
 * are bound as parameters, never written into the SQL.
 */
public final class From<T extends Model> {

    private final TableInfo mTable;
    /**
     * Chosen when the object is created and never changed afterwards.
     */
    private final boolean mDelete;

    /**
     * Null means no WHERE clause, so all rows match.
     */
    private String mWhere;
    /**
     * Stays null when where() was never called; delete and rawQuery both accept no arguments.
     */
    private String[] mWhereArgs;
    private String mOrderBy;
    private String mLimit;

    From(Class<T> type, boolean delete) {
        mTable = TableInfo.of(type);
        mDelete = delete;
    }

    /**
     * One "?" in the clause for each value, in order, each bound as its text; a number column
     * compares that text as a number.
     */
    public From<T> where(String clause, Object... args) {
        mWhere = clause;
        mWhereArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // String.valueOf turns a null value into the text "null", which is bound as that text
            // and not as SQL NULL.
            mWhereArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        // Written into the SQL text as it is, not bound.
        mOrderBy = orderBy;
        return this;
    }

    public From<T> limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    /**
     * A select returns every matching row as a new model, in an ArrayList. A delete removes the
     * matching rows and returns an empty list.
     */
    public List<T> execute() {
        SQLiteDatabase db = ActiveDB.open(mTable);
        ArrayList<T> result = new ArrayList<T>();

        if (mDelete) {
            // The order and limit settings are not used for a delete.
            db.delete(mTable.getQuotedName(), mWhere, mWhereArgs);
            return result;
        }

        // The clauses follow SQL's required order: WHERE, ORDER BY, LIMIT.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(mTable.getQuotedName());
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit);
        }

        Cursor cursor = db.rawQuery(sql.toString(), mWhereArgs);
        try {
            while (cursor.moveToNext()) {
                result.add(mTable.<T>fromCursor(cursor));
            }
        } finally {
            // Closed even when building a model throws.
            cursor.close();
        }
        return result;
    }

    /**
     * Same as {@link #execute()}. Callers only ever pass false.
     */
    public List<T> execute(boolean flag) {
        return execute();
    }

    /**
     * The first matching row, or null when none matches.
     */
    public T executeSingle() {
        // The limit stays on this From, so a later execute() also returns at most one row.
        mLimit = "1";
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }
}
