/*
 * Applies a full configuration packet from the server. When an order is current, nothing is saved
 * and the stored version is set to -1. Otherwise the preferences are written first. Then, inside
 * one transaction, each lookup table is emptied and refilled from the packet, so the tables mirror
 * the latest config. Finally an AddTariffPacket is sent. The order of the table steps matters:
 * order types look up payment types that were already saved, and tariff links look up order types
 * that were already saved.
 */
package com.cynorio.socket.handler;

import com.activeandroid.ActiveAndroid;
import com.cynorio.App;
import com.cynorio.db.Answer;
import com.cynorio.db.CarExtra;
import com.cynorio.db.CarType;
import com.cynorio.db.DeliveryTime;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.DriverParking;
import com.cynorio.db.Message;
import com.cynorio.db.OrderNotification;
import com.cynorio.db.OrderTab;
import com.cynorio.db.OrderType;
import com.cynorio.db.OrderTypePaymentType;
import com.cynorio.db.Parking;
import com.cynorio.db.PaymentType;
import com.cynorio.db.Question;
import com.cynorio.db.RejectReason;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffOrderType;
import com.cynorio.db.WebApp;
import com.cynorio.db.Zone;
import com.cynorio.filter.FilterPreferences;
import com.cynorio.socket.data.AnswerData;
import com.cynorio.socket.data.CarTypeData;
import com.cynorio.socket.data.CommonTariffData;
import com.cynorio.socket.data.ConfigData;
import com.cynorio.socket.data.DeliveryTimes;
import com.cynorio.socket.data.ExtrasData;
import com.cynorio.socket.data.MessageData;
import com.cynorio.socket.data.OrderTabData;
import com.cynorio.socket.data.OrderTypeData;
import com.cynorio.socket.data.ParkingData;
import com.cynorio.socket.data.PaymentTypeData;
import com.cynorio.socket.data.QuestionData;
import com.cynorio.socket.data.RejectReasonData;
import com.cynorio.socket.data.TaximeterConfigData;
import com.cynorio.socket.data.WebAppData;
import com.cynorio.socket.data.ZoneData;
import com.cynorio.socket.packet.AddTariffPacket;

public class ConfigHandler extends AbstractPacketHandler<ConfigData> {

    private static final String TAG = ConfigHandler.class.getSimpleName();

    public ConfigHandler(App app) {
        super(app, ConfigData.class);
    }

    @Override
    public void handle(ConfigData data) {
        saveConfig(data);
    }

    private void saveConfig(ConfigData config) {
        // don't replace the config while there is a current order
        if (app.getPreferences().getCurrentOrderId() > 0) {
            // The stored version becomes -1, the same value a failed save leaves behind; no tables
            // change and no AddTariffPacket is sent in this branch.
            app.getPreferences().setVersion(-1);
        } else {

            // Preferences are written outside the transaction, so they stay even when the table
            // replacement below fails; only the version is then reset to -1.
            savePreferences(config);

            // All table replacements share one transaction: if any step throws, the old tables are
            // kept, the exception is printed and the stored version is -1 again, as for a config
            // that was not saved.
            ActiveAndroid.beginTransaction();
            try {
                saveParkings(config);
                saveMessages(config);
                saveQuestions(config);
                saveRejectReasons(config);
                saveCarTypes(config);
                // Must come before saveOrderTypes, which looks up PaymentType rows by id to link
                // them to order types.
                savePaymentTypes(config);
                saveOrderTabs(config);
                // Must come before saveTaximeterConfig, whose tariff step looks up these OrderType
                // rows to build the links.
                saveOrderTypes(config);
                saveDriverExtras(config);
                saveCarExtras(config);
                saveTaximeterConfig(config);
                saveWebApps(config);
                saveDeliveryTimes(config);
                deleteOldOrderNotification(config);

                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                app.getPreferences().setVersion(-1);
            } finally {
                ActiveAndroid.endTransaction();
            }

            // Send add tariff packet
            app.getClient().send(new AddTariffPacket());
        }
    }

    private void savePreferences(ConfigData config) {
        app.getPreferences().setVersion(config.version);
        app.getPreferences().setMaxAllowedParks(config.maxAllowedParks);
        app.getPreferences().setApplyOrderTimeout(config.applyOrderTimeout);
        app.getPreferences().setAllowTakeBreak(config.allowTakeBreak);
        app.getPreferences().setTaximeterEnabled(config.taximeterEnabled);
        // The same flag is written to two separate preferences.
        app.getPreferences().setPrefTaximeterEnabledConfig(config.taximeterEnabled);
        app.getPreferences().setTimeZone(config.timezone);
        app.getPreferences().setShowParkings(config.showParkings);
        app.getPreferences().setIdleTimeout(config.idleTimeout);
        app.getPreferences().setArrivedStateDistance(config.arrivedStateDistance);
        app.getPreferences().setDoneStateDistance(config.doneStateDistance);
        app.getPreferences().setTravelMinTime(config.travelMinTime);
        app.getPreferences().setCurrency(config.currency);
        app.getPreferences().setArchiveEnabled(config.archiveEnabled);
        app.getPreferences().setFinOperationsEnabled(config.finOperationsEnabled);
        app.getPreferences().setRatingEnabled(config.ratingEnabled);
        app.getPreferences().setIllegitimateOrderEnabled(config.illegitimateOrder);
        app.getPreferences().setRoundPrice(config.priceRound);
        app.getPreferences().setRoundPriceUp(config.priceRoundUp);
        app.getPreferences().setShowDriversOnMap(config.driversOnMap);
        app.getPreferences().setDriverStore(config.driverStore);
        app.getPreferences().setDriverStoreArchive(config.driverStoreArchive);
    }

