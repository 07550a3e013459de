/*
 * One archived order, as Gson reads it from ArchiveRequest's objects list.
 */
package com.cynorio.json;

import java.util.Date;

public class ArchiveOrder {
    public String address;
    public Date date;
    public String state;
}
