/*
 * An answer option built from the server's AnswerData, holding its id and text. The constructor
 * leaves question null, so the caller must set it before saving. deleteAll empties the whole table
 * in one statement.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.cynorio.socket.data.AnswerData;

@Table(name = "Answer")
public class Answer extends Model {

    @Column(name = "AnswerId")
    public int answerId;
    @Column(name = "Text")
    public String text;
    @Column(name = "Question")
    public Question question;

    public Answer() {
    }

    public Answer(AnswerData data) {
        answerId = data.id;
        text = data.text;
    }

    public static void deleteAll() {
        new Delete().from(Answer.class).execute();
    }
}
