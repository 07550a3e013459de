/*
 * An audio file to fetch: its id, its source and its hash.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

@Message
public class LoadAudioFileData {

    public int id;
    public String source;
    public String fileHash;
}
