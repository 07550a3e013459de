/*
 * Holds only the text copied from the server's MessageData, with no id, so no single message can
 * be looked up by a server key. deleteAll removes all of them.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.cynorio.socket.data.MessageData;

/**
 * A ready-made text the driver can send to the dispatcher.
 */
@Table(name = "Message")
public class Message extends Model {

    @Column(name = "Text")
    public String text;

    public Message() {
    }

    public Message(MessageData data) {
        text = data.text;
    }

    public static void deleteAll() {
        new Delete().from(Message.class).execute();
    }
}
