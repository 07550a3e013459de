/*
 * Carries full OrderTypeData records rather than ids, so the order types arrive together with the
 * new tariff.
 */
package com.cynorio.socket.data;

import java.util.List;

import org.msgpack.annotation.Message;

/**
 * A tariff added after the config, with the order types that may list it.
 */
@Message
public class TariffOrdersData {

    public CommonTariffData tariff;
    public List<OrderTypeData> orderTypes;
}
