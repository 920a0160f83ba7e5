/*
 * Round-trips one row per Room table through the app's repositories and DAOs, and checks that
 * every stored column comes back unchanged. fill gives each plain field a distinct value by
 * reflection. A test saves the row, either directly inside onWorker or through a repository call
 * that does its own work. It reads the row back with onWorker or observe, and assertSameColumns
 * compares it field by field using the list from plainFields. Several Combo tests call
 * deleteComboData(true) in the same worker call as the save, because the repositories are shared
 * singletons. columns reaches the actual table definition through reflection into the repository's
 * lazily created databases.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.coffee.CoffeeRepository;
import app.coffee.SelneRiaRepository;
import app.combo.repository.ComboRepository;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.MoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeDatabase;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;
import pl.cysavo.pda.android.alttaxishared.database.SelneRiaDatabaseClient;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.cysavo.pda.android.shared.data.OnlineDataInfo;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;
import pl.garbevio.m.comboclientmobile.model.ClientRecDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.ConfigData;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeResponse;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;
import pl.garbevio.m.comboclientmobile.model.ShipmentItemList;
import start.AppTest;
import start.Screens;

/**
 * Each Room database opens, saves a row and reads it back, through the repository and DAO the app
 * joins it with (ComboRepository over AppDatabases, SelneRiaRepository over SelneRiaDatabaseClient). Every
 * plain column of the row gets its own value, so a column bound or read at another column's index shows.
 */
public class DatabasesTest extends AppTest {

    /**
     * Both repositories are singletons shared by every test in the class, so rows saved by one
     * test can still be present in the next. Tests that read lists either clear first or pick out
     * their own row by id or by list position.
     */
    private static final ComboRepository COMBO = ComboRepository.INSTANCE;
    private static final SelneRiaRepository SELNERIA = SelneRiaRepository.INSTANCE;

    // ---- ComboRepository (AppDatabases) ----

    @Test
    public void userDatabase() throws Exception {
        // fill increments its counter before each field, so with seed 1 the first plain field gets
        // 2, the next 3, and so on; every column holds a different value.
        ClientUserData user = fill(new ClientUserData(), 1);
        // saveUser returns nothing, so the lambda returns null to satisfy Callable.
        onWorker(() -> { COMBO.saveUser(user); return null; });
        assertSameColumns(user, onWorker(COMBO::getUser));
    }

    @Test
    public void configDatabase() throws Exception {
        ConfigData config = new ConfigData();
        config.CompanyName = "RoomCheck";
        // Addresses is a list, which fill and plainFields skip, so the list is set and compared by
        // hand.
        config.Addresses = new ArrayList<>(Arrays.asList("https://a.example", "https://b.example"));
        onWorker(() -> { COMBO.saveConfig(config); return null; });
        // getConfig looks the row up by company name, so the name given on save is passed here.
        ConfigData read = onWorker(() -> COMBO.getConfig("RoomCheck"));
        assertEquals("RoomCheck", read.CompanyName);
        assertEquals(config.Addresses, read.Addresses);
    }

    @Test
    public void objCompanyAndGroupDatabases() throws Exception {
        ClientUserData user = fill(new ClientUserData(), 1);
        // Seeds 1, 50, 300 and 400 keep the four rows' values apart. The user's MyObjId is pointed
        // at this object, and the object is later expected back with isMyObj set.
        ClientObjData obj = fill(new ClientObjData(), 50);
        user.MyObjId = obj.ObjId;
        ClientSimpleGroupData group = fill(new ClientSimpleGroupData(), 300);
        ClientSimpleCompanyData company = fill(new ClientSimpleCompanyData(), 400);
        // Objects, groups and companies are saved as one change response through applyDataChange
        // rather than by separate table saves.
        GetMyDataChangeResponse change = new GetMyDataChangeResponse();
        change.ChangedObjs = new ArrayList<>(Arrays.asList(obj));
        change.ChangedGroups = new ArrayList<>(Arrays.asList(group));
        change.ChangedCompanies = new ArrayList<>(Arrays.asList(company));
        onWorker(() -> {
            // Clearing inside the same worker call removes rows from earlier tests, so the
            // single-row size checks below hold. The user is saved before the change is applied.
            COMBO.deleteComboData(true);
            COMBO.saveUser(user);
            COMBO.applyDataChange(change);
            return null;
        });

        List<ClientObjDataExtended> objects = onWorker(COMBO::getObjects);
        assertEquals(1, objects.size());
        // The group's fare fields of ClientObjData have no column; the rest must come back as saved.
        Set<String> columns = columns("objDatabase", "ClientObjDataExtended");
        // plainFields starts at ClientObjData and walks up to Object, so fields added by
        // ClientObjDataExtended are not part of this loop.
        for (Field field : plainFields(ClientObjData.class, Object.class)) {
            if (columns.contains(field.getName())) {
                assertSameValue(field.getName(), field.get(obj), field.get(objects.get(0)));
            }
        }
        assertTrue(objects.get(0).isMyObj);
        List<ClientSimpleGroupData> groups = onWorker(COMBO::getGroups);
        assertEquals(1, groups.size());
        assertSameColumns(group, groups.get(0));
        List<ClientSimpleCompanyData> companies = onWorker(COMBO::getCompanies);
        assertEquals(1, companies.size());
        assertSameColumns(company, companies.get(0));
        assertNotNull(onWorker(() -> COMBO.getOnlineDataInfo(OnlineDataInfo.DataTypes.Change)));
    }

