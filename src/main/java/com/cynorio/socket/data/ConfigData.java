/*
 * Holds the settings and lookup lists the server sends in one packet. Orders and other records
 * refer to entries of these lists by id, as OrderTypeData does for tabs, tariffs and payment
 * types. Under msgpack's @Message annotation the fields are read and written in declaration order,
 * so adding or moving a field changes what the server must send.
 */
package com.cynorio.socket.data;

import java.util.List;

import org.msgpack.annotation.Message;

/**
 * The driver's whole configuration, sent by the server after sign-in.
 */
@Message
public class ConfigData {

    public int version;
    public int maxAllowedParks;
    public int applyOrderTimeout;
    public boolean allowTakeBreak;
    public boolean taximeterEnabled;
    public String timezone;
    public boolean showParkings;
    public int idleTimeout;
    public int arrivedStateDistance;
    public int doneStateDistance;
    public int travelMinTime;
    public String currency;
    public boolean archiveEnabled;
    public boolean finOperationsEnabled;
    public boolean ratingEnabled;
    public boolean illegitimateOrder;
    public int priceRound;
    public boolean priceRoundUp;
    public boolean driversOnMap;
    public boolean driverStore;
    public boolean driverStoreArchive;
    public List<ParkingData> parkings;
    public List<MessageData> messages;
    public List<QuestionData> questions;
    public List<RejectReasonData> rejectReasons;
    public List<CarTypeData> autoTypes;
    public List<PaymentTypeData> paymentTypes;
    /**
     * Tab ids here are what OrderTypeData.tabId points at.
     */
    public List<OrderTabData> tabs;
    public List<OrderTypeData> orderTypes;
    public List<ExtrasData> driverExtras;
    public List<ExtrasData> carExtras;
    public List<WebAppData> webApps;
    public List<DeliveryTimes> deliveryTimes;
    /**
     * Zones and tariffs for the taximeter; a tariff added later arrives on its own as
     * TariffOrdersData.
     */
    public TaximeterConfigData taximeterConfig;
}
