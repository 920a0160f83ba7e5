/*
 * Wraps the app's AppDatabases instance behind a single object that reads, observes and writes the
 * combo client's data. Plain getters return DAO results directly or wrapped in list types, and the
 * observe methods map DAO LiveData into those same wrappers. Writes that take a wait flag run on
 * the caller's thread when it is true, and are otherwise launched on GlobalScope without waiting.
 * applyDataChange merges a server change response into objects, groups and companies, then stamps
 * the Change data type. saveSession stores the startup params and user before applying that
 * change, because applyDataChange reads the stored user.
 */
package app.combo.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import app.session.AppSession
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList
import pl.cysavo.pda.android.shared.data.OnlineDataInfo
import pl.cysavo.pda.android.shared.database.AppDatabases
import pl.garbevio.m.comboclientmobile.model.ClientRecData
import pl.garbevio.m.comboclientmobile.model.ClientRecDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList
import pl.garbevio.m.comboclientmobile.model.ClientUserData
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams
import pl.garbevio.m.comboclientmobile.model.ConfigData
import pl.garbevio.m.comboclientmobile.model.DbEventData
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeResponse
import pl.garbevio.m.comboclientmobile.model.ShipmentItem
import pl.garbevio.m.comboclientmobile.model.ShipmentItemList

object ComboRepository {

    /**
     * The forms under which Java and Kotlin callers reach this object.
     */
    @JvmField val instance = this
    fun getInstance(): ComboRepository = this

    private val logger: Logger = LoggerFactory.getLogger(ComboRepository::class.java)

    /**
     * AppSession.application() is not called until the first DAO access. Kotlin's default
     * synchronized lazy builds only one AppDatabases even when several threads reach it at once.
     */
    private val databaseLazy: Lazy<AppDatabases> = lazy {
        AppDatabases(AppSession.application())
    }

    private val database: AppDatabases
        get() = databaseLazy.value

    /**
     * With wait set to true, the write blocks the calling thread. With false, the call returns
     * before the row is written, and a failure surfaces in the coroutine rather than to the
     * caller. This method uses saveWithOffset, while markAsLoaded uses saveNow.
     */
    fun markAsNotLoaded(dataType: OnlineDataInfo.DataTypes, wait: Boolean) {
        if (wait)
            database.onlineDataInfoDao().saveWithOffset(dataType)
        else
            GlobalScope.launch {
                database.onlineDataInfoDao().saveWithOffset(dataType)
            }
    }

    fun markAsLoaded(dataType: OnlineDataInfo.DataTypes, wait: Boolean) {
        if (wait)
            database.onlineDataInfoDao().saveNow(dataType)
        else
            GlobalScope.launch {
                database.onlineDataInfoDao().saveNow(dataType)
            }
    }

    /**
     * Follows the same wait/launch split as markAsNotLoaded, so with wait set to false a read made
     * right after this call may still see the old data.
     */
    fun deleteComboData(wait: Boolean) {
        if (wait)
            database.deleteComboData()
        else
            GlobalScope.launch {
                database.deleteComboData()
            }
    }

    fun getOnlineDataInfo(dataType: OnlineDataInfo.DataTypes): OnlineDataInfo? {
        return database.onlineDataInfoDao().findByType(dataType)
    }

    fun observeOnlineDataInfo(dataType: OnlineDataInfo.DataTypes): LiveData<OnlineDataInfo> {
        return database.onlineDataInfoDao().loadByType(dataType)
    }

    fun getCompanies(): ClientSimpleCompanyDataList {
        val data = database.companyDao().get()
        return ClientSimpleCompanyDataList(data)
    }

    fun getConfig(companyName: String): ConfigData? {
        return database.configDao().get(companyName)
    }

    fun getLastEventDate(): DateTime? {
        return database.eventDao().lastEventDate()
    }

    fun getGroups(): ClientSimpleGroupDataList {
        val data = database.groupDao().get()
        return ClientSimpleGroupDataList(data)
    }

    fun getEventCount(): Long {
        return database.eventDao().count()
    }

    fun getObjects(): ClientObjDataExtendedList {
        return ClientObjDataExtendedList(database.clientObjDataDao().get())
    }

    fun getRecData(): ClientRecDataList {
        val data = database.recDao().get()
        return ClientRecDataList(data)
    }

    fun getStartupParams(): ComboStartupParams {
        return database.startupDao().get()
    }

    fun getUser(): ClientUserData? {
        return database.userDao().get()
    }

    fun hasNoUser(): Boolean {
        return database.userDao().isEmpty()
    }

    /**
     * The DAO list is wrapped again on every emission, so each observer update delivers a new
     * ClientSimpleCompanyDataList.
     */
    fun observeCompanies(): LiveData<ClientSimpleCompanyDataList> {
        return Transformations.map(database.companyDao().load()) { ClientSimpleCompanyDataList(it) }
    }

    fun observeEvents(): LiveData<ClientSimpleEventDataList> {
        return Transformations.map(database.eventDao().load()) { ClientSimpleEventDataList(it) }
    }

    fun observeGroups(): LiveData<ClientSimpleGroupDataList> {
        return Transformations.map(database.groupDao().load()) { ClientSimpleGroupDataList(it) }
    }

    fun observeObjects(): LiveData<ClientObjDataExtendedList> {
        return Transformations.map(database.clientObjDataDao().load()) { ClientObjDataExtendedList(it) }
    }

    fun observeRecData(): LiveData<ClientRecDataList> {
        return Transformations.map(database.recDao().load()) { ClientRecDataList(it) }
    }