    @Test
    public void recDatabase() throws Exception {
        ClientRecData rec = fill(new ClientRecData(), 1);
        onWorker(() -> {
            COMBO.deleteComboData(true);
            COMBO.saveRecData(new ClientRecDataList(Arrays.asList(rec)));
            return null;
        });
        List<ClientRecData> read = onWorker(COMBO::getRecData);
        assertEquals(1, read.size());
        assertSameColumns(rec, read.get(0));
    }

    @Test
    public void eventDatabase() throws Exception {
        ClientSimpleEventData event = fill(new ClientSimpleEventData(), 1);
        DbEventData rule = fill(new DbEventData(), 100);
        onWorker(() -> {
            COMBO.deleteComboData(true);
            COMBO.saveEvents(new ClientSimpleEventDataList(Arrays.asList(event)), new ArrayList<>(Arrays.asList(rule)));
            return null;
        });
        // The cast unboxes the count, so the primitive long overload of assertEquals is chosen.
        assertEquals(1L, (long) onWorker(COMBO::getEventCount));
        // The non-empty predicate waits past any empty first emission of the LiveData until the
        // saved row is listed.
        List<ClientSimpleEventData> events = observe(COMBO.observeEvents(), list -> !list.isEmpty());
        assertSameColumns(event, events.get(0));
        List<DbEventData> rules = observe(COMBO.observeEventRules(), list -> !list.isEmpty());
        assertSameColumns(rule, rules.get(0));
    }

    @Test
    public void shipmentItemDatabase() throws Exception {
        ShipmentItem item = fill(new ShipmentItem(), 1);
        onWorker(() -> {
            COMBO.deleteComboData(true);
            COMBO.saveShipments(new ShipmentItemList(Arrays.asList(item)));
            return null;
        });
        // The table was cleared in the same worker call as the save, so exactly one item is
        // expected.
        List<ShipmentItem> read = observe(COMBO.observeShipments(), list -> !list.isEmpty());
        assertEquals(1, read.size());
        assertSameColumns(item, read.get(0));
    }

    @Test
    public void onlineDataInfoDatabase() throws Exception {
        // The reference is taken one second early, so a load time stored in the same second still
        // counts as after it.
        DateTime before = DateTime.now().minusSeconds(1);
        onWorker(() -> { COMBO.markAsLoaded(OnlineDataInfo.DataTypes.MoneyBox, true); return null; });
        OnlineDataInfo info = onWorker(() -> COMBO.getOnlineDataInfo(OnlineDataInfo.DataTypes.MoneyBox));
        assertEquals(OnlineDataInfo.DataTypes.MoneyBox, info.DataType);
        assertTrue(info.LastLoadedTime.isAfter(before));
        // After markAsNotLoaded, the stored time must lie more than 23 hours before the reference;
        // only that bound is checked, not an exact value.
        onWorker(() -> { COMBO.markAsNotLoaded(OnlineDataInfo.DataTypes.MoneyBox, true); return null; });
        info = onWorker(() -> COMBO.getOnlineDataInfo(OnlineDataInfo.DataTypes.MoneyBox));
        assertTrue(info.LastLoadedTime.isBefore(before.minusHours(23)));
    }

    @Test
    public void startupDatabase() throws Exception {
        ComboStartupParams params = fill(new ComboStartupParams(), 1);
        onWorker(() -> {
            COMBO.deleteComboData(true);
            COMBO.saveStartupParams(params);
            return null;
        });
        // getStartupParams returns a single row, compared field by field with the saved one.
        assertSameColumns(params, onWorker(COMBO::getStartupParams));
    }

