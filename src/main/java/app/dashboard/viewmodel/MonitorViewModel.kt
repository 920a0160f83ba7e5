/*
 * Merges several repository streams into view-ready data for a monitoring dashboard. The objects
 * stream enriches each object with its company, group, record, shipment, distance and ownership
 * data. It does this only once objects, groups, companies, records and the user are all present;
 * shipments and location may be missing. The events stream attaches object names and matching
 * rules to each event. The remaining properties pass repository streams straight through, and
 * getObjSharingTypes reads the latest enriched objects.
 */
package app.dashboard.viewmodel

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.combo.repository.ComboRepository
import app.util.MergedLiveData
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList
import pl.cysavo.pda.android.shared.data.OnlineDataInfo
import pl.garbevio.m.comboclientmobile.model.ClientRecDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList
import pl.garbevio.m.comboclientmobile.model.ClientUserData
import pl.garbevio.m.comboclientmobile.model.DbEventData
import pl.garbevio.m.comboclientmobile.model.ObjSharingType
import pl.garbevio.m.comboclientmobile.model.ShipmentItemList

class MonitorViewModel {

    /**
     * Fed by callers; it is slot 5 of the objects merge and is optional there, so enrichment
     * proceeds without it.
     */
    val location = MutableLiveData<Location>()
    /**
     * This class only ever sets it to false, once enrichment succeeds; raising it to true is left
     * to callers.
     */
    val loading = MutableLiveData(false)

    val objects = MergedLiveData(
        arrayOf(
            ComboRepository.getInstance().observeObjects(),
            ComboRepository.getInstance().observeGroups(),
            ComboRepository.getInstance().observeCompanies(),
            ComboRepository.getInstance().observeRecData(),
            ComboRepository.getInstance().observeShipments(),
            location,
            ComboRepository.getInstance().observeUser()
        )
    ) {
        // Indices follow the array order above; slots 4 (shipments) and 5 (location) are
        // deliberately not required.
        var objects: ClientObjDataExtendedList? = null
        if (
            it[0] != null &&
            it[1] != null &&
            it[2] != null &&
            it[3] != null &&
            it[6] != null
        ) {
            objects = enrichObjects(
                it[0] as ClientObjDataExtendedList,
                it[1] as ClientSimpleGroupDataList,
                it[2] as ClientSimpleCompanyDataList,
                it[3] as ClientRecDataList,
                it[4] as ShipmentItemList?,
                it[5] as Location?,
                it[6] as ClientUserData
            )
            // postValue is used so the clear works from any thread.
            loading.postValue(false)
        }
        if (objects != null) {
            // Global flag shared by every instance: 200 objects sets it true, 199 sets it false,
            // and a null result leaves it unchanged.
            ClientObjDataExtended.supportsDynamicMapActions = objects.size >= 200
        }
        return@MergedLiveData objects
    }

    val groups: LiveData<ClientSimpleGroupDataList> by lazy {
        ComboRepository.getInstance().observeGroups()
    }

    val companies: LiveData<ClientSimpleCompanyDataList> by lazy {
        ComboRepository.getInstance().observeCompanies()
    }

    val signalCount: LiveData<Int> by lazy {
        ComboRepository.getInstance().observeUnconfirmedCount()
    }

    val events = MergedLiveData(
        arrayOf(
            ComboRepository.getInstance().observeObjects(),
            ComboRepository.getInstance().observeEvents(),
            ComboRepository.getInstance().observeEventRules()
        )
    ) {
        val events: ClientSimpleEventDataList
        if (
            it[0] != null &&
            it[1] != null &&
            it[2] != null
        ) {
            // Events are mutated in place and the same list instance is emitted.
            val objectsList = it[0] as ClientObjDataExtendedList
            events = it[1] as ClientSimpleEventDataList
            val dbEvents = it[2] as ArrayList<DbEventData>
            events.forEach { event ->
                event.ObjName = objectsList.getObj(event.ObjId)?.ObjName
                // Uses the first rule whose EventId equals the event's RuleId; none matching gives
                // null.
                event.dbEventData = dbEvents.firstOrNull { rule -> rule.EventId == event.RuleId }
            }
        } else events = ClientSimpleEventDataList()
        return@MergedLiveData events
    }

    val objStates: LiveData<OnlineDataInfo> by lazy {
        ComboRepository.getInstance().observeOnlineDataInfo(OnlineDataInfo.DataTypes.ObjState)
    }

    val changes: LiveData<OnlineDataInfo> by lazy {
        ComboRepository.getInstance().observeOnlineDataInfo(OnlineDataInfo.DataTypes.Change)
    }

    val eventChanges: LiveData<OnlineDataInfo> by lazy {
        ComboRepository.getInstance().observeOnlineDataInfo(OnlineDataInfo.DataTypes.Event)
    }

    // Fills each object with company, group, record, shipment and location data
    private fun enrichObjects(
        objects: ClientObjDataExtendedList,
        groups: ClientSimpleGroupDataList,
        companies: ClientSimpleCompanyDataList,
        data: ClientRecDataList,
        shipments: ShipmentItemList?,
        location: Location?,
        user: ClientUserData
    ): ClientObjDataExtendedList {
        // Each object is updated in place and the same instances are wrapped in a new list.
        val enriched = objects.map { obj ->
            obj.updateBy(companies, groups)
            obj.updateByRec(data.getRecForObj(obj.objId))
            // A shipment item is attached only when shipments exist and the object has a last
            // sample record.
            if (shipments != null) obj.LastSampleRec?.let {
                obj.setShipmentItem(shipments.getShipmentItem(it.ShipmentItemId))
            }
            if (location != null) obj.updateByLocation(location.latitude, location.longitude)
            // Recomputed on every emission, so changing the user's MyObjId moves the flag.
            obj.setMyObj(obj.objId == user.MyObjId)
            obj
        }
        return ClientObjDataExtendedList(enriched)
    }

    fun getObjSharingTypes(): ArrayList<ObjSharingType> {
        val sharingTypes = ArrayList<ObjSharingType>()
        // Returns an empty list if objects has not produced a value yet.
        objects.value?.forEach {
            // Skips "any item" entries and None, and drops duplicates while keeping first-seen
            // order, so types A, A, None, B give A, B.
            if(!it.isAnyItem && !sharingTypes.contains(ObjSharingType.fromInteger(it.ObjSharingType)) && it.ObjSharingType != ObjSharingType.None.value) {
                sharingTypes.add(ObjSharingType.fromInteger(it.ObjSharingType))
            }
        }
        return sharingTypes
    }

}
