/*
 * Lists reservations in one ReservationListView per calendar day, ordered by day and, within a
 * day, by start time. setReservations is the entry point: it picks a page through
 * getReservationStatus and rebuilds the list container from scratch. When the list is null or
 * empty, it shows the empty-state layout instead. Selecting a reservation in any day's list opens
 * the details screen if the application enables it; otherwise the reservation is returned as the
 * activity result. updateContent only switches the heading between relocations and reservations,
 * and toolbar navigation depends on whether this is the application's main activity.
 */
package pl.cysavo.pda.android.alttaxishared.activities

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import pl.cysavo.pda.android.easysharebusiness.R
import app.selneria.application.SelneRiaApplication
import app.controller.LocalObjController
import app.controller.RentFlow
import app.selneria.engine.SelneRiaEngine
import app.ui.list2.UndoableListAdapter
import app.dashboard.viewmodel.AppContext
import org.joda.time.DateTime
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData
import pl.cysavo.pda.android.alttaxishared.data.ReservationData
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataExtended
import pl.cysavo.pda.android.alttaxishared.data.ReservationList
import pl.cysavo.pda.android.alttaxishared.views.ReservationListView
import pl.cysavo.pda.android.shared.view.ProgressLayout

class ReservationListActivity2  : BaseDrawerActivity() {

    override fun initContent(savedInstanceState: Bundle?) {

    }

    override fun saveDataInBackground() {

    }

    override fun getProgressLayout(): ProgressLayout? = findViewById(R.id.activity_reservations_progress_container)

    override fun getPendingState()= null

    override fun onMenuItemClick(item: MenuItem?): Boolean { TODO("Not yet implemented") }

    override fun getLayoutResId() = R.layout.activity_reservationlist2

    override fun getMenuResId()= -1

    override fun getToolbarTitleRes() = R.string.reservation_list_title

    override fun getToolbarStyle() = R.drawable.toolbar_background

    override fun isRentScreenActive() = false

    override fun usesObjData() = false

    override fun createTripManager(): RentFlow? = LocalObjController(this, this)

    override fun isLocationRequired() = false

    override fun getOverlayContainer() = getProgressLayout()

    override fun setReservations(reservations: ReservationList?) {
        showPage(getReservationStatus(reservations))
        showReservations(reservations)
    }

    override fun updateContent(selneRiaExtendedData: SelneRiaExtendedData, isLocalData: Boolean) {
        findViewById<TextView>(R.id.activity_reservationlist_reservation_type)!!.setText(if (SelneRiaEngine.getCurrentUser().ReservationType ==
            ReservationData.ReservationTypes.WithRelocation.value)
            R.string.relocations
        else
            R.string.reservations
        )
    }

    private fun showReservations(reservations: ReservationList?) {
        // Clears the day views from the previous call, so repeated setReservations calls do not
        // append.
        findViewById<LinearLayout>(R.id.activity_reservationlist_listcontainer)!!.removeAllViews()
        // Keys come from dayKey. Each value holds that day's reservations, each paired with its
        // object looked up in AppContext by ObjId.
        val dayToData = HashMap<Int, ArrayList<ReservationDataExtended>>()
        if ((reservations != null) && (!reservations.isEmpty())) {
            findViewById<LinearLayout>(R.id.no_reservation_layout)!!.visibility = View.GONE
            // Reservations grouped by the day they start
            for (reservationData in reservations) {
                if (!dayToData.containsKey(dayKey(reservationData.StartTime)))
                    dayToData[dayKey(reservationData.StartTime)] = ArrayList()
                dayToData[dayKey(reservationData.StartTime)]!!.add(ReservationDataExtended(reservationData,
                    AppContext.getInstance().getObj(reservationData.ObjId)))
            }
            // Sorting the integer keys puts the days in chronological order, because dayKey grows
            // with the date.
            val dayKeys = ArrayList(dayToData.keys)
            dayKeys.sort()
            for (day in dayKeys) {
                val dayReservations = dayToData[day]!!
                // Lists with a single reservation need no sort.
                if (dayReservations.size > 1) dayReservations.sortWith(ReservationStartComparator())
                // Only onSelectionChanged does anything; removal, click and swap callbacks are
                // ignored and undo is disabled.
                val listView = ReservationListView(this, object : UndoableListAdapter.ItemListener<ReservationData> {
                    override fun onSelectionChanged(h: UndoableListAdapter.UndoableViewHolder<ReservationData>?, newSelectedItem: ReservationData, oldSelectedItem: ReservationData?) {
                        openReservation(newSelectedItem)
                    }

                    override fun onItemRemoved(h: UndoableListAdapter.UndoableViewHolder<ReservationData>?, itemRemoved: ReservationData?, undoItem: Int) {

                    }

                    override fun isUndoEnabled() = false

                    override fun onItemClick(h: UndoableListAdapter.UndoableViewHolder<ReservationData>?, clickedItem: ReservationData?, position: Int) {

                    }

                    override fun onItemSwapped(a: ReservationData?, b: ReservationData?) {

                    }
                })
                listView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
                findViewById<LinearLayout>(R.id.activity_reservationlist_listcontainer)!!.addView(listView)
                // Each day gets its own view, added to the container before its reservations are
                // set.
                listView.setReservations(dayReservations)
            }
        } else
            findViewById<LinearLayout>(R.id.no_reservation_layout)!!.visibility = View.VISIBLE
    }

    /**
     * dayOfYear is at most 366, so year*1000 + dayOfYear is unique per day and keeps date order.
     * For example, day 45 of one year gives year*1000+45, which is below day 1 of the next year
     * (year*1000+1001). The key uses the DateTime's own time zone.
     */
    private fun dayKey(time: DateTime) = time.year * 1000 + time.dayOfYear

    /**
     * The comparator is generic but casts both arguments to ReservationDataExtended, so it is only
     * used on the per-day lists built above. compareValues orders a null StartTime first.
     */
    private class ReservationStartComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int =  compareValues((a as ReservationDataExtended).StartTime,
                (b as ReservationDataExtended).StartTime)
    }

    private fun openReservation(data : ReservationData) {
        val app = SelneRiaApplication.getApplication()
        // Both objects are looked up in AppContext: the reservation's own object and its master
        // object.
        if (app.isReservationDetailsEnabled()) {
            ReservationDetailsActivity.startDetailsActivity(this, data, AppContext.getInstance().getObj(data.ObjId),
                AppContext.getInstance().getObj(data.MasterObjId))
        }
        else
            returnResult(data)

    }

    override fun onToolbarNavigationClick() {
        val app = SelneRiaApplication.getApplication()
        // As the main activity, navigation is left to the drawer base class. Otherwise the screen
        // finishes with RESULT_CANCELED, so the caller receives no reservation.
        if (app.mainActivityClass == ReservationListActivity2::class.java)
            super.onToolbarNavigationClick()
        else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