    // ---- SelneRiaRepository (SelneRiaDatabaseClient) ----

    @Test
    public void paymentStatusDatabase() throws Exception {
        ClientPaymentStatusData status = fill(new ClientPaymentStatusData(), 1);
        // savePaymentStatus is called on the test thread. The predicate matches the saved
        // ShipmentId, so a status left by an earlier test is waited past.
        SELNERIA.savePaymentStatus(status);
        ClientPaymentStatusData read = observe(SELNERIA.getPaymentStatus(), s -> s.ShipmentId == status.ShipmentId);
        assertSameColumns(status, read);
    }

    @Test
    public void reservationDatabase() throws Exception {
        ReservationData reservation = fill(new ReservationData(), 1);
        SELNERIA.saveReservations(new ReservationList(Arrays.asList(reservation)));
        // Size 1 means exactly the saved reservation is listed.
        ReservationList read = observe(SELNERIA.getReservations(), list -> list.size() == 1);
        assertSameColumns(reservation, read.get(0));
    }

    @Test
    public void moneyBoxDatabase() throws Exception {
        // The extra box uses seed 100 and the main box seed 1, so each of their fields differs.
        MoneyBox other = fill(new MoneyBox(), 100);
        MultiMoneyBox box = fill(new MultiMoneyBox(), 1);
        box.MoneyBoxes = new ArrayList<>(Arrays.asList(other));
        SELNERIA.saveMoneyBox(box);
        // The main box is kept under its negated id, ahead of its other boxes.
        MultiMoneyBox read = observe(SELNERIA.getMoneyBox(), b -> b.MoneyBoxId == box.MoneyBoxId);
        // With MoneyBox.class as top, only fields declared on MoneyBox are compared, because
        // plainFields stops at MoneyBox's superclass. The nested MoneyBoxes list is checked
        // separately below.
        assertSameColumns(box, read, MoneyBox.class);
        assertEquals(1, read.MoneyBoxes.size());
        assertSameColumns(other, read.MoneyBoxes.get(0));
    }

    @Test
    public void serviceOrderDatabase() throws Exception {
        ServiceOrder order = fill(new ServiceOrder(), 1);
        SELNERIA.saveServiceOrders(new ServiceOrderList(Arrays.asList(order)));
        ServiceOrderList read = observe(SELNERIA.getServiceOrders(), list -> list.size() == 1);
        assertSameColumns(order, read.get(0));
    }

    @Test
    public void parkingDatabase() throws Exception {
        ParkingData parking = fill(new ParkingData(), 1);
        parking.setSelectable(true); // a parking zone is always selectable
        SELNERIA.saveParking(new ParkingDataList(Arrays.asList(parking)));
        ParkingDataList read = observe(SELNERIA.getParking(), list -> !list.isEmpty());
        // The list can already hold rows from other tests, so the last entry is taken as the one
        // just saved.
        assertSameColumns(parking, read.get(read.size() - 1));
        // getLastChangeId must match the ChangeId of the row just saved. The cast selects the
        // primitive overload of assertEquals.
        assertEquals(parking.ChangeId, (long) onWorker(SELNERIA::getLastChangeId));
    }

    @Test
    public void inputStateDatabase() throws Exception {
        ObjInputStateData state = fill(new ObjInputStateData(), 1);
        SELNERIA.saveObjInputStates(new ObjInputStateDataList(Arrays.asList(state)));
        // Input states of other objects can be listed too, so both the wait and the pick match the
        // saved ObjId.
        List<ObjInputStateData> read = observe(SELNERIA.getInputStates(), list -> list.stream().anyMatch(s -> s.ObjId == state.ObjId));
        assertSameColumns(state, read.stream().filter(s -> s.ObjId == state.ObjId).findFirst().get());
    }

