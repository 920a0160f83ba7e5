/*
 * Builds the JSON commands a coffee machine understands and sends them through the Bluetooth
 * car-control service, turning the replies into listener callbacks. Drink settings pass through
 * one GetXParams method per drink, each checking or scaling every setting with validate against
 * the range MakeCoffeeParametersHelper gives for that drink and setting. GetMakeCoffeeRequestJson
 * wraps the result with a fresh command UID, and GetMakeCoffeeStatusRequestJson builds the
 * follow-up query for such a UID. GetCoffeeMachineStatus and DoRequest hand a command to
 * BTCarControlService.connectAndSendCommand with a CommandErrorListener that parses each reply,
 * reports it to a CoffeeMachineDataListener and tells the service whether the connection may
 * close. setBTData registers the machine with the service connection, and the class keeps no state
 * beyond its logger.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.UUID;

import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.InfoLogger;
import app.util.DelayedCalls;
import app.util.TimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputMapData;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

public class CoffeeHelper {

    private static Logger log = LoggerFactory.getLogger(CoffeeHelper.class);

    /**
     * Each constant keeps its numeric code in value, which getErrorCode matches against; the
     * numbers are not contiguous (1 to 4, 11 to 13, 50 to 53, then 60), so they cannot be used as
     * array indexes or ordinals.
     */
    public enum ErrorCodes {
        AuthorizationFailed(1), PaymentError(2), DeviceError(3), IncorrectTime(4), MakeCoffeeError(11), NoCoffeeYet(12), NoCup(13), NoBeaconFound(50), NoBTConnection(51), UnknownData(52), NoData(53), UnknownError(60);

        public int value;

        ErrorCodes(int value) {
            this.value = value;
        }

        /**
         * Returns a Polish user-facing message for each code that has a branch; NoCoffeeYet and
         * UnknownError have no branch of their own and fall through to the final generic message,
         * as would any constant added without a branch.
         */
        @Override
        public String toString() {
            if (this == ErrorCodes.AuthorizationFailed)
                return "Błąd autoryzacji";
            if (this == ErrorCodes.PaymentError)
                return "Błąd płatności";
            if (this == ErrorCodes.DeviceError)
                return "Błąd urządzenia";
            if (this == ErrorCodes.IncorrectTime)
                return "Niewłaściwy czas";
            if (this == ErrorCodes.MakeCoffeeError)
                return "Błąd robienia kawy";
            if (this == ErrorCodes.NoBeaconFound)
                return "Nie znaleziono urządzenia, jesteś za daleko?";
            if (this == ErrorCodes.NoData)
                return "Brak danych z urządzenia";
            if (this == ErrorCodes.NoBTConnection)
                return "Brak połączenia BT";
            if (this == ErrorCodes.UnknownData)
                return "Otrzymano nierozpoznane dane z urządzenia";
            if (this == ErrorCodes.NoCup)
                return "Nie podstawiono kubka";
            return "Nieznany błąd";
        }
    }

    /**
     * Receives the results of GetCoffeeMachineStatus and DoRequest; attemptNum in onError is the
     * value the caller passed to those methods, echoed back unchanged.
     */
    public interface CoffeeMachineDataListener {
        void onGetCoffeeMachineStatusReceived(GetCoffeMachineStatusResponseData status);

        void onMakeCoffeeResponseDataReceived(MakeCoffeeResponseData data);

        void onMakeCoffeeResponseStatusDataRecieved(MakeCoffeeStatusResponseData data);

        void onError(ErrorCodes errorCode, int attemptNum);
    }

    /**
     * Passed as the wait argument of both connectAndSendCommand calls in this class, so status and
     * make-coffee commands share one timeout value.
     */
    public static final int WAIT_FOR_GATT_OPERATION_RESULT = 15000;

    /**
     * Linear search over all constants; any number no constant carries falls back to UnknownError,
     * so 13 gives NoCup and 7 gives UnknownError, while 60 matches UnknownError directly.
     */
    public static ErrorCodes getErrorCode(int errorNum) {
        for (ErrorCodes code : ErrorCodes.values()) {
            if (errorNum == code.value)
                return code;
        }

        return ErrorCodes.UnknownError;
    }

    /**
     * Asks the machine for its state. Nothing is sent and no callback fires when extObj is not a
     * coffee machine, while a missing service is reported at once as NoBTConnection. A null extObj
     * throws on the log line, before the coffee-machine check is reached.
     */
    public static void GetCoffeeMachineStatus(CarControlActivity.CarServiceConnection carServiceConnection_, ClientObjDataExtended extObj, int attemptNum, CoffeeMachineDataListener coffeeMachineDataListener) {
        final GetCoffeMachineStatusRequestData data = new GetCoffeMachineStatusRequestData();
        data.Command = "CoffeeMaker_GetState";
        data.Params = new GetCoffeeMachineStatusParameters();
        // The timestamp is taken when the JSON is built, not when the service actually transmits
        // it.
        data.Params.TimeStamp = TimeFormatter.currentUnixTime();

        final String json = JsonUtils.toJson(data);

        InfoLogger.logInfo("GetCoffeeMachineStatus: " + extObj.ObjName + ", attemptNum: " + attemptNum);

        if (extObj.isCoffeeMachine()) {
            final CoffeeMachineDataListener callback = coffeeMachineDataListener;

            BTCarControlService.CommandErrorListener errorListener = new BTCarControlService.CommandErrorListener() {
                // Called by the service with each reply; true lets it close the connection, false
                // keeps it open. A null reply reports NoData at once and allows disconnect, a
                // reply holding the status acknowledgement allows it only if it parses, and any
                // other text reports UnknownData and keeps the link.
                @Override
                public boolean parseJsonAndDetermineIfCanDisconnect(String jsonFromBTService) {
                    boolean canDisconnect = true;

                    if (jsonFromBTService == null) {
                        if (callback != null) {
                            callback.onError(ErrorCodes.NoData, attemptNum);
                        }
                    } else {
                        // Matches by substring, not by reading a command field, so any reply text
                        // that contains the acknowledgement name is taken as a status reply.
                        if (jsonFromBTService.contains("CoffeeMaker_GetStateAck")) {
                            GetCoffeMachineStatusResponseData statusData = JsonUtils.fromJson(jsonFromBTService, GetCoffeMachineStatusResponseData.class);

                            if (statusData != null) {
                                // The listener is invoked later through DelayedCalls, with a delay
                                // argument of 1, rather than inside this parse call; statusData is
                                // captured by the anonymous action.
                                DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                                    @Override
                                    public void delayedMethodToCall() {
                                        if (callback != null) {
                                            callback.onGetCoffeeMachineStatusReceived(statusData);
                                        }
                                    }
                                }, 1);
                            } else {
                                // An acknowledgement that fails to parse gives no callback at all
                                // and keeps the connection open.
                                canDisconnect = false;
                            }
                        } else {
                            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                                @Override
                                public void delayedMethodToCall() {
                                    if (callback != null) {
                                        callback.onError(ErrorCodes.UnknownData, attemptNum);
                                    }
                                }
                            }, 1);

                            // Unrecognised text is reported to the listener but does not end the
                            // connection.
                            canDisconnect = false;
                        }
                    }

                    log.info("CoffeeHelper - GetCoffeeMachineStatus - parseJsonAndDetermineIfCanDisconnect - ret: " + canDisconnect);

                    return canDisconnect;
                }

                @Override
                public void onNoBeaconError() {
                    if (callback != null) {
                        callback.onError(ErrorCodes.NoBeaconFound, attemptNum);
                    }
                }
            };

            // A null connection and a connection whose service field is null are both treated as
            // no Bluetooth connection.
            BTCarControlService service = carServiceConnection_ != null ? carServiceConnection_.service : null;

            if (service != null) {
                // Apart from the command JSON and the listener, the only difference from the call
                // in DoRequest is the fifth argument, false here and true there.
                service.connectAndSendCommand(extObj.ObjId, json, WAIT_FOR_GATT_OPERATION_RESULT, BTCarControlService.CommandType.CoffeeMachineCommand, false, null, errorListener);
            } else if (callback != null) {
                callback.onError(ErrorCodes.NoBTConnection, attemptNum);
            }
        }
    }

    /**
     * Builds espresso settings, each passed through validate with the espresso range for that
     * setting. Beans are never rounded, while volume and temperature are rounded to multiples of
     * five; settings this drink lacks are left unset. With toMaximumValues true each input is a 0
     * to 100 percentage of its range, otherwise an absolute value that must fall inside it. The
     * other GetXParams methods follow the same pattern with their own drink's ranges.
     */
    public static CoffeeParameters GetEspressoParams(boolean toMaximumValues, int sugar, int beans, int volume, int temperature) {
        CoffeeParameters espressoParams = new CoffeeParameters();
        espressoParams.Beans = validate(toMaximumValues, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Espresso, CoffeeParameters.Type.Beans), beans);
        espressoParams.Volume = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Espresso, CoffeeParameters.Type.Volume), volume);
        espressoParams.Temperature = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Espresso, CoffeeParameters.Type.Temperature), temperature);
        return espressoParams;
    }

    /**
     * Uses the Ristretto ranges even though GetMakeCoffeeRequestJson sends this drink with the
     * Espresso type value.
     */
    public static CoffeeParameters GetRistrettoParams(boolean toMaximumValues, int sugar, int beans, int volume, int temperature) {
        CoffeeParameters ristrettoParams = new CoffeeParameters();
        ristrettoParams.Beans = validate(toMaximumValues, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Ristretto, CoffeeParameters.Type.Beans), beans);
        ristrettoParams.Volume = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Ristretto, CoffeeParameters.Type.Volume), volume);
        ristrettoParams.Temperature = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Ristretto, CoffeeParameters.Type.Temperature), temperature);
        return ristrettoParams;
    }

    public static CoffeeParameters GetLungoParams(boolean toMaximumValues, int sugar, int beans, int volume, int temperature) {
        CoffeeParameters lungoParams = new CoffeeParameters();
        lungoParams.Beans = validate(toMaximumValues, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Lungo, CoffeeParameters.Type.Beans), beans);
        lungoParams.Volume = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Lungo, CoffeeParameters.Type.Volume), volume);
        lungoParams.Temperature = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Lungo, CoffeeParameters.Type.Temperature), temperature);
        return lungoParams;
    }

    /**
     * Adds water to the espresso-style settings, scaled and rounded to five like volume.
     */
    public static CoffeeParameters GetAmericanoParams(boolean toMaximumValues, int sugar, int beans, int volume, int temperature, int water) {
        CoffeeParameters americanoParams = new CoffeeParameters();
        americanoParams.Beans = validate(toMaximumValues, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Americano, CoffeeParameters.Type.Beans), beans);
        americanoParams.Volume = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Americano, CoffeeParameters.Type.Volume), volume);
        americanoParams.Temperature = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Americano, CoffeeParameters.Type.Temperature), temperature);
        americanoParams.Water = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Americano, CoffeeParameters.Type.Water), water);
        return americanoParams;
    }

    /**
     * Uses the Doppio ranges, while GetMakeCoffeeRequestJson sends this drink with the Espresso
     * type value.
     */
    public static CoffeeParameters GetDoppioParams(boolean toMaximumValues, int sugar, int beans, int volume, int temperature) {
        CoffeeParameters doppioParams = new CoffeeParameters();
        doppioParams.Beans = validate(toMaximumValues, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Doppio, CoffeeParameters.Type.Beans), beans);
        doppioParams.Volume = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Doppio, CoffeeParameters.Type.Volume), volume);
        doppioParams.Temperature = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Doppio, CoffeeParameters.Type.Temperature), temperature);
        return doppioParams;
    }

    /**
     * Adds milk, rounded to five like volume and temperature.
     */
    public static CoffeeParameters GetCappucinoParams(boolean toMaximumValues, int sugar, int beans, int volume, int temperature, int milk) {
        CoffeeParameters cappucinoParams = new CoffeeParameters();
        cappucinoParams.Beans = validate(toMaximumValues, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Beans), beans);
        cappucinoParams.Volume = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Volume), volume);
        cappucinoParams.Temperature = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Temperature), temperature);
        cappucinoParams.Milk = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Cappuccino, CoffeeParameters.Type.Milk), milk);
        return cappucinoParams;
    }

    public static CoffeeParameters GetLatteParams(boolean toMaximumValues, int sugar, int beans, int volume, int temperature, int milk) {
        CoffeeParameters lateParams = new CoffeeParameters();
        lateParams.Beans = validate(toMaximumValues, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Latte, CoffeeParameters.Type.Beans), beans);
        lateParams.Volume = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Latte, CoffeeParameters.Type.Volume), volume);
        lateParams.Temperature = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Latte, CoffeeParameters.Type.Temperature), temperature);
        lateParams.Milk = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Latte, CoffeeParameters.Type.Milk), milk);
        return lateParams;
    }

    /**
     * Uses the EspressoMacchiato ranges, but GetMakeCoffeeRequestJson sends this drink with the
     * Cappuccino type value.
     */
    public static CoffeeParameters GetEsspressoMacchiatoParams(boolean toMaximumValues, int sugar, int beans, int volume, int temperature, int milk) {
        CoffeeParameters macchiatoParams = new CoffeeParameters();
        macchiatoParams.Beans = validate(toMaximumValues, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.EspressoMacchiato, CoffeeParameters.Type.Beans), beans);
        macchiatoParams.Volume = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.EspressoMacchiato, CoffeeParameters.Type.Volume), volume);
        macchiatoParams.Temperature = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.EspressoMacchiato, CoffeeParameters.Type.Temperature), temperature);
        macchiatoParams.Milk = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.EspressoMacchiato, CoffeeParameters.Type.Milk), milk);
        return macchiatoParams;
    }


    /**
     * The only builder with five settings; every one comes from the Moccachino ranges, and only
     * beans skip rounding.
     */
    public static CoffeeParameters GetMochaccinoParams(boolean toMaximumValues, int sugar, int beans, int volume, int temperature, int milk, int chocolate) {
        CoffeeParameters mochaccinoParams = new CoffeeParameters();
        mochaccinoParams.Beans = validate(toMaximumValues, false, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Beans), beans);
        mochaccinoParams.Volume = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Volume), volume);
        mochaccinoParams.Temperature = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Temperature), temperature);
        mochaccinoParams.Milk = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Milk), milk);
        mochaccinoParams.Chocolate = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Moccachino, CoffeeParameters.Type.Chocolate), chocolate);
        return mochaccinoParams;
    }

    /**
     * No beans, volume or temperature: only chocolate and milk are validated, both rounded to
     * multiples of five.
     */
    public static CoffeeParameters GetChoccoMilkParams(boolean toMaximumValues, int sugar, int chocolate, int milk) {
        CoffeeParameters choccoMilkParams = new CoffeeParameters();
        choccoMilkParams.Chocolate = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.ChoccoMilk, CoffeeParameters.Type.Chocolate), chocolate);
        choccoMilkParams.Milk = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.ChoccoMilk, CoffeeParameters.Type.Milk), milk);
        return choccoMilkParams;
    }

    /**
     * Sets chocolate alone, so every other setting of the result stays unset.
     */
    public static CoffeeParameters GetChoccoParams(boolean toMaximumValues, int sugar, int chocolate) {
        CoffeeParameters choccoParams = new CoffeeParameters();
        choccoParams.Chocolate = validate(toMaximumValues, true, MakeCoffeeParametersHelper.getInstance().GetRange(CoffeeType.Chocco, CoffeeParameters.Type.Chocolate), chocolate);
        return choccoParams;
    }

    /**
     * Builds the make-coffee command JSON. Each builder is called with toMaximumValues true, so
     * every caller value is read as a percentage and one outside 0 to 100 throws
     * IllegalArgumentException from validate before any JSON exists. A null coffeeType throws
     * NullPointerException at the switch, and a null coffeeParameters throws once a listed drink
     * is matched.
     */
    public static String GetMakeCoffeeRequestJson(int userID, int paymentType, CoffeeType coffeeType, CoffeeParameters coffeeParameters) {
        CoffeeParameters params = null;
        switch (coffeeType) {
            case Espresso:
                params = GetEspressoParams(true, coffeeParameters.Sugar, coffeeParameters.Beans, coffeeParameters.Volume, coffeeParameters.Temperature);
                break;
            case Ristretto:
                params = GetRistrettoParams(true, coffeeParameters.Sugar, coffeeParameters.Beans, coffeeParameters.Volume, coffeeParameters.Temperature);
                // Reassigned only after the settings are built, so the Ristretto ranges apply but
                // the machine receives the Espresso type value; Doppio below works the same way.
                coffeeType = CoffeeType.Espresso;
                break;
            case Doppio:
                params = GetDoppioParams(true, coffeeParameters.Sugar, coffeeParameters.Beans, coffeeParameters.Volume, coffeeParameters.Temperature);
                coffeeType = CoffeeType.Espresso;
                break;
            case Lungo:
                params = GetLungoParams(true, coffeeParameters.Sugar, coffeeParameters.Beans, coffeeParameters.Volume, coffeeParameters.Temperature);
                break;
            case Americano:
                params = GetAmericanoParams(true, coffeeParameters.Sugar, coffeeParameters.Beans, coffeeParameters.Volume, coffeeParameters.Temperature, coffeeParameters.Water);
                break;
            case EspressoMacchiato:
                params = GetEsspressoMacchiatoParams(true, coffeeParameters.Sugar, coffeeParameters.Beans, coffeeParameters.Volume, coffeeParameters.Temperature, coffeeParameters.Milk);
                // Same remapping for EspressoMacchiato, which the machine receives as a Cappuccino
                // with the macchiato settings.
                coffeeType = CoffeeType.Cappuccino;
                break;
            case Cappuccino:
                params = GetCappucinoParams(true, coffeeParameters.Sugar, coffeeParameters.Beans, coffeeParameters.Volume, coffeeParameters.Temperature, coffeeParameters.Milk);
                break;
            case Latte:
                params = GetLatteParams(true, coffeeParameters.Sugar, coffeeParameters.Beans, coffeeParameters.Volume, coffeeParameters.Temperature, coffeeParameters.Milk);
                break;
            case Moccachino:
                params = GetMochaccinoParams(true, coffeeParameters.Sugar, coffeeParameters.Beans, coffeeParameters.Volume, coffeeParameters.Temperature, coffeeParameters.Milk, coffeeParameters.Chocolate);
                break;
            case ChoccoMilk:
                params = GetChoccoMilkParams(true, coffeeParameters.Sugar, coffeeParameters.Chocolate, coffeeParameters.Milk);
                break;
            case Chocco:
                params = GetChoccoParams(true, coffeeParameters.Sugar, coffeeParameters.Chocolate);
                break;
        }


        MakeCoffeeRequestData data = new MakeCoffeeRequestData();
        data.Command = MakeCoffeeRequestData.CommandString;

        data.Params = new MakeCoffeeParameters();
        data.Params.TimeStamp = TimeFormatter.currentUnixTime();
        data.Params.UserToken = null;
        // A new random UID per request; it is not returned separately, so the only way to reach it
        // for GetMakeCoffeeStatusRequestJson is to read it back from the JSON.
        data.Params.CommandUID = UUID.randomUUID().toString();
        data.Params.PaymentType = paymentType;
        // Reads the value of the possibly remapped type, not of the drink the caller asked for.
        data.Params.Type = coffeeType.getValue();
        data.Params.WithSugar = false;
        data.Params.CoffeeParams = params;


        String json = JsonUtils.toJson(data);

        // Logs the full request JSON at debug level under the [JsonSent] tag.
        Log.d("[JsonSent]", json);
        return json;
    }

    /**
     * Builds the status query for an earlier make-coffee command identified by its command UID;
     * the UID is passed through without any check.
     */
    public static String GetMakeCoffeeStatusRequestJson(String coffeeRequestCommandUid) {
        MakeCoffeeStatusRequestData statusRequestData = new MakeCoffeeStatusRequestData();
        statusRequestData.Command = MakeCoffeeStatusRequestData.CommandString;

        statusRequestData.Params = new MakeCoffeeStatusRequestParameters();
        statusRequestData.Params.CommandUID = coffeeRequestCommandUid;
        statusRequestData.Params.Timestamp = TimeFormatter.currentUnixTime();

        String json = JsonUtils.toJson(statusRequestData);

        return json;
    }

    /**
     * Sends an already built command JSON, such as one from GetMakeCoffeeRequestJson or
     * GetMakeCoffeeStatusRequestJson, and routes the replies to the listener. Guards and error
     * reporting match GetCoffeeMachineStatus: nothing happens for a non-machine object, and a
     * missing service gives NoBTConnection.
     */
    public static void DoRequest(CarControlActivity.CarServiceConnection carServiceConnection_, ClientObjDataExtended extObj, int attemptNum, String json, CoffeeMachineDataListener coffeeMakerDataListener) {
        InfoLogger.logInfo("DoRequest: " + extObj.ObjName + ", attemptNum: " + attemptNum);

        if (extObj.isCoffeeMachine()) {
            final CoffeeMachineDataListener callback = coffeeMakerDataListener;

            BTCarControlService.CommandErrorListener errorListener = new BTCarControlService.CommandErrorListener() {
                // Handles both make-coffee acknowledgements and status messages on one connection;
                // the return value decides whether the service may disconnect, and states the code
                // treats as still running return false so the link stays open.
                @Override
                public boolean parseJsonAndDetermineIfCanDisconnect(String jsonFromBTService) {
                    boolean canDisconnect = true;

                    if (jsonFromBTService == null) {
                        if (callback != null) {
                            callback.onError(ErrorCodes.NoData, attemptNum);
                        }
                    } else {
                        // The acknowledgement check runs before the status check, so a reply
                        // containing both names is handled as an acknowledgement.
                        if (jsonFromBTService.contains("AT_MakeCoffeeAck")) {
                            MakeCoffeeResponseData responseData = new MakeCoffeeResponseDataParser().parseBTResponse(jsonFromBTService);

                            if (responseData != null) {

                                // The listener hears of the acknowledgement through DelayedCalls,
                                // while the disconnect decision below is made and returned at
                                // once.
                                DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                                    @Override
                                    public void delayedMethodToCall() {
                                        if (callback != null) {
                                            callback.onMakeCoffeeResponseDataReceived(responseData);
                                        }
                                    }
                                }, 1);


                                if (responseData.Params != null) {
                                    // Only codes greater than InProgress end the session;
                                    // InProgress itself and any lower code keep the connection
                                    // open.
                                    canDisconnect = responseData.Params.StatusCode > MakeCoffeeResponseDataParameters.StatusCodes.InProgress.value;
                                } else {
                                    // An acknowledgement without Params is treated as final and
                                    // lets the service disconnect.
                                    canDisconnect = true;
                                }
                            } else {
                                // An acknowledgement that fails to parse gives no callback and
                                // keeps the connection open.
                                canDisconnect = false;
                            }
                        } else if (jsonFromBTService.contains("CoffeeMaker_MakeCoffeeStatus")) {
                            MakeCoffeeStatusResponseData statusData = new MakeCoffeeStatusResponseParser().parseBTResponse(jsonFromBTService);

                            if (statusData != null) {
                                DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                                    @Override
                                    public void delayedMethodToCall() {
                                        if (callback != null) {
                                            callback.onMakeCoffeeResponseStatusDataRecieved(statusData);
                                        }
                                    }
                                }, 1);

                                if (statusData.Params != null) {
                                    // Only Success, Error and NoCoffeeYet end the session; every
                                    // other status value keeps the connection open.
                                    canDisconnect = statusData.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.Success.value || statusData.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.Error.value || statusData.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.NoCoffeeYet.value;
                                } else {
                                    canDisconnect = true;
                                }
                            } else {
                                // Status text that fails to parse gives no callback and keeps the
                                // connection.
                                canDisconnect = false;
                            }
                        } else {
                            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                                @Override
                                public void delayedMethodToCall() {
                                    if (callback != null) {
                                        callback.onError(ErrorCodes.UnknownData, attemptNum);
                                    }
                                }
                            }, 1);

                            // Unrecognised text is reported as UnknownData but leaves the
                            // connection open.
                            canDisconnect = false;
                        }
                    }

                    log.info("CoffeeHelper - parseJsonAndDetermineIfCanDisconnect - ret: " + canDisconnect);

                    return canDisconnect;
                }

                @Override
                public void onNoBeaconError() {
                    // Invoked directly, not through DelayedCalls, like the same error in
                    // GetCoffeeMachineStatus.
                    if (callback != null) {
                        callback.onError(ErrorCodes.NoBeaconFound, attemptNum);
                    }
                }
            };

            // A null connection and a connection with a null service both end in NoBTConnection.
            BTCarControlService service = carServiceConnection_ != null ? carServiceConnection_.service : null;

            if (service != null) {
                service.connectAndSendCommand(extObj.ObjId, json, WAIT_FOR_GATT_OPERATION_RESULT, BTCarControlService.CommandType.CoffeeMachineCommand, true, null, errorListener);
            } else if (callback != null) {
                callback.onError(ErrorCodes.NoBTConnection, attemptNum);
            }
        }
    }

    /**
     * Registers one coffee machine with the service connection as a single-entry list, with an
     * empty ObjInputMapData and on-demand BLE connection. Does nothing, and reports nothing, when
     * the connection, the object or its UUID is null.
     */
    public static void setBTData(ClientObjDataExtended obj, CarControlActivity.CarServiceConnection carServiceConnection) {
        if (carServiceConnection != null && obj != null && obj.UUID != null) {
            ArrayList<BTCarControlServiceData> list = new ArrayList<>();
            BTCarControlServiceData data = new BTCarControlServiceData();
            data.ObjId = obj.ObjId;
            data.UUID = obj.UUID;
            data.EncryptionKey = "00000000000000000000000000000000";
            data.ObjInputMap = new ObjInputMapData();
            data.BleConnectOnDemand = true;
            list.add(data);

            // The second list is passed empty, and the third argument comes from
            // SelneRiaEngine.isAleL21Device.
            carServiceConnection.sendCarData(list, new ArrayList<>(), SelneRiaEngine.isAleL21Device());
        }
    }

    /**
     * Turns a caller value into a setting inside range, throwing IllegalArgumentException when it
     * cannot. In percentage mode the value must be 0 to 100 and is mapped linearly onto the range;
     * otherwise it is an absolute value, optionally rounded to five, that must lie inside the
     * range.
     */
    private static int validate(boolean toMaximumValues, boolean roundToFive, Pair<Integer, Integer> range, int value) {
        if (toMaximumValues) {
            if (value < 0 || value > 100) {
                throw new IllegalArgumentException("Allowed Range: [0, 100], delivered: " + value);
            }

            // With range (30, 110) and value 33: diff 80, ret 30 + 33 * 80 / 100 = 56.4; rounded
            // to five this gives round(11.28) * 5 = 55, and without rounding the cast truncates it
            // to 56.
            double diff = range.second - range.first;
            double ret = range.first + value * diff / 100;

            // The int cast truncates, so with roundToFive false a result of 56.9 becomes 56, never
            // 57; value 0 always yields range.first and 100 yields range.second before rounding.
            return (int) (roundToFive ? Math.round(ret / 5) * 5 : ret);
        }

        // Absolute mode rounds before the range check, so a value just outside the range can pass:
        // with range (30, 110), 28 rounds to 30 and 112 to 110, both accepted, while 113 rounds to
        // 115 and throws.
        if (roundToFive) {
            value = Math.round(value / 5.0f) * 5;
        }

        // Bounds are inclusive; beans, which are never rounded, are checked exactly as given.
        if (value < range.first || value > range.second) {
            throw new IllegalArgumentException("Allowed Range: [" + range.first + ", " + range.second + "], delivered: " + value);
        }

        return value;
    }
}
