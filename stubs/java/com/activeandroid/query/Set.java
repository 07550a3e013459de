// Stand-in for the ActiveAndroid ORM library: the SET and WHERE parts of an UPDATE, with bound args.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Set {

    private final Class<? extends Model> type;
    private final String set;
    private final List<Object> args = new ArrayList<>();
    private String where;

    Set(Class<? extends Model> type, String set, Object[] args) {
        this.type = type;
        this.set = set;
        this.args.addAll(Arrays.asList(args));
    }

    /**
     * A second where call replaces the clause but keeps earlier where args; ActiveAndroid clears
     * them.
     */
    public Set where(String where, Object... args) {
        this.where = where;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + ActiveAndroid.table(type) + " SET " + set;
        ActiveAndroid.execute(where == null ? sql : sql + " WHERE " + where, ActiveAndroid.toArgs(args), false);
    }
}
