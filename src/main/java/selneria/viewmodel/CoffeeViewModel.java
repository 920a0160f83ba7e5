/*
 * Drives a coffee order over the car service connection as a chain of asynchronous requests and
 * publishes its state through LiveData. makeCoffee sends a make request through
 * CoffeeHelper.DoRequest with a CoffeeMakeListener. An accepted response stores the command UID
 * and switches to status requests, which repeat one second apart until an end status. Each
 * makeCoffee call creates its own IntRef and ObjectRef boxes, shared by the listener and its
 * delayed callbacks.
 */
package selneria.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import app.coffee.CoffeeRepository;
import app.util.DelayedCalls;
import app.util.EmailHelper;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.GetCoffeMachineStatusResponseData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeResponseData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeResponseDataParameters;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeStatusResponseData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeStatusResponseParameters;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public final class CoffeeViewModel extends ViewModel {
    private final CoffeeRepository repository;

    /**
     * Progress encoding used by the listener: 5 once a make request is accepted, 5 + 15 × status
     * while making, 100 at the end, and a negative value carrying the negated error or status
     * code.
     */
    private final MutableLiveData<Integer> progress;
    private final MutableLiveData<CoffeeData> coffeeData;
    /**
     * Only changed through setInProgress; makeCoffee and its listener never touch it.
     */
    private final MutableLiveData<Boolean> inProgress;

    public CoffeeViewModel(CoffeeRepository coffeeRepository) {
        Intrinsics.checkNotNullParameter(coffeeRepository, "coffeeRepository");

        this.repository = coffeeRepository;
        this.coffeeData = new MutableLiveData<>();
        this.progress = new MutableLiveData<>(0);
        this.inProgress = new MutableLiveData<>(false);
    }

    public final MutableLiveData<Integer> getProgress() { return progress; }

    public final MutableLiveData<CoffeeData> getCoffeeData() {
        return this.coffeeData;
    }

    public final MutableLiveData<Boolean> getInProgress() {
        return this.inProgress;
    }



    /**
     * cupNumber, type and parameters are kept in the listener so a NoData error before acceptance
     * can rebuild the identical make request; the -1 first argument is the same on every make
     * request.
     */
    public final void makeCoffee(CarControlActivity.CarServiceConnection btCarControlServiceConnection, ClientObjDataExtended obj, CoffeeType coffeeType, CoffeeParameters coffeeParameters, int cupNumber) {
        Intrinsics.checkNotNullParameter(btCarControlServiceConnection, "btCarControlServiceConnection");
        Intrinsics.checkNotNullParameter(obj, "obj");
        Intrinsics.checkNotNullParameter(coffeeType, "coffeeType");
        Intrinsics.checkNotNullParameter(coffeeParameters, "coffeeParameters");

        // Boxes shared by reference with the listener: errorRetries acts as a 0/1 flag for an
        // accepted make request, pollCount stays 0 as the counter for status requests, and
        // commandUid stays empty until a response supplies it.
        IntRef errorRetries = new IntRef();
        errorRetries.element = 0;
        IntRef pollCount = new IntRef();
        pollCount.element = 0;
        ObjectRef commandUid = new ObjectRef();
        commandUid.element = "";

        CoffeeMakeListener listener = new CoffeeMakeListener(this, errorRetries, commandUid, btCarControlServiceConnection, obj, pollCount, cupNumber, coffeeType, coffeeParameters);

        // The first request goes out with counter 0; every later step is driven by the listener
        // callbacks.
        CoffeeHelper.DoRequest(btCarControlServiceConnection,
                obj,
                pollCount.element,
                CoffeeHelper.GetMakeCoffeeRequestJson(-1,cupNumber,coffeeType,coffeeParameters),
                listener);

    }

    public final void setInProgress(boolean inProgress) {
        this.inProgress.setValue(inProgress);
    }


    /**
     * Sets 0 for a clean state before the next order; callbacks of an order still running can
     * overwrite it.
     */
    public final void resetProgress() { progress.setValue(0);}

    /**
     * A null type leaves the previous coffeeData value in place; otherwise whatever the repository
     * returns is published.
     */
    public final void loadCoffeeData(CoffeeType coffeeType) {
        if (coffeeType != null) {
            coffeeData.setValue(this.repository.findCoffee(coffeeType));
        }
    }


    /**
     * Handles every response for one order and re-sends through DoRequest with itself, so one
     * instance serves the whole order; setValue requires the main thread, so these callbacks must
     * arrive there.
     */
    public final class CoffeeMakeListener implements CoffeeHelper.CoffeeMachineDataListener {
        final CoffeeViewModel viewModel;

        final IntRef errorRetries;
        final ObjectRef commandUid;
        final CarControlActivity.CarServiceConnection btCarControlServiceConnection;
        final ClientObjDataExtended obj;
        final IntRef pollCount;
        final int cupNumber;
        final CoffeeType coffeeType;
        final CoffeeParameters coffeeParameters;


        CoffeeMakeListener(CoffeeViewModel viewModel, IntRef errorRetries, ObjectRef commandUid, CarControlActivity.CarServiceConnection btCarControlServiceConnection, ClientObjDataExtended obj, IntRef pollCount, int cupNumber, CoffeeType coffeeType, CoffeeParameters coffeeParameters) {
            this.viewModel = viewModel;
            this.errorRetries = errorRetries;
            this.commandUid = commandUid;
            this.btCarControlServiceConnection = btCarControlServiceConnection;
            this.obj = obj;
            this.pollCount = pollCount;
            this.cupNumber = cupNumber;
            this.coffeeType = coffeeType;
            this.coffeeParameters = coffeeParameters;
        }



        @Override
        public void onError(CoffeeHelper.ErrorCodes errorCode, int param) {
            Intrinsics.checkNotNullParameter(errorCode, "errorCode");
            EmailHelper.logInfo("CoffeMachineDataListener onError: "+errorCode);
            // NoData with param 0 or 1 is retried with param + 1; any other code, or param above
            // 1, ends the order with progress -errorCode.value. Example: NoData with param 1 sends
            // with 2, with param 2 it publishes the negated NoData value. Before acceptance the
            // make request is re-sent at once, after it a status request follows one second later.
            if ((param > 1) || (errorCode.value != CoffeeHelper.ErrorCodes.NoData.value)) {
                this.viewModel.getProgress().setValue(-errorCode.value);
            } else if (this.errorRetries.element > 0) {
                // The make request was already accepted: retry the status request after a delay
                final class RetryMakeCoffeeCallback implements DelayedCalls.DelayedAction {
                    final CoffeeMakeListener listener;
                    final int attempt;

                    @Override
                    public final void delayedMethodToCall() {
                        // Reads the listener's commandUid when the delay fires, so it uses the UID
                        // stored by onMakeCoffeeResponseDataReceived.
                        CoffeeHelper.DoRequest(this.listener.btCarControlServiceConnection, this.listener.obj, this.attempt + 1, CoffeeHelper.GetMakeCoffeeStatusRequestJson((String) commandUid.element), this.listener);
                    }

                    RetryMakeCoffeeCallback(CoffeeMakeListener listener, int attempt) {
                        this.listener = listener;
                        this.attempt = attempt;
                    }
                }
                // attempt holds param here, so the delayed request is sent with param + 1.
                DelayedCalls.scheduleDelayed(new RetryMakeCoffeeCallback(this, param), 1000L);
            } else {
                // No command accepted yet: send the make request again
                CoffeeHelper.DoRequest(this.btCarControlServiceConnection,
                    this.obj,
                    param + 1,
                    CoffeeHelper.GetMakeCoffeeRequestJson(-1,cupNumber,coffeeType,coffeeParameters),
                    this);
            }

        }


        @Override
        public void onMakeCoffeeResponseDataReceived(MakeCoffeeResponseData data) {
            Intrinsics.checkNotNullParameter(data, "data");
            EmailHelper.logInfo("MakeCoffeResponseData statusCode: "+data.Params.StatusCode);
            // Any code above InProgress is a rejection and is published negated; InProgress or
            // lower counts as accepted.
            if (data.Params.StatusCode > MakeCoffeeResponseDataParameters.StatusCodes.InProgress.value) {
                this.viewModel.getProgress().setValue(-data.Params.StatusCode);
            } else {
                this.viewModel.getProgress().setValue(5);
                // Marks the order as accepted so later NoData errors poll the status instead of
                // sending a second make request.
                this.errorRetries.element = 1;
                ObjectRef uidRef = this.commandUid;
                uidRef.element = data.Params.CommandUID;
                // The first status request goes out at once; later ones are spaced by the
                // one-second callbacks below.
                CoffeeHelper.DoRequest(this.btCarControlServiceConnection, this.obj, this.pollCount.element, CoffeeHelper.GetMakeCoffeeStatusRequestJson(data.Params.CommandUID), this);
            }
        }



        @Override
        public void onMakeCoffeeResponseStatusDataRecieved(MakeCoffeeStatusResponseData status) {
            Intrinsics.checkNotNullParameter(status, "status");
            EmailHelper.logInfo("MakeCoffeeStatusResponseData statusCode: "+status.Params.Status);
            // Error ends polling: progress gets the negated status and no further request is
            // scheduled.
            if (status.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.Error.value) {
                this.viewModel.getProgress().setValue(-status.Params.Status);
            } else if (status.Params.Status >= MakeCoffeeStatusResponseParameters.StatusCodes.Init.value && status.Params.Status < MakeCoffeeStatusResponseParameters.StatusCodes.Success.value) {
                // Each in-range status adds a step of 15 to the accepted value 5; for example
                // status 3, if inside the range, gives 5 + 45 = 50.
                this.viewModel.getProgress().setValue(5 + 15 * status.Params.Status);
                final class StatusPollCallback implements DelayedCalls.DelayedAction {
                    final CoffeeMakeListener listener;
                    final MakeCoffeeStatusResponseData status;

                    StatusPollCallback(CoffeeMakeListener listener, MakeCoffeeStatusResponseData status) {
                        this.listener = listener;
                        this.status = status;
                    }

                    @Override
                    public final void delayedMethodToCall() {
                        CoffeeHelper.DoRequest(this.listener.btCarControlServiceConnection, this.listener.obj, this.listener.pollCount.element, CoffeeHelper.GetMakeCoffeeStatusRequestJson(this.status.Params.CommandUID), this.listener);
                    }
                }

                // The next poll reuses the UID from this response, not the stored commandUid.
                DelayedCalls.scheduleDelayed(new StatusPollCallback(this, status), 1000L);
            } else if (status.Params.Status == MakeCoffeeStatusResponseParameters.StatusCodes.NoCup.value) {
                // NoCup publishes a negative value but keeps polling every second, so progress
                // turns positive again once an in-range status arrives.
                this.viewModel.getProgress().setValue(-status.Params.Status);
                final class NoCupPollCallback implements DelayedCalls.DelayedAction {
                    final CoffeeMakeListener listener;
                    final MakeCoffeeStatusResponseData status;

                    NoCupPollCallback(CoffeeMakeListener listener, MakeCoffeeStatusResponseData status) {
                        this.listener = listener;
                        this.status = status;
                    }

                    @Override
                    public final void delayedMethodToCall() {
                        CoffeeHelper.DoRequest(this.listener.btCarControlServiceConnection, this.listener.obj, this.listener.pollCount.element, CoffeeHelper.GetMakeCoffeeStatusRequestJson(this.status.Params.CommandUID), this.listener);
                    }
                }

                DelayedCalls.scheduleDelayed(new NoCupPollCallback(this, status), 1000L);
            } else {
                // Success and any status not matched above end polling with 100.
                this.viewModel.getProgress().setValue(100);
            }
        }

        @Override
        public void onGetCoffeeMachineStatusReceived(GetCoffeMachineStatusResponseData status) {

        }
    }

}
