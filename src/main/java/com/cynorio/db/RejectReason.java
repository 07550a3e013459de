/*
 * A reject reason's text with its server id, copied from RejectReasonData. There is no lookup
 * here, and deleteAll removes every row in one statement.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.cynorio.socket.data.RejectReasonData;

@Table(name = "RejectReason")
public class RejectReason extends Model {

    @Column(name = "ReasonId")
    public int reasonId;
    @Column(name = "Text")
    public String text;

    public RejectReason() {
    }

    public RejectReason(RejectReasonData data) {
        reasonId = data.id;
        text = data.text;
    }

    public static void deleteAll() {
        new Delete().from(RejectReason.class).execute();
    }
}
