/*
 * One answer of a QuestionData, with the id that identifies the chosen answer.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

@Message
public class AnswerData {

    public int id;
    public String text;
}
