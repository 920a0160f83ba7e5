/*
 * Polls the server for parking data changed since the last seen change id, groups the returned
 * entries by icon id, and loads each group's icon before passing the group on. On the first
 * iteration with parking storage enabled, it first restores the stored change id and fills the
 * bitmap cache with icons of stored parkings. Each successful icon load decodes and scales the
 * base64 image into the bitmap cache. It then either saves the group to the repository in a
 * coroutine or posts it to the registered callback on the handler.
 */
package pl.cysavo.pda.android.alttaxishared.services

import app.selneria.application.SelneRiaApplication
import app.soldarel.commands.BitmapCache
import app.selneria.engine.SelneRiaEngine
import app.coffee.SelneRiaRepository
import app.cache.Cache.Callback as IconCallback
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.slf4j.Logger
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDataParams
import pl.garbevio.m.comboclientmobile.engine.ComboEngine
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

class ParkingDataService : LoopServiceBase() {
    /**
     * Starts at -1, rises to the largest ChangeId received and is sent with every request, so
     * later requests only ask for newer changes.
     */
    private var changeId: Long = -1L
    /**
     * Entries wait here under their icon id until that icon loads successfully; a failed load
     * leaves them here for a later iteration.
     */
    private val iconIdToLoad2ParkingData =
        ConcurrentHashMap<Long, ParkingDataList>()

    interface ParkingDataCallback {
        fun onParkingDataReceived(parkingDataList: ParkingDataList)
    }

    /**
     * Scales to a quarter of the larger side, so a 200x100 icon gets a target of 50; a null icon
     * stores null under the id.
     */
    private fun applyIcon(iconId: Long, base64Icon: String?) {
        val bitmap = if (base64Icon != null) {
            val originalBitmap = BitmapUtils.decodeBase64Bitmap(base64Icon)
            BitmapUtils.scaleToDensity(this, originalBitmap, max(originalBitmap.width, originalBitmap.height) / 4)
        } else {
            null
        }

        BitmapCache.putBitmap(iconId, bitmap)
    }

    override fun runIteration(iterationsCount: Int) {
        val start = System.currentTimeMillis()

        // Restoring only on iteration 0 keeps later iterations from resetting changeId back to the
        // stored value.
        if (SelneRiaApplication.getApplication().isParkingStorageEnabled && iterationsCount == 0) {
            changeId = SelneRiaRepository.getLastChangeId()
            val existingIconIds = ArrayList(SelneRiaRepository.getParkingIds())
            for (iconId in existingIconIds) {
                SelneRiaApplication.getApplication().parkingIconCache.loadIcon(iconId, object : IconCallback<String?> {
                    override fun onError(e: Throwable) {}

                    override fun onSuccess(base64Icon: String?) {
                        applyIcon(iconId, base64Icon)
                    }
                })
            }
        }

        val params = GetDynamicParkingDataParams()
        params.ChangeId = changeId

        SelneRiaEngine.getDynamicParkingData(params, object : RequestCallback<ParkingDataList> {
            override fun onSuccess(result: ParkingDataList) {
                for (parkingData in result) {
                    // A group is created on first sight of an icon id and reused across responses
                    // until it is drained.
                    if (!iconIdToLoad2ParkingData.containsKey(parkingData.IconId)) {
                        iconIdToLoad2ParkingData[parkingData.IconId] = ParkingDataList()
                    }

                    // Removing before adding replaces an equal entry with the newer copy instead
                    // of keeping both.
                    iconIdToLoad2ParkingData[parkingData.IconId]!!.remove(parkingData)
                    iconIdToLoad2ParkingData[parkingData.IconId]!!.add(parkingData)

                    // With changeId 5 and entries carrying 7 and 6, changeId ends at 7.
                    if (parkingData.ChangeId > changeId) {
                        changeId = parkingData.ChangeId
                    }
                }

                // Iterates a copy of the keys because success callbacks remove entries from the
                // map.
                val params = ArrayList(iconIdToLoad2ParkingData.keys)
                for (iconId in params) {
                    SelneRiaApplication.getApplication().parkingIconCache.loadIcon(iconId, object : IconCallback<String?> {
                        override fun onError(e: Throwable) {
                            logger.error(e.toString())
                        }

                        override fun onSuccess(base64Icon: String?) {
                            applyIcon(iconId, base64Icon)

                            // Returns when an earlier success for the same icon has already taken
                            // this group.
                            val parkingDataList = iconIdToLoad2ParkingData.get(iconId) ?: return

                            iconIdToLoad2ParkingData.remove(iconId)

                            if (SelneRiaApplication.getApplication().isParkingStorageEnabled) {
                                GlobalScope.launch {
                                    SelneRiaRepository.saveParking(parkingDataList)
                                }
                            } else {
                                // The listener is cast to ParkingDataCallback, so setCallback is
                                // the only way it should be set.
                                handler.post {
                                    listener?.apply {
                                        (this as ParkingDataCallback).onParkingDataReceived(parkingDataList)
                                    }
                                        ?: run {
                                            // No callback registered: request the full data set next time
                                            changeId = -1L
                                        }
                                }
                            }
                        }
                    })
                }
            }

            override fun onError(code: Int) {
                logger.info("Error in parkingDataLoop, error code: $code")
            }

            override fun onFinished() {
            }
        })

        // Measures only until the request call returns, not until its callbacks finish.
        val duration = (System.currentTimeMillis() - start) / 1000.0f
        logger.info("parkingDataLoop sleeping... Loading duration: " + duration + "s")
    }

    /**
     * With changeId cleared, the next request asks for the full data set again.
     */
    fun resetAndRestart() {
        changeId = -1L
        refresh()
    }

    fun setCallback(callback: ParkingDataCallback?) {
        listener = callback
    }


    /**
     * Twenty seconds, in milliseconds, between iterations.
     */
    override fun getPollInterval(): Long {
        return 20000L
    }

    companion object {
        private val logger: Logger
            get() = ComboEngine.logger
    }
}