    /** Payment data and promo deposits are written only after a server fetch: the same DAO calls on a client built as the app builds it. */
    @Test
    public void paymentDataAndPromoDepositDatabases() throws Exception {
        // A separate client is built on the application context, and its DAOs are called directly
        // rather than through the repository.
        SelneRiaDatabaseClient client = new SelneRiaDatabaseClient(RuntimeEnvironment.getApplication());
        ClientPaymentData payment = fill(new ClientPaymentData(), 1);
        PromoDepositDefinitionData promo = fill(new PromoDepositDefinitionData(), 100);
        onWorker(() -> {
            // Only the payment table is emptied first, which is why the payment is read at index 0
            // while the uncleared promo table is read from its end.
            client.getPaymentDataDao().delete();
            client.getPaymentDataDao().insertAll(new ClientPaymentDataList(Arrays.asList(payment)));
            client.getPromoDepositDefinitionDao().insertAll(new PromoDepositDefinitionDataList(Arrays.asList(promo)));
            return null;
        });
        List<ClientPaymentData> payments = observe(client.getPaymentDataDao().load(), list -> !list.isEmpty());
        assertSameColumns(payment, payments.get(0));
        List<PromoDepositDefinitionData> promos = observe(client.getPromoDepositDefinitionDao().load(), list -> !list.isEmpty());
        assertSameColumns(promo, promos.get(promos.size() - 1));
    }

    /** Nothing in the app writes current rents to Room (RentDao has no insert): the database opens and reads empty. */
    @Test
    public void currentRentDatabaseOpens() {
        // The predicate accepts the first value because an empty list is the expected result;
        // observe still fails if no value arrives at all.
        RentDataList read = observe(SELNERIA.getRentData(), list -> true);
        assertEquals(0, read.size());
    }

