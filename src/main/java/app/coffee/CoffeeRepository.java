/*
 * Supplies coffee menu entries, either from a CoffeeDao or, when there is none, from a built-in
 * default list. loadCoffees returns the DAO's LiveData at once. On the executor, it writes the
 * defaults back when the store is empty or holds rows the DAO counts as stale against a cutoff
 * fixed one day before class load. findCoffee reads that LiveData's current value and picks the
 * first entry of a given type.
 */
package app.coffee;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

import app.history.tasks.RequestEngine.Callback;
import pl.cysavo.pda.android.easysharebusiness.R;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeDao;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;

public final class CoffeeRepository {

    /**
     * Exposes the static cutoff through an instance method. It is built with a null marker.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Computed once at class initialisation, so it stays fixed for the life of the process rather
     * than moving with the clock.
     */
    private static final long yesterdayMillis;
    /**
     * May be null. loadCoffees then serves the built-in defaults and never touches the executor.
     */
    private final CoffeeDao dao;
    /**
     * Must be non-null whenever dao is, because refreshIfStale asserts it before queuing work.
     */
    private final Executor executor;

    static {
        // Stored coffee data older than this cutoff counts as stale
        Date date = new DateTime().minusDays(1).toDate();
        Intrinsics.checkNotNullExpressionValue(date, "DateTime().minusDays(1).toDate()");
        yesterdayMillis = date.getTime();
    }

    public CoffeeRepository(Callback callback, Executor executor, CoffeeDao coffeeDao) {
        this.executor = executor;
        this.dao = coffeeDao;
    }

    /**
     * These static bridges let the anonymous Runnable in refreshIfStale reach the private builder
     * and the DAO.
     */
    public static final ArrayList getDefaultCoffees(CoffeeRepository coffeeRepository) {
        return coffeeRepository.createDefaultCoffees();
    }

    public static final CoffeeDao getDao(CoffeeRepository coffeeRepository) {
        return coffeeRepository.dao;
    }

    public static final long getYesterdayMillis() {
        return yesterdayMillis;
    }

    /**
     * Builds a new list of eleven entries on every call. Each entry is stamped with the current
     * time, which is at or after class load and so later than yesterdayMillis. Each caller gets
     * its own list.
     */
    private final ArrayList<CoffeeData> createDefaultCoffees() {
        ArrayList<CoffeeData> arrayList = new ArrayList<>();
        arrayList.add(new CoffeeData(CoffeeType.Espresso.getValue(), "Espresso", 8.0d, "Dobra, prawdziwie ekspresowa kawa - 2 łyki i po sprawie", "asdfassda123", new Date().getTime(), R.drawable.espresso));
        arrayList.add(new CoffeeData(CoffeeType.Ristretto.getValue(), "Ristretto", 8.0d, "Ristretto - nazywane również \"corto\" to bardziej intensywna, mniejsza pojemnościowo kawa o objętości około 15 ml", "asdfassda123", new Date().getTime(), R.drawable.ristretto));
        arrayList.add(new CoffeeData(CoffeeType.Doppio.getValue(), "Doppio", 8.0d, "Dwie porcje kawy podane w jednym kubku. Kawa doppio to idealna propozycja na rozpoczęcie intensywnego dnia", "asdfassda123", new Date().getTime(), R.drawable.doppio));
        arrayList.add(new CoffeeData(CoffeeType.Lungo.getValue(), "Lungo", 8.5d, "Lungo powstaje przez trzy razy dłuższy czas parzenia niż espresso", "asdfassda123", new Date().getTime(), R.drawable.lungo));
        arrayList.add(new CoffeeData(CoffeeType.Americano.getValue(), "Americano", 7.0d, "Americano to nic innego, jak czarna kawa powstała z połączenia wody i espresso", "asdfassda123", new Date().getTime(), R.drawable.americano));
        arrayList.add(new CoffeeData(CoffeeType.EspressoMacchiato.getValue(), "Espresso Macchiato", 8.0d, "Porcja kawy espresso z niewielkim dodatkiem spienionego mleka", "asdfassda123", new Date().getTime(), R.drawable.espressoMacchiato));
        arrayList.add(new CoffeeData(CoffeeType.Cappuccino.getValue(), "Cappuccino", 9.0d, "Ten specjał kawowy przygotowuje się na bazie espresso i odpowiednio spienionego mleka", "asdfassda123", new Date().getTime(), R.drawable.cappuccino));
        arrayList.add(new CoffeeData(CoffeeType.Latte.getValue(), "Latte Macchiato ", 9.0d, "Trójwarstwowa wersja kawy latte - połączenie spienionego mleka z porcją kawy", "asdfassda123", new Date().getTime(), R.drawable.latteMacchiato));
        arrayList.add(new CoffeeData(CoffeeType.Moccachino.getValue(), "Marocchino / Mocha", 9.0d, "Przepyszna mieszanka intensywnego, natychmiast stawiającego na nogi, tradycyjnego espresso i wykwintnego deseru", "asdfassda123", new Date().getTime(), R.drawable.mocha));
        arrayList.add(new CoffeeData(CoffeeType.Chocco.getValue(), "Czekolada z wodą", 9.0d, "Wspaniała gorzka czekolada", "asdfassda123", new Date().getTime(), R.drawable.chocolate));
        arrayList.add(new CoffeeData(CoffeeType.ChoccoMilk.getValue(), "Czekolada mleczna", 9.0d, "Pyszna czekolada mleczna", "asdfassda123", new Date().getTime(), R.drawable.milkChocolate));
        return arrayList;
    }

