// Stand-in for the ActiveAndroid ORM library: starts an UPDATE.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Update {

    private final Class<? extends Model> type;

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Set set(String set, Object... args) {
        return new Set(type, set, args);
    }
}
