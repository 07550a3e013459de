// Stand-in for the ActiveAndroid ORM library: one SQLite database per initialize, tables made on first use.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActiveAndroid {

    private static Context sContext;
    private static volatile SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sCreated = ConcurrentHashMap.newKeySet();

    private ActiveAndroid() {
    }

    /** Opens a new database; the tables of a previous one are forgotten. */
    public static synchronized void initialize(Context context) {
        // A second initialize closes the open database and starts over, unlike ActiveAndroid,
        // which ignores a repeated initialize.
        if (sHelper != null) {
            sHelper.close();
        }
        sContext = context.getApplicationContext();
        // The database name and version are fixed here, and onCreate and onUpgrade do nothing.
        // ActiveAndroid instead reads both from the manifest, creates every model table on create
        // and runs migrations on upgrade. In this stub, tables appear only through table().
        sHelper = new SQLiteOpenHelper(sContext, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sCreated.clear();
    }

    public static void beginTransaction() {
        database().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database().setTransactionSuccessful();
    }

    public static void endTransaction() {
        database().endTransaction();
    }

    static Context getContext() {
        return sContext;
    }

    static SQLiteDatabase database() {
        return sHelper.getWritableDatabase();
    }

    /** The table name of a model class; the table is created on the first call for the class. */
    public static String table(Class<? extends Model> type) {
        Model.Info info = Model.info(type);
        if (!sCreated.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.name)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 0; i < info.columns.length; i++) {
                sql.append(", ").append(info.columns[i]).append(' ').append(Model.sqlType(info.fields[i].getType()));
            }
            database().execSQL(sql.append(')').toString());
            sCreated.add(type);
        }
        return info.name;
    }

    /** Runs INSERT, UPDATE or DELETE with bound args; returns the new row Id or the changed row count. */
    public static long execute(String sql, Object[] args, boolean insert) {
        SQLiteStatement statement = database().compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /** Loads the rows of a SELECT on the table of the type, with their relations. */
    public static <T extends Model> List<T> query(Class<T> type, String sql, String[] args) {
        List<T> models = new ArrayList<>();
        Cursor cursor = database().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                models.add(Model.fromCursor(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** Converts a value like a column: Enum to name, Boolean to 1/0, Date to millis, Model to Id, List to Ids. */
    public static Object toSql(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        } else if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Model) {
            return ((Model) value).getId();
        } else if (value instanceof List) {
            List<String> ids = new ArrayList<>();
            for (Object model : (List<?>) value) {
                Long id = ((Model) model).getId();
                if (id != null) {
                    ids.add(id.toString());
                }
            }
            return String.join(",", ids);
        }
        return value;
    }

    /** Where args as bound strings. */
    public static String[] toArgs(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(toSql(args.get(i)));
        }
        return strings;
    }
}