    /** The coffee menu through CoffeeRepository's DAO path: the stale check fills the table, the DAO reads it back. */
    @Test
    public void coffeeDatabase() {
        // A fresh CoffeeDatabase named Coffee is built here and closed at the end of the test.
        CoffeeDatabase database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CoffeeDatabase.class, "Coffee").build();
        // null is passed as the first constructor argument. A single-thread executor runs the
        // repository's background work on the DAO of the database above.
        CoffeeRepository repository = new CoffeeRepository(null, Executors.newSingleThreadExecutor(), database.userDao());
        // Waits until eleven entries are listed, which is the full menu the stale check is
        // expected to write.
        List<CoffeeData> coffees = observe(repository.loadCoffees(), list -> list.size() == 11);
        CoffeeData espresso = coffees.stream().filter(c -> c.getCoffeeType() == CoffeeType.Espresso.getValue()).findFirst().get();
        assertEquals("Espresso", espresso.getName());
        assertEquals(8.0d, espresso.getPrice(), 0.0);
        assertEquals(pl.cysavo.pda.android.easysharebusiness.R.drawable.espresso, espresso.getIconResId());
        // Saved now, so not stale against the one-day cutoff.
        assertTrue(espresso.getLast_update() >= CoffeeRepository.getYesterdayMillis());
        database.close();
    }

    // ---- helpers ----

    /** Room refuses queries on the main thread: direct repository calls run on a worker, as the app's do. */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        // The result and any exception cross from the worker thread to the test thread through
        // atomic references.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        worker.start();
        // Waits at most 20 seconds for the worker to finish.
        worker.join(20000);
        if (error.get() != null) {
            // An exception thrown inside the call is rethrown here, so the test fails with that
            // error rather than on a null result.
            throw error.get();
        }
        return result.get();
    }

    /** Observes a LiveData as a screen does until its value is ready. */
    private static <T> T observe(LiveData<T> live, Predicate<T> ready) {
        AtomicReference<T> value = new AtomicReference<>();
        Observer<T> observer = value::set;
        // observeForever needs no lifecycle owner, so the LiveData is active and delivers values
        // without a screen.
        live.observeForever(observer);
        // Polls for up to 20 seconds; the predicate is only tested on a non-null value.
        Screens.waitFor(() -> value.get() != null && ready.test(value.get()), 20000);
        // Removing the observer keeps later emissions from replacing the value being checked.
        live.removeObserver(observer);
        // Separate messages tell a missing value apart from one that never matched the predicate.
        assertNotNull("no value from the database", value.get());
        assertTrue("value not as saved", ready.test(value.get()));
        return value.get();
    }

    /** Gives every plain field (numbers, texts, flags, dates, enums) a value of its own, starting at seed. */
    private static <T> T fill(T row, int seed) throws Exception {
        int n = seed;
        for (Field field : plainFields(row.getClass(), Object.class)) {
            // For example, with seed 1 the third field gets n = 4. That is 4 for an int, 1004 for
            // a long, 4.5 for a double, true for a boolean, or "Name-4" for a String field named
            // Name.
            n++;
            Class<?> type = field.getType();
            Object value;
            if (type == int.class || type == Integer.class) {
                value = n;
            } else if (type == long.class || type == Long.class) {
                value = 1000L + n;
            } else if (type == short.class || type == Short.class) {
                value = (short) n;
            } else if (type == double.class || type == Double.class) {
                value = n + 0.5d;
            } else if (type == float.class || type == Float.class) {
                value = n + 0.25f;
            } else if (type == boolean.class || type == Boolean.class) {
                // Booleans alternate with n: an even n gives true and an odd n gives false.
                value = n % 2 == 0;
            } else if (type == String.class) {
                value = field.getName() + "-" + n;
            } else if (type == DateTime.class) {
                // Month 1 + n % 12 and day 1 + n % 28 stay valid for every month. For example, n =
                // 5 gives 6 June, 05:05:00, in the default zone.
                value = new DateTime(2024, 1 + n % 12, 1 + n % 28, n % 24, n % 60, 0);
            } else {
                // Every other type reaching here is an enum, because plainFields returns only
                // plain types and enums. n modulo the constant count picks one; n = 7 with three
                // constants picks the second.
                Object[] constants = type.getEnumConstants();
                value = constants[n % constants.length];
            }
            field.set(row, value);
        }
        return row;
    }

    /** The columns of a table in the database the app's ComboRepository opened (field of AppDatabases). */
    private static Set<String> columns(String databaseField, String table) throws Exception {
        // databaseLazy is a kotlin Lazy; getValue creates the holder of the app's databases on
        // first use and returns the same one after that.
        Field lazyField = ComboRepository.class.getDeclaredField("databaseLazy");
        lazyField.setAccessible(true);
        Object databases = ((kotlin.Lazy<?>) lazyField.get(COMBO)).getValue();
        Field databaseField2 = databases.getClass().getDeclaredField(databaseField);
        databaseField2.setAccessible(true);
        // The named field of the holder is read as a RoomDatabase, whose open helper gives raw
        // SQLite access.
        androidx.room.RoomDatabase database = (androidx.room.RoomDatabase) databaseField2.get(databases);
        Set<String> names = new HashSet<>();
        try (android.database.Cursor cursor = database.getOpenHelper().getReadableDatabase()
                .query("PRAGMA table_info(`" + table + "`)")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        // An unknown table yields no rows; failing here keeps the caller from silently skipping
        // every comparison.
        assertTrue(names.size() > 0);
        return names;
    }

    private static void assertSameColumns(Object saved, Object read) throws Exception {
        // Object.class as top means every plain field of the saved row's class hierarchy is
        // compared.
        assertSameColumns(saved, read, Object.class);
    }

    /** Compares the plain fields declared from the row's class up to (and with) top. */
    private static void assertSameColumns(Object saved, Object read, Class<?> top) throws Exception {
        assertNotNull("row not read back", read);
        // With top = Object, the walk starts at the saved row's class and runs up to Object.
        // Otherwise it covers only the fields declared on top, because the stop is top's
        // superclass.
        Class<?> cls = top == Object.class ? saved.getClass() : top;
        for (Field field : plainFields(cls, top == Object.class ? Object.class : top.getSuperclass())) {
            assertSameValue(field.getName(), field.get(saved), field.get(read));
        }
    }

    /** Dates come back as the same instant, in the zone the converter reads them in. */
    private static void assertSameValue(String name, Object want, Object got) {
        // Joda DateTime equality also compares chronology, so instants are compared by their
        // millis instead.
        if (want instanceof DateTime && got instanceof DateTime) {
            assertEquals(name, ((DateTime) want).getMillis(), ((DateTime) got).getMillis());
        } else {
            assertEquals(name, want, got);
        }
    }

    private static List<Field> plainFields(Class<?> cls, Class<?> stop) {
        List<Field> fields = new ArrayList<>();
        // Only these types and enums count as columns; lists and nested objects are skipped.
        Set<Class<?>> plain = new HashSet<>(Arrays.asList(int.class, Integer.class, long.class, Long.class, short.class,
                Short.class, double.class, Double.class, float.class, Float.class, boolean.class, Boolean.class,
                String.class, DateTime.class));
        // Walks up from cls and stops before stop or Object, so the stop class's own fields are
        // left out.
        for (Class<?> c = cls; c != null && c != stop && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, final and compiler-generated fields are not row data.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()
                        || !(plain.contains(field.getType()) || field.getType().isEnum())) {
                    continue;
                }
                // Opened here so that fill and the comparisons can read and write private fields.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
