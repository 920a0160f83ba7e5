/*
 * Runs the coffee order screen for one object. It shows the chosen coffee from the view model,
 * lets the user pick a payment, and starts brewing only after a scanned QR code matches the
 * object. The cup checkbox sets the view model's inProgress flag, which controls the scan button.
 * The scan result waits in scannedObjId until clearCounts passes it, one second later, to
 * startGeneration together with the selected payment and pendingState. Progress updates move the
 * progress view, block going back during a brew and, at 100, let a tap close the screen.
 */
package pl.cysavo.pda.android.alttaxishared.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.google.zxing.integration.android.IntentIntegrator
import java.text.MessageFormat
import pl.cysavo.pda.android.easysharebusiness.R
import app.util.DelayedCalls
import app.util.DialogUtils
import app.util.DialogUtils.DialogListener
import app.util.EmailHelper
import app.util.PriceFormatter
import app.selneria.engine.SelneRiaEngine
import app.soldarel.commands.ErrorCodeHelper
import app.coffee.CoffeeRepository
import app.dashboard.viewmodel.AppContext
import app.history.tasks.RequestEngine.ErrorCallback
import selneria.viewmodel.CoffeeViewModel
import selneria.viewmodel.CoffeeViewModelFactory
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters
import pl.cysavo.pda.android.alttaxishared.views.CoffeeImageView
import pl.cysavo.pda.android.alttaxishared.views.CoffeeProgressView
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView
import pl.cysavo.pda.android.shared.activities.CarControlActivity.CarServiceConnection
import pl.cysavo.pda.android.shared.view.ProgressLayout

class CoffeeGenerationActivity : CoffeeActivity() {
    companion object {
        /**
         * Packs the object id, the coffee type and the Serializable parameters under string keys;
         * startGeneration reads COFFEE_PARAMETERS_KEY back from the intent when brewing begins.
         */
        fun start(fromActivity: Activity, objId: Int, coffeeType: Int, coffeeParameters: CoffeeParameters) {
            val intent = Intent(fromActivity,
                CoffeeGenerationActivity::class.java
            )
            intent.putExtra("OBJ_ID_KEY", objId)
            intent.putExtra("COFFEE_TYPE_KEY", coffeeType)
            intent.putExtra("COFFEE_PARAMETERS_KEY", coffeeParameters)
            fromActivity.startActivity(intent)
        }
    }

