package jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import pl.cysavo.pda.android.shared.services.ChangeDataService;
import standin.Store;

/** What the payment job tests (24-27) share: the hosted services, a clock that moves on, taps on list rows. */
public abstract class PaymentJobsBase extends ServiceHostTest {

    /**
     * Runs the main looper with the clock moving on, as on a device, so the app's delayed posts
     * (service start retries, list taps, polling) run, until the condition holds or the time is up.
     */
    protected boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            deliverStarts();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Signs the user in with the fleet data sync running; the main screen the sign-in opens is left aside. */
    protected void signedIn(String user, String password) {
        assertNotNull(signIn(launch(), COMPANY, user, password));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        host(ChangeDataService.class);
    }

    /** Taps the row at the position as a user does, once the list shows it. */
    protected void tapRow(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> false, 300);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected Store.Account account(String user) {
        return server.getStore().findAccount(COMPANY, user);
    }

    /** What the user has in the money box on the server. */
    protected double balance(String user) {
        double sum = 0;
        for (JsonObject d : server.getStore().deposits.get(account(user).id())) {
            sum += d.get("RemainingAmount").getAsDouble();
        }
        return sum;
    }
}
