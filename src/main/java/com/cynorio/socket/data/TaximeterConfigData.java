/*
 * The zones and tariffs the taximeter uses, sent inside ConfigData.
 */
package com.cynorio.socket.data;

import java.util.List;

import org.msgpack.annotation.Message;

@Message
public class TaximeterConfigData {

    public List<ZoneData> zones;
    public List<CommonTariffData> tariffs;
}
