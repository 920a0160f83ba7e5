/*
 * Gives screens a single access point to the local database for rent, parking, payment,
 * reservation, service-order and money-box data. Reads return LiveData mapped from DAO loads into
 * list wrapper types, with a new empty wrapper when no rows exist. Saves run on GlobalScope
 * coroutines and then mark their data type as loaded in ComboRepository. Payment data and promo
 * deposit definitions are refreshed from the server when read, and server results reach callers
 * only by being written to the database. Rent operations made without internet are handed to a
 * lazily created RentOperationManager.
 */
package app.coffee

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import app.selneria.application.SelneRiaApplication
import app.selneria.engine.SelneRiaEngine
import app.combo.repository.ComboRepository
import app.history.tasks.RequestEngine
import app.rent.cache.OperationResult
import app.rent.cache.PendingOperation
import app.rent.cache.RentOperationManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.slf4j.LoggerFactory
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData
import pl.cysavo.pda.android.alttaxishared.data.MoneyBox
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData
import pl.cysavo.pda.android.alttaxishared.data.ParkingData
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList
import pl.cysavo.pda.android.alttaxishared.data.RentData
import pl.cysavo.pda.android.alttaxishared.data.RentDataList
import pl.cysavo.pda.android.alttaxishared.data.ReservationData
import pl.cysavo.pda.android.alttaxishared.data.ReservationList
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem
import pl.cysavo.pda.android.alttaxishared.database.SelneRiaDatabaseClient
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams
import pl.cysavo.pda.android.shared.data.ObjInputStateData
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList
import pl.cysavo.pda.android.shared.data.OnlineDataInfo

object SelneRiaRepository {

    /**
     * The forms under which Java callers reach this object.
     */
    @JvmField val instance = this
    @JvmField val repository = this

    private val logger = LoggerFactory.getLogger(SelneRiaRepository::class.java)

    /**
     * Created on first use, so the application object must be available by then. The one client is
     * shared by every method of this object.
     */
    private val databaseLazy = lazy { SelneRiaDatabaseClient(SelneRiaApplication.getApplication()) }
    private val database: SelneRiaDatabaseClient get() = databaseLazy.value

    /**
     * Rent operations made without internet are kept here until they are sent.
     */
    private val rentOperationsLazy = lazy { RentOperationManager(SelneRiaApplication.getApplication()) }
    private val rentOperations: RentOperationManager get() = rentOperationsLazy.value

