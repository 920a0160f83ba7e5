/*
 * Lists the coffees the view model provides for an object and, for a chosen one, opens either
 * parameter editing or brewing. The adapter and the list observer share one items list; the
 * observer replaces its contents and refreshes the adapter on each update. A second observer turns
 * machine status codes into warning dialogs. Item clicks and selection changes lead to
 * CoffeeParamsActivity or CoffeeGenerationActivity.
 */
package pl.cysavo.pda.android.alttaxishared.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.cysavo.pda.android.easysharebusiness.R
import app.ui.list2.UndoableListAdapter.ItemListener
import app.ui.list2.UndoableListAdapter.UndoableViewHolder
import app.util.DialogUtils
import app.util.DialogUtils.DialogListener
import app.coffee.CoffeeRepository
import selneria.viewmodel.CoffeeListViewModel
import selneria.viewmodel.CoffeeListViewModelFactory
import app.ui.list.CoffeeAdapter
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.GetCoffeeMachineStatusResponseParameters
import pl.cysavo.pda.android.shared.view.ProgressLayout

class CoffeeListActivity : ObjectProgressActivity(), ItemListener<CoffeeData> {
    companion object {
        /**
         * Passes only the object id, which openGeneration reads back with -1 as the default.
         */
        fun start(fromActivity: Activity, objId: Int) {
            val intent = Intent(fromActivity,
                    CoffeeListActivity::class.java
            )
            intent.putExtra("OBJ_ID_KEY", objId)
            fromActivity.startActivity(intent)
        }
    }

    /**
     * The same list instance is handed to CoffeeAdapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private val items = ArrayList<CoffeeData>()
    private var viewModel: CoffeeListViewModel? = null


    private fun openGeneration(coffeeData: CoffeeData?) {
        // Default recipe used when brewing without the parameter screen: every setting is 50
        // except Sugar, which is 0.
        val coffeeParameters = CoffeeParameters().apply {
            Volume = 50
            Temperature = 50
            Milk = 50
            Chocolate = 50
            Water = 50
            Beans = 50
            Sugar = 0
        }
        // The object id comes from this activity's intent and is -1 if missing. coffeeData must
        // not be null, or the !! throws.
        CoffeeGenerationActivity.Companion.start(this,
            intent.getIntExtra("OBJ_ID_KEY", -1), coffeeData!!.CoffeeType, coffeeParameters)
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)

        setContentView(R.layout.coffee_list)
        createToolbar(R.id.coffee_toolbar,
                getString(R.string.order_coffee),
                null, accentColor, false, null) { onBackPressed() }

        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = CoffeeAdapter(
            this,
            items,
            this
        )

        val coffeeRepository = CoffeeRepository(null, null, null)
        viewModel = ViewModelProviders.of(this, CoffeeListViewModelFactory(coffeeRepository)).get(CoffeeListViewModel::class.java)

        viewModel?.let { viewModel ->
            viewModel.coffeeList?.observe(
                this, { coffees ->
                    items.clear()
                    items.addAll(coffees)
                    (findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as CoffeeAdapter).notifyDataSetChanged()
                })
        }

        viewModel?.let { viewModel ->
            viewModel.progress?.observe(
                this, { progressStatus ->
                    val dialogListener: DialogListener = EmptyDialogCallback()

                    // Only three codes get a dialog: the machine's Error and Busy statuses and
                    // CoffeeHelper's NoBeaconFound code. Any other value is ignored. The messages
                    // say the device failed, is already making coffee, or is too far away.
                    if (progressStatus == GetCoffeeMachineStatusResponseParameters.Statuses.Error.value) {
                        DialogUtils.showPositiveTextDialog(
                            this,
                            "Błąd urządzenia przygotowującego kawę. Zapytaj obsługę o szczegóły.",
                            "OK",
                            dialogListener
                        )
                    } else if (progressStatus == GetCoffeeMachineStatusResponseParameters.Statuses.Busy.value) {
                        DialogUtils.showPositiveTextDialog(
                            this,
                            "Urządzenie jest w trakcie przygotowania kawy.",
                            "OK",
                            dialogListener
                        )
                    } else if (progressStatus == CoffeeHelper.ErrorCodes.NoBeaconFound.value) {
                        DialogUtils.showPositiveTextDialog(
                            this,
                            "Jesteś za daleko od urządzenia..",
                            "OK",
                            dialogListener
                        )
                    }
                })

        }
    }

    override fun getProgressLayout(): ProgressLayout {
        return findViewById<ProgressLayout>(R.id.progressLayout)!!
    }

    override fun isUndoEnabled(): Boolean {
        return false
    }
    override fun onItemClick(holder: UndoableViewHolder<CoffeeData>?, item: CoffeeData?, action: Int) {
        // Action 1 opens the parameter screen for the item's coffee type, action 2 brews at once
        // with the default parameters, and other actions do nothing.
        if (action == 1) {
            CoffeeActivity.launcher.start(
                this,
                CoffeeParamsActivity::class.java,
                objId,
                item!!.CoffeeType
            )

        } else if (action == 2) {
            openGeneration(item)
        }
    }
    override fun onItemRemoved(holder: UndoableViewHolder<CoffeeData>?, item: CoffeeData?, position: Int) {

    }

    override fun onItemSwapped(item1: CoffeeData?, item2: CoffeeData?) {

    }

    override fun onSelectionChanged(holder: UndoableViewHolder<CoffeeData>?, item1: CoffeeData?, item2: CoffeeData?) {
        // Any selection change opens brewing for the first item with the default parameters.
        openGeneration(item1)
    }

    override fun clearCounts() {
        super.clearCounts()
        // Each count reset ends in a getPendingState call through reloadData.
        reloadData()
    }

    fun reloadData() {
        getPendingState()
    }
}
