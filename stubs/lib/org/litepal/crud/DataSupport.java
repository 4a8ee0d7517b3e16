// Stand-in for LitePal 1.x (not served): a small object store over SQLite, one table per subclass.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Columns are the non-static String, int, long, boolean, float and double fields of the subclass,
 * plus an "id" INTEGER PRIMARY KEY AUTOINCREMENT column (mapped to an "id" field if the class has one).
 * Conditions are a where clause with ? followed by its arguments.
 */
public class DataSupport {

    /** Inserts this object as a new row and fills in its id field, if it has one. */
    public boolean save() {
        long rowId = open(getClass()).insert(getClass().getSimpleName(), null, values(false));
        if (rowId == -1) {
            return false;
        }
        for (Field field : fields(getClass())) {
            if (field.getName().equals("id")) {
                set(field, this, field.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
            }
        }
        return true;
    }

    /** Writes the fields of this object that differ from their defaults (null, 0, false) into the matching rows. */
    public int updateAll(String... conditions) {
        return open(getClass()).update(getClass().getSimpleName(), values(true), clause(conditions), args(conditions));
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    /** Deletes the matching rows; with no conditions, all rows. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return open(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    public static class Query {
        private final String[] conditions;
        private String orderBy;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public Query order(String column) {
            orderBy = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> list = new ArrayList<>();
            try (Cursor cursor = open(modelClass).query(modelClass.getSimpleName(), null,
                    clause(conditions), args(conditions), null, null, orderBy)) {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T row = constructor.newInstance();
                    for (Field field : fields(modelClass)) {
                        set(field, row, read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field.getType()));
                    }
                    list.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return list;
        }
    }

    /** Opens the database and creates the class's table if it is not there yet. */
    private static SQLiteDatabase open(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(modelClass)) {
            if (!field.getName().equals("id")) {
                Class<?> type = field.getType();
                sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT"
                        : type == float.class || type == double.class ? " REAL" : " INTEGER");
            }
        }
        SQLiteDatabase db = Connector.getDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }

    /** The stored fields of the class and its superclasses below DataSupport. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Class<?>> types = Arrays.asList(String.class, int.class, long.class, boolean.class, float.class, double.class);
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && types.contains(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private ContentValues values(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        for (Field field : fields(getClass())) {
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            boolean isDefault = value == null || value.equals(false)
                    || value instanceof Number && ((Number) value).doubleValue() == 0;
            if (field.getName().equals("id") || skipDefaults && isDefault) {
                continue;
            }
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else if (value instanceof String) {
                values.put(field.getName(), (String) value);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(field.getName(), ((Number) value).doubleValue());
            } else {
                values.put(field.getName(), ((Number) value).longValue());
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class) {
            return cursor.getInt(index);
        } else if (type == long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String clause(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions.length == 0 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
