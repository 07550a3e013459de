/*
 * A tariff's prices as the server sends them, either in the config's taximeter section or inside
 * TariffOrdersData; zones holds the tariff's charges per zone.
 */
package com.cynorio.socket.data;

import java.util.List;

import org.msgpack.annotation.Message;

/**
 * A tariff: algorithm is the ordinal of Tariff.Algorithm, idleSpeed in km/h.
 */
@Message
public class CommonTariffData {

    public int tariffId;
    public int algorithm;
    public double minPrice;
    public double kmPrice;
    public double minutePrice;
    public float idleSpeed;
    public List<TariffZoneData> zones;
}