    /**
     * Returns at once and deletion runs later on GlobalScope, so a read made right after this call
     * may still see the old rows.
     */
    fun deleteAllData() {
        GlobalScope.launch {
            database.deleteAllData()
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //    FETCHING FROM SERVER
    private fun refreshPaymentData() {
        fun markAsLoaded() = ComboRepository.markAsLoaded(OnlineDataInfo.DataTypes.PaymentData, true)

        GlobalScope.launch {
            val info =
                ComboRepository.getOnlineDataInfo(OnlineDataInfo.DataTypes.PaymentData)
            // A fetch happens only when there is no info record, no load time, or the last load is
            // 20 minutes old or more. For example, a load 5 minutes ago gives true here and skips
            // the request.
            val loadFromServer = info?.LastLoadedTime
                ?.isAfter(DateTime.now().minusMinutes(20)) ?: false

            if (!loadFromServer) {
                SelneRiaEngine.fetchPaymentData(object : RequestEngine.Callback<ClientPaymentDataList> {
                    override fun onFinished() {}
                    override fun onSuccess(result: ClientPaymentDataList)  {
                        // The server result is only written to the database, and callers of
                        // getPaymentData see it through the DAO's LiveData. The type is marked as
                        // loaded only after a successful insert, so a failed request is tried
                        // again on the next read.
                        database.paymentDataDao.insertAll(result)
                        markAsLoaded()
                    }
                    // Errors are only logged, which leaves the stored rows and the last load time
                    // unchanged.
                    override fun onError(errorCode: Int) {
                        logger.error("Error during payment data loading, errorCode: $errorCode")
                    }
                })
            }
        }
    }

    /**
     * Follows the same 20-minute rule as refreshPaymentData, keyed on the PromoDepositDefinition
     * load time.
     */
    private fun refreshPromoDepositDefinitionData() {
        fun markAsLoaded() = ComboRepository.markAsLoaded(OnlineDataInfo.DataTypes.PromoDepositDefinition, true)
        GlobalScope.launch {
            val info = ComboRepository.getOnlineDataInfo(OnlineDataInfo.DataTypes.PromoDepositDefinition)
            val loadFromServer = info?.LastLoadedTime?.isAfter(DateTime.now().minusMinutes(20)) ?: false
            if (!loadFromServer) {
                SelneRiaEngine.fetchPromoDepositDefinitions(object : RequestEngine.Callback<PromoDepositDefinitionDataList> {
                    override fun onFinished() {}
                    override fun onSuccess(result: PromoDepositDefinitionDataList) {
                        database.promoDepositDefinitionDao.insertAll(result)
                        markAsLoaded()
                    }
                    override fun onError(errorCode: Int) {
                        logger.error("Error during promo deposit definition data loading, errorCode: $errorCode")
                    }
                })
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //    GET


    fun getInputStates(): LiveData<List<ObjInputStateData>> = database.inputStateDao.load()
    fun getParkingCount() = database.parkingDao.count()
    fun getParkingIds(): List<Long> = database.parkingDao.getIconIds()
    fun getLastChangeId(): Long = database.parkingDao.getMaxChangeId()

    /**
     * The first stored row becomes the main box and the remaining rows become its other boxes. For
     * example, rows [A, B, C] give main box A with [B, C]. No rows give an empty MultiMoneyBox.
     */
    fun getMoneyBox(): LiveData<MultiMoneyBox> =
        Transformations.map(database.moneyBoxDao.load()) {
            if (it.isEmpty()) MultiMoneyBox()
            else MultiMoneyBox(it.first(), ArrayList(it.takeLast(it.size - 1)))
        }


    /**
     * An empty result is mapped to a new empty list rather than wrapping the empty rows.
     */
    fun getParking(): LiveData<ParkingDataList> =
        Transformations.map(database.parkingDao.load()) {
            if (it.isEmpty()) ParkingDataList() else ParkingDataList(it)
        }

    fun getPaymentStatus(): LiveData<ClientPaymentStatusData> {
        return database.paymentStatusDao.load()
    }

    /**
     * Each call starts a background refresh and returns at once with the stored data, so the first
     * value may be older than the server's.
     */
    fun getPaymentData(): LiveData<ClientPaymentDataList> {
        refreshPaymentData()
        return Transformations.map(database.paymentDataDao.load()) {
            if (it.isEmpty()) ClientPaymentDataList() else ClientPaymentDataList(it)
        }
    }

    fun getPromoDepositDefinitions(): LiveData<PromoDepositDefinitionDataList> {
        refreshPromoDepositDefinitionData()
        return Transformations.map(database.promoDepositDefinitionDao.load()) {
            if (it.isEmpty()) PromoDepositDefinitionDataList() else PromoDepositDefinitionDataList(it)
        }
    }

    fun getRentData(): LiveData<RentDataList> =
        Transformations.map(database.currentRentDao.load()) {
            if (it.isEmpty()) RentDataList() else RentDataList(it)
        }

    /**
     * Unlike the other readers, the rows are always wrapped, even when empty.
     */
    fun getReservations(): LiveData<ReservationList> = Transformations.map(database.reservationDao.load()) {
        ReservationList(it)
    }

    /**
     * The given id is matched against the shipment id of stored reservations. Deletion happens on
     * a background coroutine after this call returns.
     */
    @JvmStatic
    fun removeReservation(id: Int) {
        GlobalScope.launch {
            database.reservationDao.deleteByShipmentId(id)
        }
    }

    fun getServiceOrders(): LiveData<ServiceOrderList> = Transformations.map(database.serviceOrderDao.load()) {
        if (it.isEmpty()) ServiceOrderList() else ServiceOrderList(it)
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //    SAVE


    fun savePaymentStatus(data: ClientPaymentStatusData?) {
        // The old status is always deleted first, so passing null clears it. The type is still
        // marked as loaded in that case.
        GlobalScope.launch {
            database.paymentStatusDao.delete()
            if (data != null)
                database.paymentStatusDao.insert(data)

            ComboRepository.markAsLoaded(OnlineDataInfo.DataTypes.PaymentStatus, true)
        }
    }

    fun saveMoneyBox(box: MultiMoneyBox?) {

        GlobalScope.launch {
            if (box?.MoneyBoxes != null) {
                // The main box is stored with a negated id, followed by its other boxes
                box.MoneyBoxId *= -1
                val list = arrayListOf<MoneyBox>(box).apply { addAll(box.MoneyBoxes) }
                val ids = list.map { it.MoneyBoxId }
                // Boxes with ids not being written are removed first, so the table holds this
                // list alone.
                database.moneyBoxDao.deleteByIds(ids)
                database.moneyBoxDao.insert(list)
            } else
                database.moneyBoxDao.delete()


            ComboRepository.markAsLoaded(OnlineDataInfo.DataTypes.MoneyBox, true)
        }
    }

    fun saveParking(result: ParkingDataList) {
        GlobalScope.launch {
            // Rows are only inserted here; parking entries absent from the result stay in the
            // database.
            val list = mutableListOf<ParkingData>().apply { addAll(result) }
            database.parkingDao.insertAll(list)
            ComboRepository.markAsLoaded(OnlineDataInfo.DataTypes.Parking, true)
        }
    }

    fun saveReservations(result: ReservationList) {
        GlobalScope.launch {
            // Stored reservations missing from the given list are removed, then the given ones
            // are rewritten.
            database.reservationDao.deleteExcept(result)
            val list = mutableListOf<ReservationData>().apply { addAll(result) }
            database.reservationDao.insertAll(list)
            ComboRepository.markAsLoaded(OnlineDataInfo.DataTypes.Reservation, true)
        }
    }

    /**
     * Save service order
     */
    @JvmStatic
    fun saveServiceOrder(result: ServiceOrder) {
        GlobalScope.launch {
            // All service-order writers lock the same DAO object, so within this process this
            // insert cannot interleave with a full resync or a problem update.
            synchronized(database.serviceOrderDao) {
                database.serviceOrderDao.insert(result)
            }
        }
    }

    /**
     * Save all service orders, synchronized with previous state of database
     */
    fun saveServiceOrders(list: ServiceOrderList?) {
        GlobalScope.launch {
            synchronized(database.serviceOrderDao) {
                // A null list is treated as an empty list and still marks the type as loaded.
                val innerList = list ?: ServiceOrderList()
                database.serviceOrderDao.insertAll(innerList)
                // Synchronize database state with inner list: orders missing from it are deleted
                database.serviceOrderDao.deleteNotInIds(innerList.map { it.id })
                ComboRepository.markAsLoaded(OnlineDataInfo.DataTypes.ServiceOrder, true)
            }
        }
    }

    fun saveObjInputStates(result: ObjInputStateDataList) {
        GlobalScope.launch {
            // States of objects not in the incoming list are removed; the incoming ones replace theirs.
            database.inputStateDao.deleteByIds(result.map { it.ObjId })
            val list = mutableListOf<ObjInputStateData>().apply { addAll(result) }
            database.inputStateDao.insert(list)
            ComboRepository.markAsLoaded(OnlineDataInfo.DataTypes.CurrentRent, true)
        }
    }

    @JvmStatic
    fun updateServiceOrder(id: Long, problem: ServiceProblem) {
        GlobalScope.launch {
            synchronized(database.serviceOrderDao) {
                // The order is read, changed and written back under the lock, so two concurrent
                // updates to one order do not drop each other's problem.
                val so = database.serviceOrderDao.getById(id)
                val ids = so.problems.map { it.id }
                // A problem already present is replaced at its old position, so the order of
                // problems is kept. For example, ids [3, 5, 8] with problem 5 give index 1, where
                // it is removed and re-added. A new id gives -1 and is appended at the end.
                val index = ids.indexOf(problem.id)

                if (index >= 0) {
                    so.problems.removeAt(index)
                    so.problems.add(index, problem)
                } else {
                    so.problems.add(problem)
                }

                database.serviceOrderDao.insert(so)
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //    RENT OPERATIONS MADE WITHOUT INTERNET

    @JvmStatic
    fun saveStopUsage(data: RentData, params: StopUsageParams, requestTime: DateTime) {
        // Runs on the caller's thread; unlike the save methods above, nothing is launched on
        // GlobalScope here.
        rentOperations.stopUsage(data, params, requestTime)
    }

    /**
     * Stores the finish of the rent with the object's state (may be null) as a stop to send.
     */
    @JvmStatic
    fun saveRentFinish(data: RentData, state: ObjStateData?, requestTime: DateTime) {
        rentOperations.stopUsage(data, StopUsageParams(data.ShipmentId, state, null, false, null), requestTime)
    }

    /**
     * Returns whatever the manager holds for this operation type and shipment, which may be null.
     */
    @JvmStatic
    fun getOperation(operationType: Int, shipmentId: Int): PendingOperation? = rentOperations.getPending(operationType, shipmentId)

    @JvmStatic
    fun sendOperation(operation: PendingOperation?, callback: RequestEngine.Callback<OperationResult>) {
        // The operation may be null and is passed on as it is; the outcome arrives only through
        // the callback.
        rentOperations.enqueue(operation, callback)
    }
}
