package com.mirotra.android.core.db.orm;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirotra.android.core.db.orm.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The table of one model class, read from its {@link Column} fields: its name, its CREATE
 * statement, and the copy between a model and a row.
 */
public final class TableInfo {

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
        mName = type.getSimpleName();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(getQuotedName()).append(" (\"")
                .append(Model.ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");

        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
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
        }
        sql.append(")");
        mCreateSql = sql.toString();
    }

    /**
     * Column types with the matching affinity, so that a where value bound as text still compares
     * as a number on a number column.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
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
     * The model's column values, without the id.
     */
    public ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                String name = field.getAnnotation(Column.class).value();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * A new model filled from the cursor's current row. A NULL column leaves a primitive field at
     * its default.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T fromCursor(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = (T) constructor.newInstance();

            int idIndex = cursor.getColumnIndex(Model.ID);
            if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                model.setId(cursor.getLong(idIndex));
            }

            for (Field field : mFields) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).value());
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read a " + mName + " row", e);
        }
    }
}
