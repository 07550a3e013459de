// Stand-in for the ActiveAndroid ORM library: the base of the models, one table row each.
package com.activeandroid;

import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Model {

    private static final Map<Class<?>, Info> sInfos = new ConcurrentHashMap<>();

    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final void save() {
        save(true);
    }

    /** Inserts the row, or updates it when it has an Id; notifies the change unless told not to. */
    public final void save(boolean notify) {
        String table = ActiveAndroid.table(getClass());
        Info info = info(getClass());
        Object[] values = new Object[info.fields.length + (mId == null ? 0 : 1)];
        try {
            for (int i = 0; i < info.fields.length; i++) {
                values[i] = ActiveAndroid.toSql(info.fields[i].get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            String marks = String.join(",", Collections.nCopies(values.length, "?"));
            mId = ActiveAndroid.execute("INSERT INTO " + table + " (" + String.join(",", info.columns)
                    + ") VALUES (" + marks + ")", values, true);
        } else {
            values[values.length - 1] = mId;
            ActiveAndroid.execute("UPDATE " + table + " SET " + String.join(" = ?, ", info.columns)
                    + " = ? WHERE Id = ?", values, false);
        }
        if (notify) {
            notifyChanged(getClass());
        }
    }

    public final void delete() {
        ActiveAndroid.execute("DELETE FROM " + ActiveAndroid.table(getClass()) + " WHERE Id = ?", new Object[]{mId}, false);
        notifyChanged(getClass());
    }

    public static void notifyChanged(Class<?> type) {
        ActiveAndroid.getContext().getContentResolver().notifyChange(getContentUri(type), null);
    }

    /** content://<package>/<TableName> */
    public static Uri getContentUri(Class<?> type) {
        return Uri.parse("content://" + ActiveAndroid.getContext().getPackageName() + "/" + info(type).name);
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id = ?", id).executeSingle();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || mId != null && o != null && o.getClass() == getClass() && mId.equals(((Model) o).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : getClass().hashCode() * 31 + mId.hashCode();
    }

    /** Table name, @Column fields (inherited too) and their column names of a model class. */
    static final class Info {
        final String name;
        final Field[] fields;
        final String[] columns;

        Info(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null ? table.name() : type.getSimpleName();
            List<Field> found = new ArrayList<>();
            for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        found.add(field);
                    }
                }
            }
            fields = found.toArray(new Field[0]);
            columns = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                columns[i] = fields[i].getAnnotation(Column.class).name();
            }
        }
    }

    static Info info(Class<?> type) {
        return sInfos.computeIfAbsent(type, Info::new);
    }

    static String sqlType(Class<?> type) {
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return type == String.class || type.isEnum() || List.class.isAssignableFrom(type) ? "TEXT" : "INTEGER";
    }

    static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            // Always builds a new instance in this stub, unlike ActiveAndroid, which reuses the
            // instance it has cached for the same table and Id. So two loads of one row give one
            // shared object there, but here only two objects that are equal by Id.
            T model = type.getDeclaredConstructor().newInstance();
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            Info info = info(type);
            for (int i = 0; i < info.fields.length; i++) {
                Field field = info.fields[i];
                Object value = read(field, cursor, cursor.getColumnIndexOrThrow(info.columns[i]));
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(model, value);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Field field, Cursor cursor, int i) {
        Class<?> type = field.getType();
        if (List.class.isAssignableFrom(type)) {
            Class element = (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            List<Model> models = new ArrayList<>();
            String ids = cursor.isNull(i) ? "" : cursor.getString(i);
            for (String id : ids.split(",")) {
                Model model = id.isEmpty() ? null : load(element, Long.parseLong(id));
                if (model != null) {
                    models.add(model);
                }
            }
            return models;
        } else if (cursor.isNull(i)) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (type == Date.class) {
            return new Date(cursor.getLong(i));
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, cursor.getString(i));
        } else if (Model.class.isAssignableFrom(type)) {
            return load((Class) type, cursor.getLong(i));
        }
        return cursor.getString(i);
    }
}
