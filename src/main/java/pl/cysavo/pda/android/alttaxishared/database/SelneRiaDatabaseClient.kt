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

/**
 * Each Room database is built on its first request and then cached, so this client holds at most
 * one instance of each.
 */
class SelneRiaDatabaseClient(private val context: Context) {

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
     * All getters share this object's lock, so concurrent callers, including the deleteAllData
     * coroutine, never build a database twice.
     */
    @Synchronized
    fun getPaymentDataDao(): ClientPaymentDataDao {
        if (paymentDataDatabase==null) {
            // The name is the on-disk database file; renaming it opens a new, empty database and
            // leaves the old data unread.
            val builder = Room.databaseBuilder(context, PaymentDataDatabase::class.java, "PaymentData")
            builder.e();
            paymentDataDatabase = builder.d();
        }
        // The field is set just above under the same lock and nothing resets it, so !! cannot
        // throw here.
        return paymentDataDatabase!!.paymentDao()
    }


    @Synchronized
    fun getPaymentStatusDao(): ClientPaymentStatusDataDao {
        if (paymentStatusDatabase==null) {
            val builder = Room.databaseBuilder(context, PaymentStatusDatabase::class.java, "PaymentStatus")
            builder.e();
            paymentStatusDatabase = builder.d();
        }
        return paymentStatusDatabase!!.statusDao()
    }

    @Synchronized
    fun getReservationDao(): ReservationDao {

        if (reservationDatabase==null) {
            val builder = Room.databaseBuilder(context, ReservationDatabase::class.java, "Reservations")
            builder.e();
            reservationDatabase = builder.d();
        }
        return reservationDatabase!!.getReservationDao()
    }


    @Synchronized
    fun getMoneyBoxDao(): MoneyBoxDao {
        if (moneyBoxDatabase==null) {
            val builder = Room.databaseBuilder(context, MoneyBoxDatabase::class.java, "MoneyBox")
            builder.e();
            moneyBoxDatabase = builder.d();
        }
        return moneyBoxDatabase!!.getMoneyBoxDao()
    }


    @Synchronized
    fun getServiceOrderDao(): ServiceOrderDao {
        if (serviceOrderDatabase==null) {
            val builder = Room.databaseBuilder(context, ServiceOrderDatabase::class.java, "ServiceOrder")
            builder.e();
            serviceOrderDatabase = builder.d();
        }
        return serviceOrderDatabase!!.getServiceOrderDao()
    }

    @Synchronized
    fun getParkingDao(): ParkingDataDao {
        if (parkingDatabase==null) {
            val builder = Room.databaseBuilder(context, ParkingDatabase::class.java, "Parking")
            builder.e()
            parkingDatabase = builder.d()
        }
        return parkingDatabase!!.getParkingDao()
    }

    @Synchronized
    fun getPromoDepositDefinitionDao(): PromoDepositDefinitionDataDao {
        if (promoDepositDefinitionDatabase==null) {
            val builder = Room.databaseBuilder(context, PromoDepositDefinitionDatabase::class.java, "PromoDepositDefinition")
            builder.e()
            promoDepositDefinitionDatabase = builder.d()
        }
        return promoDepositDefinitionDatabase!!.promoDepositDefinitionDao()
    }

    @Synchronized
    fun getCurrentRentDao(): RentDao {
        if (currentRentDatabase==null) {
            val builder = Room.databaseBuilder(context, CurrentRentDatabase::class.java, "CurrentRent")
            builder.e()
            currentRentDatabase = builder.d()
        }
        return currentRentDatabase!!.getRentDao()
    }

    @Synchronized
    fun getInputStateDao(): ObjInputStateDao {
        if(inputStateDatabase==null){

            val x=Room.databaseBuilder(context, InputStateDatabase::class.java, "InputState")
            x.e()

            inputStateDatabase=x.d()
        }
        return inputStateDatabase!!.inputStateDao()
    }

    /**
     * Returns at once; the deletions run later on a GlobalScope coroutine, so the data may still
     * be present when this returns.
     */
    fun deleteAllData(){
        // Steps run in order and open any database not yet built. A failing delete is not reported
        // to the caller and stops the steps after it.
        GlobalScope.launch {
            getReservationDao().delete()
            getPaymentStatusDao().delete()
            getPaymentDataDao().delete()
            getMoneyBoxDao().delete()
            getServiceOrderDao().delete()
            getParkingDao().delete()
            getCurrentRentDao().delete()
            getInputStateDao().delete()
        }
    }
}
