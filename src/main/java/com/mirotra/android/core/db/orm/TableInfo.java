/*
 * Turns a model class into its table description, which is built once per class by reflection and
 * cached. The constructor collects the class's own @Column fields and writes the CREATE statement
 * from them, with "id" first. toValues and fromCursor go through the same list of fields, so a
 * model is written and read column by column by that field's annotation name. Only String, int,
 * long, boolean and float fields are converted, and a field of any other type is read back as a
 * float.
 */
package com.mirotra.android.core.db.orm;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirotra.android.core.db.orm.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The table of one model class, read from its {@link Column} fields: its name, its CREATE
 * statement, and the copy between a model and a row.
 */
public final class TableInfo {

    /**
     * Filled by of(); since get and put are separate steps, two threads could each build a
     * TableInfo for a class, and the last put is the one kept.
     */
    private static final Map<Class<?>, TableInfo> sTables = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> mType;
    private final String mName;
    private final List<Field> mFields = new ArrayList<Field>();
    private final String mCreateSql;

    public static TableInfo of(Class<? extends Model> type) {
        TableInfo table = sTables.get(type);
        if (table == null) {
            table = new TableInfo(type);
            sTables.put(type, table);
        }
        return table;
    }

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        // The simple name only, so model classes with the same name in different packages share
        // one table.
        mName = type.getSimpleName();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(getQuotedName()).append(" (\"")
                .append(Model.ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");

        // getDeclaredFields gives only the class's own fields, so @Column fields of a superclass
        // are not columns.
        for (Field field : type.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            // Lets toValues and fromCursor read and write private fields.
            field.setAccessible(true);
            mFields.add(field);

            sql.append(", \"").append(column.value()).append("\" ").append(sqlType(field.getType()));
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
        }
        sql.append(")");
        mCreateSql = sql.toString();
    }

    /**
     * Column types with the matching affinity, so that a value bound as text (a where value, and
     * every value toValues writes) is stored and compared as a number on a number column.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class) {
            return "REAL";
        }
        // int, long and boolean all end up here, since booleans are written as 1 and 0.
        return "INTEGER";
    }

    public String getName() {
        return mName;
    }

    public String getQuotedName() {
        return "\"" + mName + "\"";
    }

    public String getCreateSql() {
        return mCreateSql;
    }

    /**
     * The model's column values as text, without the id; a boolean is written as 1 or 0.
     */
    public ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                // Primitive fields come back boxed, which is why Boolean is tested with
                // instanceof.
                Object value = field.get(model);
                if (value instanceof Boolean) {
                    value = ((Boolean) value) ? 1 : 0;
                }
                values.put(field.getAnnotation(Column.class).value(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * A new model filled from the cursor's current row. Model fields are String, int, long,
     * boolean or float.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T fromCursor(Cursor cursor) {
        try {
            // The model class must have a no-argument constructor that is reachable from here,
            // otherwise the reflection error becomes an IllegalStateException.
            T model = (T) mType.getDeclaredConstructor().newInstance();
            // Every row has an id, so a model read from the database always has a non-null id.
            model.setId(cursor.getLong(cursor.getColumnIndex(Model.ID)));
            for (Field field : mFields) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).value());
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else if (type == boolean.class) {
                    field.setBoolean(model, cursor.getInt(index) != 0);
                } else {
                    field.setFloat(model, cursor.getFloat(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read a " + mName + " row", e);
        }
    }
}
