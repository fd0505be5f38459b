/*
 * Base class of stored models; it carries the row id and writes the model through TableInfo and
 * ActiveDB. saveorupdate builds the column values by reflection, adds the id when there is one,
 * and inserts with SQLite's REPLACE conflict rule. A successful write stores the new row id back
 * into the model.
 */
package com.mirotra.android.core.db.orm;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

/**
 * Base of every stored model. The table is named after the model's simple class name and has an
 * "id" primary key plus one column per {@link com.mirotra.android.core.db.orm.annotation.Column}
 * field. A null id means the model has not been stored.
 */
public abstract class Model implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Name of the primary key column that TableInfo creates and reads.
     */
    public static final String ID = "id";

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Writes every column and then takes the row's id. With an id set, that row is overwritten.
     * A row holding the same value in a unique column is replaced as well, so the last write wins.
     */
    public void saveorupdate() {
        TableInfo table = TableInfo.of(getClass());
        ContentValues values = table.toValues(this);
        // Without an id, AUTOINCREMENT chooses the row id; with one, REPLACE removes the old row
        // holding that id before inserting.
        if (id != null) {
            values.put(ID, id);
        }
        SQLiteDatabase db = ActiveDB.open(table);
        long rowId = db.insertWithOnConflict(table.getQuotedName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, and then the model keeps its old id, which
        // may still be null.
        if (rowId != -1) {
            id = rowId;
        }
    }
}
