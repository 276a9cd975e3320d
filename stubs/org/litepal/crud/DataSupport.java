// Stand-in for LitePal 1.x (org.litepal:core) DataSupport: one SQLite table per model class (simple class name),
// one column per non-static field, "id" the autoincrement key.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {

    /**
     * Each call inserts a new row and a new id. LitePal's save updates the existing row of a model
     * that was already saved.
     */
    public boolean save() {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : fields(getClass())) {
                Object v = f.get(this);
                if (f.getName().equals("id")) idField = f;
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else values.put(f.getName(), v == null ? null : v.toString());
            }
            long id = table(getClass()).insert(getClass().getSimpleName(), null, values);
            if (id == -1) return false;
            if (idField != null) idField.set(this, idField.getType() == long.class ? (Object) id : (Object) (int) id);
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try (Cursor c = table(modelClass).query(modelClass.getSimpleName(), null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field f : fields(modelClass)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
                    else if (t == double.class || t == Double.class) f.set(model, c.getDouble(i));
                    else if (t == float.class || t == Float.class) f.set(model, c.getFloat(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(i) != 0);
                    else f.set(model, c.getString(i));
                }
                list.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Takes no where-conditions, unlike LitePal's deleteAll(Class, String...), so it always
     * empties the whole table.
     */
    public static int deleteAll(Class<?> modelClass) {
        return table(modelClass).delete(modelClass.getSimpleName(), null, null);
    }

    public static int delete(Class<?> modelClass, long id) {
        return table(modelClass).delete(modelClass.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field f : modelClass.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    /** Opens the database, creating the model's table the first time. */
    private static SQLiteDatabase table(Class<?> modelClass) {
        // Tables are built from the model's fields on first use. LitePal instead creates them from
        // the mapping list in litepal.xml.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(modelClass)) {
            if (f.getName().equals("id")) continue;
            Class<?> t = f.getType();
            String type = t == String.class ? "TEXT" : t == double.class || t == float.class
                    || t == Double.class || t == Float.class ? "REAL" : "INTEGER";
            sql.append(", ").append(f.getName()).append(' ').append(type);
        }
        SQLiteDatabase db = Connector.getDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }
}
