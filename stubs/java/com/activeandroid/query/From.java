// Stand-in for the ActiveAndroid ORM library: the FROM part of a SELECT or DELETE, with bound where args.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<String> wheres = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /** Several clauses are AND-ed. */
    public From where(String clause, Object... args) {
        wheres.add("(" + clause + ")");
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The rows of a SELECT; a DELETE runs, notifies the change and returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (delete) {
            ActiveAndroid.execute(sql("DELETE"), ActiveAndroid.toArgs(args), false);
            Model.notifyChanged(type);
            return null;
        }
        return (List<T>) ActiveAndroid.query(type, sql("SELECT *"), ActiveAndroid.toArgs(args));
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<T> models = (List<T>) ActiveAndroid.query(type, sql("SELECT *") + " LIMIT 1", ActiveAndroid.toArgs(args));
        return models.isEmpty() ? null : models.get(0);
    }

    private String sql(String start) {
        String sql = start + " FROM " + ActiveAndroid.table(type);
        if (!wheres.isEmpty()) {
            sql += " WHERE " + String.join(" AND ", wheres);
        }
        return orderBy == null ? sql : sql + " ORDER BY " + orderBy;
    }
}
