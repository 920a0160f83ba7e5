/*
 * Shows a read-only list of known vehicle damages and places a numbered badge on a vehicle image
 * for each damage. The list arrives as a serializable extra set by the companion's start method.
 * setupContent reads that extra, passes it to the recycler fragment with editing turned off, and
 * registers a one-shot global layout listener. That listener draws the badges only once the image
 * layout has a measured size, because positionDamage turns per-element ratios into pixel margins
 * from that size. After drawing, the listener removes itself and scrolls the page back to the top
 * after a delay.
 */
package pl.cysavo.pda.android.alttaxishared.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import pl.cysavo.pda.android.easysharebusiness.R
import app.util.DelayedCalls
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList
import pl.cysavo.pda.android.alttaxishared.fragments.KnownDamageRecyclerFragment
import pl.cysavo.pda.android.alttaxishared.views.NumberBadgeView
import pl.cysavo.pda.android.shared.view.ProgressLayout
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils

class KnownDamagesActivity : BaseSelneRiaActivity() {

    private lateinit var knownDamageList: KnownDamageList
    private lateinit var observer: ViewTreeObserver.OnGlobalLayoutListener
    private val damage_image_layout: FrameLayout get() = findViewById(R.id.damage_image_layout)!!

    companion object Launcher {
        fun start(context: Context, knownDamageList: KnownDamageList) {
            val intent = Intent(context, KnownDamagesActivity::class.java).apply {
                // The key must match the one setupContent reads back.
                putExtra("KNOWN_DAMAGES_KEY", knownDamageList)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Existing NumberBadgeView children are removed first, so calling this again replaces the
     * badges instead of stacking duplicates. Other children of the layout, such as the vehicle
     * image, stay in place.
     */
    private fun drawDamages(list: KnownDamageList) {
        (0 until damage_image_layout.childCount).map { damage_image_layout.getChildAt(it) }.filter { it is NumberBadgeView }.forEach {
            damage_image_layout.removeView(it)
        }
        for (damagedElement in list) {
            val numberBadgeView = NumberBadgeView(this)
            // The badge is added before it is positioned. positionDamage casts badge.layoutParams
            // to FrameLayout.LayoutParams, which the badge only gets once it is a child of the
            // FrameLayout.
            damage_image_layout.addView(numberBadgeView)
            positionDamage(numberBadgeView, damagedElement)
            numberBadgeView.setCount(damagedElement.index)
        }
    }

    private fun positionDamage(badge: NumberBadgeView, damage: KnownDamage) {
        with(badge.layoutParams as FrameLayout.LayoutParams) {
            // 32 dp converted to pixels for the device density; the badge is square.
            val dimension = DisplayUtils.dpToPx(32f, this@KnownDamagesActivity).toInt()
            height = dimension
            width = dimension
            // Position of the badge relative to the size of the vehicle image
            var xRatio = 0.0
            var yRatio = 0.0
            // If vehicle_element matches no branch, both ratios stay 0.0 and the badge is centred
            // on the image's top-left corner.
            when (damage.vehicle_element) {
                KnownDamage.VehicleElementTypes.Front.value -> { xRatio = 0.5; yRatio = 0.05 }
                KnownDamage.VehicleElementTypes.LeftFront.value -> { xRatio = 0.15; yRatio = 0.07 }
                KnownDamage.VehicleElementTypes.RightFront.value -> { xRatio = 0.85; yRatio = 0.07 }
                KnownDamage.VehicleElementTypes.LeftSide.value -> { xRatio = 0.1; yRatio = 0.5 }
                KnownDamage.VehicleElementTypes.RightSide.value -> { xRatio = 0.9; yRatio = 0.5 }
                KnownDamage.VehicleElementTypes.Rear.value -> { xRatio = 0.5; yRatio = 0.97 }
                KnownDamage.VehicleElementTypes.LeftRear.value -> { xRatio = 0.15; yRatio = 0.95 }
                KnownDamage.VehicleElementTypes.RightRear.value -> { xRatio = 0.85; yRatio = 0.95 }
                KnownDamage.VehicleElementTypes.Interior.value -> { xRatio = 0.5; yRatio = 0.38 }
                KnownDamage.VehicleElementTypes.Roof.value -> { xRatio = 0.5; yRatio = 0.53 }
                KnownDamage.VehicleElementTypes.LeftFrontWheel.value -> { xRatio = 0.1; yRatio = 0.2 }
                KnownDamage.VehicleElementTypes.RightFrontWheel.value -> { xRatio = 0.9; yRatio = 0.2 }
                KnownDamage.VehicleElementTypes.LeftRearWheel.value -> { xRatio = 0.1; yRatio = 0.8 }
                KnownDamage.VehicleElementTypes.RightRearWheel.value -> { xRatio = 0.9; yRatio = 0.8 }
                KnownDamage.VehicleElementTypes.Chassis.value -> { xRatio = 0.5; yRatio = 0.6 }
            }
            // The margins centre the badge on the ratio point. For example, with a 400 px wide and
            // 600 px high layout and a 64 px badge (32 dp at density 2), Front gives marginStart
            // 400*0.5-32 = 168 and topMargin 600*0.05-32 = -2.
            marginStart = ((damage_image_layout.getMeasuredWidth() * xRatio).toInt() - width / 2)
            topMargin = ((damage_image_layout.getMeasuredHeight() * yRatio).toInt() - height / 2)
            badge.setLayoutParams(this)
        }
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)
        setContentView(R.layout.activity_known_damages)
        createToolbar(
            R.id.toolbar,
            getString(R.string.known_damages),
            null,
            getAccentColor(),
            true,
            null
        ) { onBackPressed() }
        val extras : Bundle? = getIntent().extras
        // Reads the list back under the key that start wrote and wraps it in a KnownDamageList for
        // both the fragment and drawDamages.
        knownDamageList = KnownDamageList(extras?.getSerializable("KNOWN_DAMAGES_KEY") as ArrayList<KnownDamage>)
        (supportFragmentManager.findFragmentById(R.id.rvtransfer) as KnownDamageRecyclerFragment).setEditable(false)
        (supportFragmentManager.findFragmentById(R.id.rvtransfer) as KnownDamageRecyclerFragment).setItems(knownDamageList)
        // Badges can only be placed once the image layout has been measured
        observer = object : ViewTreeObserver.OnGlobalLayoutListener {
            override  fun onGlobalLayout() {
                // The scroll to the top waits 300 ms, so it runs after this layout pass.
                DelayedCalls.scheduleDelayed({
                    findViewById<NestedScrollView>(R.id.scrollView)!!.fullScroll(View.FOCUS_UP)
                }, 300)
                drawDamages(knownDamageList)
                // The listener is removed after its first run. Later layouts therefore neither
                // redraw the badges nor scroll the page again.
                damage_image_layout.getViewTreeObserver().removeOnGlobalLayoutListener(observer)
            }
        }
        damage_image_layout.getViewTreeObserver().addOnGlobalLayoutListener(observer)
    }

    /**
     * These overrides turn off base-class hooks for this screen: no trip manager, no object data,
     * no location and no overlay container.
     */
    override fun createTripManager()= null

    override fun getProgressLayout() = findViewById<ProgressLayout>(R.id.activity_known_damages_translucent)
    override fun usesObjData() = false
    override fun isLocationRequired() = false
    override fun getOverlayContainer() = null
}
