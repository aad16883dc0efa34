/*
 * Stand-in for the LitePal library's DataSupport (org.litepal.crud), which no reachable registry
 * serves. Each model class gets its own table, created on first use, with a column per field.
 * Written for this app from its callers.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSupport {

    /** Inserts this object's fields as a new row of its class's table. */
    public boolean save() {
        SQLiteDatabase db = table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                // Quoted, as the names go into the SQL as they are (VoltPoint has "index").
                String column = quote(field.getName());
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Always inserts a new row and records no id on the object; LitePal's save updates the row
        // of an object it saved before.
        return db.insert(quote(tableName(getClass())), null, values) != -1;
    }

    /**
     * LitePal's findAll also takes ids to pick; this one has no such parameter and returns every
     * row.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return new Query(null, new String[0]).find(modelClass);
    }

    /**
     * The first condition is the SQL after WHERE, with ? for each value; the rest are the values.
     */
    public static Query where(String... conditions) {
        return new Query(conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    public static class Query {
        private final String where;
        private final String[] args;

        Query(String where, String[] args) {
            this.where = where;
            this.args = args;
        }

        /** The matching rows, in the order they were saved, as new objects of the class. */
        public <T> List<T> find(Class<T> modelClass) {
            SQLiteDatabase db = table(modelClass);
            List<T> result = new ArrayList<>();
            List<Field> fields = columns(modelClass);
            try (Cursor cursor = db.query(quote(tableName(modelClass)), null, where, args, null, null, "id")) {
                while (cursor.moveToNext()) {
                    T item = modelClass.getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        int column = cursor.getColumnIndex(field.getName());
                        if (!cursor.isNull(column)) {
                            field.set(item, read(cursor, column, field.getType()));
                        }
                    }
                    result.add(item);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return result;
        }
    }

    private static Object read(Cursor cursor, int column, Class<?> type) {
        if (type == long.class || type == Long.class) return cursor.getLong(column);
        if (type == int.class || type == Integer.class) return cursor.getInt(column);
        if (type == short.class || type == Short.class) return cursor.getShort(column);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(column) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(column);
        if (type == double.class || type == Double.class) return cursor.getDouble(column);
        return cursor.getString(column);
    }

    /** The stored fields: those declared below DataSupport that are neither static nor transient. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** The database each class's table was made in; LitePal.initialize may open another. */
    private static final Map<Class<?>, SQLiteDatabase> tables = new HashMap<>();

    /** The database, with the class's table created if it is not there yet. */
    private static synchronized SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (tables.get(modelClass) == db) {
            return db;
        }
        // Each class's table is made on its first use from its fields; LitePal makes the tables of
        // the classes listed in litepal.xml when the database is opened.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(tableName(modelClass)))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());
        tables.put(modelClass, db);
        return db;
    }
}
