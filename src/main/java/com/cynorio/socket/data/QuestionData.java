/*
 * A question from the config with the answers a driver can pick.
 */
package com.cynorio.socket.data;

import java.util.List;

import org.msgpack.annotation.Message;

@Message
public class QuestionData {

    public int id;
    public String text;
    public List<AnswerData> answers;
}
