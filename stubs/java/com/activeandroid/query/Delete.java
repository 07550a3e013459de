// Stand-in for the ActiveAndroid ORM library: starts a DELETE.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
