/*
 * Maps stored web-page rows with ActiveAndroid. The server's numeric type becomes Type through its
 * ordinal, and deleteAll empties the whole table in one statement.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * A web page of the company that the driver can open.
 */
@Table(name = "WebApp")
public class WebApp extends Model {

    /**
     * Where the page opens; the server sends the ordinal.
     */
    public enum Type {
        INTERNAL, EXTERNAL;

        public static Type get(int type) {
            // Indexes values() by ordinal, so 0 gives INTERNAL and 1 gives EXTERNAL. Any other
            // number throws ArrayIndexOutOfBoundsException, and reordering the constants changes
            // the mapping.
            return values()[type];
        }
    }

    @Column(name = "WebAppId")
    public int webAppId;
    @Column(name = "Name")
    public String name;
    @Column(name = "Url")
    public String url;
    @Column(name = "Type")
    public Type type;

    public WebApp() {
    }

    public WebApp(int webAppId, String name, String url, Type type) {
        this.webAppId = webAppId;
        this.name = name;
        this.url = url;
        this.type = type;
    }

    public static void deleteAll() {
        new Delete().from(WebApp.class).execute();
    }
}