    private lateinit var model: CoffeeViewModel
    /**
     * Object id parsed from the last QR scan. It is -1 when the code could not be parsed, and null
     * before any scan or after startGeneration has used it.
     */
    private var scannedObjId: Int? = null

    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)
        setContentView(R.layout.coffee_generation)
        createToolbar(R.id.coffee_toolbar,
            getString(R.string.engine), null,
            accentColor, false, null, View.OnClickListener { onBackPressed() })

        val coffeeRepository = CoffeeRepository(null, null, null)
        model = ViewModelProviders.of(this, CoffeeViewModelFactory(coffeeRepository)).get(
            CoffeeViewModel::class.java
        )

        // Fills the header image, name and formatted price each time the view model publishes data
        // for coffeeType.
        model.coffeeData.observe(this) {
            findViewById<CoffeeImageView>(R.id.coffee_active_image)!!.setCoffeeData(it)
            findViewById<TextView>(R.id.coffee_active_name_text)!!.text = it.Name
            findViewById<TextView>(R.id.coffee_active_price_text)!!.text = PriceFormatter.formatPrice(it.Price)
        }
        model.loadCoffeeData(coffeeType)

        // Any progress update ends the loading state that startGeneration shows under the same
        // tag, then moves the progress view.
        model.progress.observe(this) {
            hideLoading("COFFEE_PRE_PROGRESS")
            updateProgress(it)
        }

        val activity: Activity = this
        findViewById<MaterialButton>(R.id.confirm_button)!!.setOnClickListener {
            // The scanner is offered only while the cup checkbox has set inProgress to true;
            // otherwise a dialog asks the user to change settings.
            if (model.inProgress.value!!) {
                val integrator = IntentIntegrator(activity)
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                integrator.setPrompt(getString(R.string.coffee_scan_qr_message))
                integrator.setOrientationLocked(true)
                integrator.setCameraId(0)
                integrator.setBeepEnabled(true)
                integrator.setBarcodeImageEnabled(true)
                integrator.initiateScan()
            } else {
                DialogUtils.showTitledDialog(this, R.string.coffee_scan_unavailable_text, R.string.coffee_change_settings_message, R.string.close, null)
            }
        }


        findViewById<CoffeeProgressView>(R.id.coffeeProgressView)!!.setOnClickListener {
            // Resetuj progress
            val progressBefore = model.progress.value
            // Only a finished brew (progress exactly 100) is reset and the screen closed; taps at
            // other values skip this.
            if (progressBefore != null && progressBefore == 100) {
                model.resetProgress()
                supportFinishAfterTransition()
            }

            val cupCheckBox = findViewById<CheckBox>(R.id.cupCheckBox)!!
            // Unchecking fires the checkbox listener below, so inProgress becomes false and the
            // confirm button shows the unavailable dialog again.
            cupCheckBox.isChecked = false
        }
        findViewById<CoffeeProgressView>(R.id.coffeeProgressView)!!.setOnConfirmedListener(
            object: CoffeeProgressView.OnConfirmedListener {
                override fun onConfirmed() {
                    // Resetuj progress
                    model.resetProgress()
                    supportFinishAfterTransition()
                }
            }
        )

        // Keeps the view model's inProgress flag equal to the checkbox, which is what the confirm
        // button checks.
        findViewById<CheckBox>(R.id.cupCheckBox)!!.setOnCheckedChangeListener { _, isChecked ->
            model.setInProgress(isChecked)
        }
    }

    override fun getProgressLayout(): ProgressLayout {
        return findViewById(R.id.progressLayout)!!
    }

    override fun shouldShowSnackbar(): Boolean {
        return true
    }

    override fun onSelneRiaDataReady(data: SelneRiaExtendedData, isCreate: Boolean) {
        super.onSelneRiaDataReady(data, isCreate)

        // Runs when payment data fails to load. The dialog is skipped if the activity is already
        // finishing, and its positive button leaves through onBackPressed, which does nothing
        // during a brew.
        val callback: ErrorCallback = object : ErrorCallback {
            override fun onError(errorId: Int) {
                if (!isFinishing) {
                    DialogUtils.showTitledDialogWithButton(this@CoffeeGenerationActivity,
                        getString(ErrorCodeHelper.getErrorStringId(errorId)) + "\n\n" + getString(R.string.coffee_try_again_message),
                        getString(R.string.warning_message),
                        getString(R.string.close),
                        object : DialogListener {
                            override fun onNegative() {

                            }

                            override fun onPositive() {
                                this@CoffeeGenerationActivity.onBackPressed()
                            }
                        })
                }
            }
        }
        val paymentSelectionView = findViewById<PaymentSelectionView>(R.id.paymentSelectionView)!!
        // Payment options are loaded for the current user's company and this object.
        paymentSelectionView.loadPaymentData(SelneRiaEngine.getCurrentUser().CompanyId, objId,callback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Wynik wyboru danych płatności
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                val paymentSelectionView = findViewById<PaymentSelectionView>(R.id.paymentSelectionView)!!
                val clientPaymentData = data?.getSerializableExtra("PAYMENT_DATA_RESULT_KEY") as ClientPaymentData?
                val multiMoneyBox = data?.getSerializableExtra("MONEY_BOX_RESULT_KEY") as MultiMoneyBox?
                paymentSelectionView.updatePaymentView(clientPaymentData, multiMoneyBox)
            }
        } else {
            // Wynik skanowania kodu
            val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (scanResult != null && scanResult.contents != null) {
                try {
                    // Takes the text before the first slash as the object id, so "42/abc" gives
                    // 42. If that text is not a number, toInt throws and -1 is stored, which the
                    // next startGeneration treats as a scan for another object unless objId is
                    // also -1.
                    scannedObjId = scanResult.contents.split('/').first().toInt()
                } catch (e: Exception) {
                    scannedObjId = -1
                    EmailHelper.logInfo(e.toString())
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored while progress is from 1 to 99, for example 50. At null, 0, 100 or any
        // value outside that range it works normally. The toolbar arrow goes through here too.
        if (!(model.progress.value != null && model.progress.value!! in 1..99)) {
            super.onBackPressed()
        }
    }

    override fun clearCounts() {
        super.clearCounts()
        CoffeeHelper.setBTData(
            AppContext.getInstance().getObj(objId), pendingState
        )

        // startGeneration runs one second later with the stored scan, the payment selected at that
        // moment and pendingState as the car service connection.
        DelayedCalls.scheduleDelayed(object : DelayedCalls.DelayedAction {
            override fun delayedMethodToCall() {
                startGeneration(scannedObjId, (findViewById<PaymentSelectionView>(R.id.paymentSelectionView))!!.selectedPaymentData, pendingState)
            }
        }, 1000)
    }

    /**
     * Brews only when a scan, a payment, a connection and its service are all present. If any is
     * missing nothing happens and scannedObjId is kept for a later call. The state is logged first
     * in every case.
     */
    fun startGeneration(scannedObjId: Int?, clientPaymentData: ClientPaymentData?, carServiceConnection: CarServiceConnection?) {
        val infoMessage = MessageFormat.format("scannedObjId: {0}, clientPaymentData != null: {1}, connection.service != null: {2}, objid: {3} ",
            scannedObjId, clientPaymentData != null, if (carServiceConnection != null) carServiceConnection.service != null else false, objId)
        EmailHelper.logInfo(infoMessage)
        if (scannedObjId != null && clientPaymentData != null && carServiceConnection != null && carServiceConnection.service != null) {
            // A scan for a different object, or -1 from a failed parse, gets a warning instead of
            // a brew.
            if (scannedObjId == objId) {
                showLoading("COFFEE_PRE_PROGRESS")
                val obj = AppContext.getInstance().getObj(objId)
                val coffeeParameters = intent.getSerializableExtra("COFFEE_PARAMETERS_KEY") as CoffeeParameters
                model.makeCoffee(carServiceConnection, obj, coffeeType, coffeeParameters, clientPaymentData.PaymentId)
            } else {
                DialogUtils.showTitledDialog(this, R.string.coffee_qr_from_another_object_message, R.string.warning_message, R.string.close, null)
            }
            // Clears the stored scan in both branches, so one scan leads to at most one attempt.
            this.scannedObjId = null
        }
    }

    fun updateProgress(progress: Int) {
        findViewById<CoffeeProgressView>(R.id.coffeeProgressView)!!.setProgress(progress)


        // The same view is fetched as a FrameLayout to change its visibility: hidden at progress 0
        // and shown at any other value.
        val progressImageView = findViewById<FrameLayout>(R.id.coffeeProgressView)!!
        if (progress == 0) {
            progressImageView.visibility = View.GONE
        } else {
            progressImageView.visibility = View.VISIBLE
        }
    }
}
