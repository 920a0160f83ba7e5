/*
 * Lazily builds one Room database per data kind on the first call to its DAO getter and caches it
 * for the client's lifetime. Each getter is synchronized on the client instance, so concurrent
 * first calls build a given database only once. Every database is built with destructive fallback
 * migration, so a schema version change without a matching migration drops its stored rows instead
 * of failing. deleteAllData clears every store on a background coroutine, opening any database
 * that has not been built yet.
 */
package pl.cysavo.pda.android.alttaxishared.database

import android.content.Context

import androidx.room.Room

import app.data.dao.ClientPaymentDataDao
import app.data.dao.ClientPaymentStatusDataDao
import app.data.dao.MoneyBoxDao
import app.data.dao.ParkingDataDao
import app.data.dao.PromoDepositDefinitionDataDao
import app.data.dao.RentDao
import app.data.dao.ReservationDao
import app.data.dao.ServiceOrderDao
import app.dao.ObjInputStateDao

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pl.cysavo.pda.android.shared.database.InputStateDatabase

class SelneRiaDatabaseClient(private val context: Context) {

    /**
     * Each nullable database field stays null until its getter first runs, and nothing in this
     * class sets it back to null afterwards.
     */
    private var paymentDataDatabase: PaymentDataDatabase? = null
    private var paymentStatusDatabase: PaymentStatusDatabase? = null
    private var reservationDatabase: ReservationDatabase? = null
    private var moneyBoxDatabase: MoneyBoxDatabase? = null
    private var serviceOrderDatabase: ServiceOrderDatabase? = null
    private var parkingDatabase: ParkingDatabase? = null
    private var promoDepositDefinitionDatabase: PromoDepositDefinitionDatabase? = null
    private var currentRentDatabase: CurrentRentDatabase? = null
    private var inputStateDatabase:InputStateDatabase?=null


    /**
     * The null check, the build and the store all happen under the same lock, so two threads
     * cannot create two instances over the same database file.
     */
    @get:Synchronized
    val paymentDataDao: ClientPaymentDataDao get() {
        if (paymentDataDatabase==null) {
            // The name string is the on-disk database file name; changing it would point the
            // getter at a new, empty file.
            val builder = Room.databaseBuilder(context, PaymentDataDatabase::class.java, "PaymentData")
            // Without a migration path, Room recreates the tables on a version change, losing the
            // existing rows.
            builder.fallbackToDestructiveMigration();
            paymentDataDatabase = builder.build();
        }
        // The non-null assertion holds because the branch above assigns the field whenever it was
        // null.
        return paymentDataDatabase!!.paymentDao()
    }


    @get:Synchronized
    val paymentStatusDao: ClientPaymentStatusDataDao get() {
        if (paymentStatusDatabase==null) {
            val builder = Room.databaseBuilder(context, PaymentStatusDatabase::class.java, "PaymentStatus")
            builder.fallbackToDestructiveMigration();
            paymentStatusDatabase = builder.build();
        }
        return paymentStatusDatabase!!.statusDao()
    }

    @get:Synchronized
    val reservationDao: ReservationDao get() {

        if (reservationDatabase==null) {
            val builder = Room.databaseBuilder(context, ReservationDatabase::class.java, "Reservations")
            builder.fallbackToDestructiveMigration();
            reservationDatabase = builder.build();
        }
        return reservationDatabase!!.getReservationDao()
    }


    @get:Synchronized
    val moneyBoxDao: MoneyBoxDao get() {
        if (moneyBoxDatabase==null) {
            val builder = Room.databaseBuilder(context, MoneyBoxDatabase::class.java, "MoneyBox")
            builder.fallbackToDestructiveMigration();
            moneyBoxDatabase = builder.build();
        }
        return moneyBoxDatabase!!.getMoneyBoxDao()
    }


    @get:Synchronized
    val serviceOrderDao: ServiceOrderDao get() {
        if (serviceOrderDatabase==null) {
            val builder = Room.databaseBuilder(context, ServiceOrderDatabase::class.java, "ServiceOrder")
            builder.fallbackToDestructiveMigration();
            serviceOrderDatabase = builder.build();
        }
        return serviceOrderDatabase!!.getServiceOrderDao()
    }

    @get:Synchronized
    val parkingDao: ParkingDataDao get() {
        if (parkingDatabase==null) {
            val builder = Room.databaseBuilder(context, ParkingDatabase::class.java, "Parking")
            builder.fallbackToDestructiveMigration()
            parkingDatabase = builder.build()
        }
        return parkingDatabase!!.getParkingDao()
    }

    @get:Synchronized
    val promoDepositDefinitionDao: PromoDepositDefinitionDataDao get() {
        if (promoDepositDefinitionDatabase==null) {
            val builder = Room.databaseBuilder(context, PromoDepositDefinitionDatabase::class.java, "PromoDepositDefinition")
            builder.fallbackToDestructiveMigration()
            promoDepositDefinitionDatabase = builder.build()
        }
        return promoDepositDefinitionDatabase!!.promoDepositDefinitionDao()
    }

    @get:Synchronized
    val currentRentDao: RentDao get() {
        if (currentRentDatabase==null) {
            val builder = Room.databaseBuilder(context, CurrentRentDatabase::class.java, "CurrentRent")
            builder.fallbackToDestructiveMigration()
            currentRentDatabase = builder.build()
        }
        return currentRentDatabase!!.getRentDao()
    }

    @get:Synchronized
    val inputStateDao: ObjInputStateDao get() {
        if(inputStateDatabase==null){

            // Same lazy pattern, but the database class comes from the shared database package.
            val x=Room.databaseBuilder(context, InputStateDatabase::class.java, "InputState")
            x.fallbackToDestructiveMigration()

            inputStateDatabase=x.build()
        }
        return inputStateDatabase!!.getInputStateDao()
    }

    fun deleteAllData(){
        // launch returns at once and its Job is discarded, so the caller cannot wait for the
        // deletes to finish; they run later and are not tied to any lifecycle.
        GlobalScope.launch {
            // Deletes run one after another; if one throws, the stores after it are not cleared.
            // Reading each property here builds its database first if it is not open yet.
            reservationDao.delete()
            paymentStatusDao.delete()
            paymentDataDao.delete()
            moneyBoxDao.delete()
            serviceOrderDao.delete()
            parkingDao.delete()
            promoDepositDefinitionDao.delete()
            currentRentDao.delete()
            inputStateDao.delete()
        }
    }
}