    /**
     * The check and the write run on the executor, not on the caller's thread, and the caller gets
     * no signal when they finish.
     */
    private final void refreshIfStale() {
        Executor exec = this.executor;
        Intrinsics.checkNotNull(exec);
        exec.execute(new Runnable() {
            @Override
            public final void run() {
                CoffeeDao coffeeDao = CoffeeRepository.getDao(CoffeeRepository.this);
                Intrinsics.checkNotNull(coffeeDao);
                // The || short-circuits, so the stale count is queried only when rows exist. An
                // empty store or at least one stale row triggers a save of the whole default list.
                if (coffeeDao.dataCount() == 0 || CoffeeRepository.getDao(CoffeeRepository.this).getStaleDataCount(CoffeeRepository.companion.getYesterdayMillis()) > 0) {
                    CoffeeRepository.getDao(CoffeeRepository.this).save(CoffeeRepository.getDefaultCoffees(CoffeeRepository.this));
                }
            }
        });
    }

    /**
     * With a DAO, queues the refresh and returns the DAO's LiveData immediately, so its value may
     * still reflect the contents from before the refresh. Without a DAO, returns a LiveData
     * already holding the defaults.
     */
    public final LiveData<List<CoffeeData>> loadCoffees() {
        if (this.dao != null) {
            refreshIfStale();
            return this.dao.load();
        }
        return new MutableLiveData<>(createDefaultCoffees());
    }

    public static final class Companion {
        private Companion() {
        }

        public final long getYesterdayMillis() {
            return CoffeeRepository.getYesterdayMillis();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Goes through loadCoffees, so it also queues a refresh when a DAO exists. It reads the
     * LiveData's value without observing it. A null value gives null. A list with no entry whose
     * type equals coffeeType.getValue() throws NoSuchElementException. Otherwise the first match
     * is returned; for example, with no DAO, Lungo returns the default Lungo entry unless an
     * earlier entry shares its value.
     */
    public final CoffeeData findCoffee(CoffeeType coffeeType) {
        Object obj;
        Intrinsics.checkNotNullParameter(coffeeType, "coffeeType");
        Iterable iterable = (List) loadCoffees().getValue();
        if (iterable != null) {
            Iterator it = iterable.iterator();
            while (true) {
                if (!it.hasNext()) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                obj = it.next();
                CoffeeData coffeeData = (CoffeeData) obj;
                boolean matches = true;
                if (coffeeData.getCoffeeType() != coffeeType.getValue()) {
                    matches = false;
                }
                if (matches) {
                    break;
                }
            }
        } else {
            obj = null;
        }
        return (CoffeeData) obj;
    }
}