    /**
     * Each emission is copied into a new ArrayList, giving observers the concrete ArrayList type
     * the signature promises.
     */
    fun observeEventRules(): LiveData<ArrayList<DbEventData>> {
        return Transformations.map(database.eventDao().observeRules()) {
            ArrayList(it)
        }
    }

    fun observeShipments(): LiveData<ShipmentItemList> {
        return Transformations.map(database.shipmentItemDao().load()) {
            ShipmentItemList(it)
        }
    }

    fun observeUnconfirmedCount(): LiveData<Int> {
        return database.clientObjDataDao().getLiveCount()
    }

    fun observeUser(): LiveData<ClientUserData> {
        return database.userDao().load()
    }

    fun deleteEventsBefore(before: DateTime) {
        database.eventDao().deleteBefore(before)
    }

    /**
     * The rows are deleted through the event DAO, keyed by object id. The clientObjDataDao tables
     * are not touched here.
     */
    fun deleteObjectsByIds(objIds: HashSet<Int>) {
        database.eventDao().deleteByObjIds(objIds)
    }

    /**
     * The map is keyed by object id and holds that object's unconfirmed event count, so {5: 2}
     * sets object 5's count to 2. With wait set to false, the map is read later inside the
     * coroutine.
     */
    fun save(objId2UnconfirmedEventsCount: HashMap<Int, Int>, wait: Boolean) {
        if (wait)
            database.clientObjDataDao().updateUnconfirmedCounts(objId2UnconfirmedEventsCount)
        else
            GlobalScope.launch {
                database.clientObjDataDao().updateUnconfirmedCounts(objId2UnconfirmedEventsCount)
            }
    }

    /**
     * The insert receives a fresh ArrayList holding the same items as result.
     */
    fun saveRecData(result: ClientRecDataList) {
        database.recDao().insert(ArrayList<ClientRecData>().apply { addAll(result) })
    }

    fun saveEvents(events: ClientSimpleEventDataList, rules: ArrayList<DbEventData>) {
        database.eventDao().insertWithRules(events, rules)
    }

    /**
     * Existing user rows are deleted before the insert, so the new user replaces any stored one.
     * saveSession inserts a user without this delete.
     */
    fun saveUser(user: ClientUserData) {
        database.userDao().delete()
        database.userDao().insert(user)
    }

    fun saveStartupParams(params: ComboStartupParams) {
        database.startupDao().insert(params)
    }

    fun saveConfig(configData: ConfigData) {
        database.configDao().insert(configData)
    }

    fun saveShipments(result: ShipmentItemList) {
        database.shipmentItemDao().insert(ArrayList<ShipmentItem>().apply { addAll(result) })
    }

    /**
     * Within each category, deletes run before inserts, so an id that appears in both the deleted
     * and the changed list stays stored. A null or empty deleted list skips the delete, and a null
     * ChangedGroups or ChangedCompanies skips the insert.
     */
    fun applyDataChange(getMyDataChangeResponse: GetMyDataChangeResponse) {

        if (getMyDataChangeResponse.DeletedObjIds != null && getMyDataChangeResponse.DeletedObjIds.size > 0)
            database.clientObjDataDao()
                .deleteByIds(getMyDataChangeResponse.DeletedObjIds)
        // Each object is flagged as the user's own when its id matches the stored user's object id
        database.clientObjDataDao()
            .insertAll(
                getMyDataChangeResponse.ChangedObjs.map {
                    // The stored user is read again for every changed object. If ChangedObjs is
                    // non-empty and no user is stored, the !! throws. For example, with MyObjId 7,
                    // objects 7 and 9 get the flags true and false.
                    ClientObjDataExtended(
                        it,
                        it.ObjId == database.userDao().get()!!.MyObjId
                    )
                }
            )

        if (getMyDataChangeResponse.DeletedGroupIds != null && getMyDataChangeResponse.DeletedGroupIds.size > 0)
            database.groupDao()
                .deleteByIds(getMyDataChangeResponse.DeletedGroupIds)
        if (getMyDataChangeResponse.ChangedGroups != null)
            database.groupDao()
                .insert(getMyDataChangeResponse.ChangedGroups)

        if (getMyDataChangeResponse.DeletedCompanyIds != null && getMyDataChangeResponse.DeletedCompanyIds.size > 0)
            database.companyDao()
                .deleteByIds(getMyDataChangeResponse.DeletedCompanyIds)
        if (getMyDataChangeResponse.ChangedCompanies != null)
            database.companyDao()
                .insert(getMyDataChangeResponse.ChangedCompanies)

        // The timestamp is written only after every merge above has succeeded. If any step throws,
        // Change keeps its previous stamp.
        database.onlineDataInfoDao().saveNow(OnlineDataInfo.DataTypes.Change)
    }

    fun saveSession(
        comboStartupParams: ComboStartupParams,
        user: ClientUserData,
        response: GetMyDataChangeResponse?,
        recData: ClientRecDataList
    ) {
        // The startup params and user must be stored before applyDataChange runs, because it needs
        // the user to set each object's own-object flag.
        database.startupDao().insert(comboStartupParams)
        database.userDao().insert(user)
        response?.let {
            applyDataChange(it)
        }
        // Rec rows are first deleted for every object id now stored, including ids just added by
        // applyDataChange, and then recData is inserted. For stored objects 3 and 4, their old rec
        // rows are dropped before the new ones arrive.
        database.recDao().deleteByObjIds(database.clientObjDataDao().getObjIds())
        database.recDao().insert(recData)
    }
}
