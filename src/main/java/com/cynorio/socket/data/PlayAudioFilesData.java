/*
 * Ids of audio files, as given by LoadAudioFileData, to play.
 */
package com.cynorio.socket.data;

import java.util.List;

import org.msgpack.annotation.Message;

@Message
public class PlayAudioFilesData {

    public List<Integer> audioFilesId;
}
