/*
 * A question with the server's id and text, which Answer rows point back to. deleteAll removes
 * every question but not their answers; Answer.deleteAll clears those.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.cynorio.socket.data.QuestionData;

@Table(name = "Question")
public class Question extends Model {

    @Column(name = "QuestionId")
    public int questionId;
    @Column(name = "Text")
    public String text;

    public Question() {
    }

    public Question(QuestionData data) {
        questionId = data.id;
        text = data.text;
    }

    public static void deleteAll() {
        new Delete().from(Question.class).execute();
    }
}
