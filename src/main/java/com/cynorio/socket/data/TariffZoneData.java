/*
 * Belongs to its CommonTariffData; zoneId matches a ZoneData id from the taximeter config.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

/**
 * What a tariff charges in a zone.
 */
@Message
public class TariffZoneData {

    public int zoneId;
    public float startCharge;
    public float endCharge;
    public float zoneCharge;
}