    private static void saveParkings(ConfigData config) {
        // DriverParking rows are cleared together with the parkings they sit beside.
        DriverParking.deleteAll();
        Parking.deleteAll();

        for (ParkingData parkingData : config.parkings) {
            new Parking(parkingData).save();
        }
    }

    private static void saveMessages(ConfigData config) {
        Message.deleteAll();

        for (MessageData messageData : config.messages) {
            new Message(messageData).save();
        }
    }

    private static void saveQuestions(ConfigData config) {
        // Answers are cleared before questions, and each answer is saved only after its question
        // has been saved, so answer.question points to a stored row.
        Answer.deleteAll();
        Question.deleteAll();

        for (QuestionData questionData : config.questions) {
            Question question = new Question(questionData);
            question.save();

            for (AnswerData answerData : questionData.answers) {
                Answer answer = new Answer(answerData);
                answer.question = question;
                answer.save();
            }
        }
    }

    private static void saveRejectReasons(ConfigData config) {
        RejectReason.deleteAll();

        for (RejectReasonData rejectReasonData : config.rejectReasons) {
            RejectReason rejectReason = new RejectReason(rejectReasonData);
            rejectReason.save();
        }
    }

    private static void saveCarTypes(ConfigData config) {
        CarType.deleteAll();

        for (CarTypeData carTypeData : config.autoTypes) {
            // Built field by field rather than through a data constructor; the wire field typeId
            // becomes carTypeId.
            CarType carType = new CarType();
            carType.carTypeId = carTypeData.typeId;
            carType.name = carTypeData.name;
            carType.color = carTypeData.color;
            carType.save();
        }
    }

    private static void savePaymentTypes(ConfigData config) {
        PaymentType.deleteAll();

        for (PaymentTypeData data : config.paymentTypes) {
            new PaymentType(data).save(false);
        }
    }

    private void saveOrderTabs(ConfigData config) {
        OrderTab.deleteAll();

        for (OrderTabData tab : config.tabs) {
            new OrderTab(tab).save();

            // This step writes per-tab filter switches keyed by tab id, overwriting any earlier
            // values; it needs app, which is why the method is not static.
            FilterPreferences filterPreferences = new FilterPreferences(app, tab.id);

            filterPreferences.setAutoAcceptFilterEnable(tab.autoAccept);
            filterPreferences.setRadiusFilterEnable(tab.radiusFilter);
            filterPreferences.setPriceFilterEnable(tab.priceFilter);
            filterPreferences.setDestinationFilterEnable(tab.destinationFilter);
        }
    }

    private static void saveOrderTypes(ConfigData config) {
        OrderType.deleteAll();

        for (OrderTypeData typeData : config.orderTypes) {
            OrderType orderType = new OrderType(typeData);
            orderType.save(false);

            // Creates one link for each payment type id listed on the order type.
            for (int paymentTypeId : typeData.paymentTypes) {
                PaymentType paymentType = PaymentType.getPaymentType(paymentTypeId);
                new OrderTypePaymentType(orderType, paymentType).save(false);
            }
        }
    }

    private static void saveDriverExtras(ConfigData config) {
        DriverExtra.deleteAll();

        for (ExtrasData data : config.driverExtras) {
            new DriverExtra(data).save(false);
        }
    }

    private static void saveCarExtras(ConfigData config) {
        CarExtra.deleteAll();

        for (ExtrasData data : config.carExtras) {
            new CarExtra(data).save(false);
        }
    }

    private void saveTaximeterConfig(ConfigData config) {
        saveZones(config.taximeterConfig);
        saveTariffs(config);
    }

    private static void saveWebApps(ConfigData config) {
        WebApp.deleteAll();
        // webApps and deliveryTimes may be null, which leaves their tables empty; the other lists
        // are iterated without a check, so a null there throws and rolls back the whole
        // transaction.
        if (config.webApps != null) {
            for (WebAppData webApp : config.webApps) {
                new WebApp(webApp.id, webApp.name, webApp.url, WebApp.Type.get(webApp.type)).save(false);
            }
        }
    }

    private static void saveDeliveryTimes(ConfigData config) {
        DeliveryTime.deleteAll();
        if (config.deliveryTimes != null) {
            for (DeliveryTimes deliveryTime : config.deliveryTimes) {
                new DeliveryTime(deliveryTime.time, deliveryTime.color).save(false);
            }
        }
    }

    private static void deleteOldOrderNotification(ConfigData config) {
        // Stored order notifications are cleared on every applied config.
        OrderNotification.deleteAll();
    }

    // Taximeter Config

    private static void saveZones(TaximeterConfigData taximeterConfig) {
        // Zones come from the nested taximeter config and are replaced as a whole set.
        Zone.deleteAll();

        for (ZoneData zoneData : taximeterConfig.zones) {
            Zone.createZone(zoneData);
        }
    }

    private void saveTariffs(ConfigData config) {
        // Links are deleted before tariffs and rebuilt from each order type's tariff list, as
        // AddTariffHandler does, but without the existence check because the table has just been
        // emptied.
        TariffOrderType.deleteAll();
        Tariff.deleteAll();

        for (CommonTariffData tariffData : config.taximeterConfig.tariffs) {
            Tariff tariff = Tariff.createTariff(tariffData);
            for (OrderTypeData orderTypeData : config.orderTypes) {
                if (orderTypeData.tariffs.contains(tariff.tariffId)) {
                    OrderType orderType = OrderType.getOrderType(orderTypeData.id);
                    new TariffOrderType(tariff, orderType).save();
                }
            }
        }
    }

}
