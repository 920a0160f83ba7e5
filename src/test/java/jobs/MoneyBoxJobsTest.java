/*
 * Tests the money box top-up flows by chaining activities by hand, since Robolectric starts no
 * follow-up screen itself. Each step clicks, reads the started intent from the activity shadow,
 * starts the next screen with Screens.startNext and feeds results back with receiveResult.
 * balance(USER) is checked against the seeded 20 plus a 50 top-up. The BLIK test runs the whole
 * chain from the box. The code-length test builds BlikActivity directly from MakeDepositParams.
 * The payment link test starts at the method screen with an AMOUNT extra and follows the payment
 * pages over real URL reads.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import pl.cysavo.pda.android.alttaxishared.activities.BlikActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxRechargingSuccessActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxSelectPaymentMethodActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxSimpleRechargeActivity;
import pl.cysavo.pda.android.alttaxishared.params.MakeDepositParams;
import pl.cysavo.pda.android.alttaxishared.params.PaymentMethodParams;
import pl.cysavo.pda.android.alttaxishared.services.MoneyBoxService;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.services.ChangeDataService;
import start.AppTest;
import start.Screens;

/** The money box: balance, top up (amount, promo, BLIK, payment link), history, result screen. */
public class MoneyBoxJobsTest extends PaymentJobsBase {

    /**
     * Signs in and hosts MoneyBoxService before setting up the activity, so the screen can bind
     * it. The caller drives the rest of the lifecycle.
     */
    private ActivityController<MoneyBoxActivity> openMoneyBox() {
        signedIn(USER, PASSWORD);
        host(MoneyBoxService.class);
        ActivityController<MoneyBoxActivity> box = Robolectric.buildActivity(MoneyBoxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoneyBoxActivity.class)).setup();
        return box;
    }

    @Test
    public void blikTopUpRaisesTheBalanceTheMoneyBoxShows() throws Exception {
        ActivityController<MoneyBoxActivity> controller = openMoneyBox();
        MoneyBoxActivity box = controller.get();
        assertTrue(waitFor(() -> text(box, R.id.balance_text).startsWith("20"), 10000));

        box.findViewById(R.id.simple_recharge_item).performClick();
        // The box is paused here and resumed at the end, after which it must show the new balance
        // of 70.
        controller.pause();
        Activity amount = Screens.startNext(box);
        assertTrue(amount instanceof MoneyBoxSimpleRechargeActivity);
        amount.findViewById(R.id.enterAmountButton).performClick();
        ((EditText) amount.findViewById(R.id.amountInput)).setText("50");
        amount.findViewById(R.id.confirmButton).performClick();
        // The intent is only peeked and kept, so the method screen's result can later be returned
        // to the amount screen under it.
        Intent methodIntent = shadowOf(amount).peekNextStartedActivity();
        Activity method = Screens.startNext(amount);
        assertTrue(method instanceof MoneyBoxSelectPaymentMethodActivity);

        // Row 0 of the virtual methods list is BLIK here, and row 1 is the payment link in the
        // last test.
        tapRow((RecyclerView) method.findViewById(R.id.virtualMethodsList), 0);
        Intent blikIntent = shadowOf(method).peekNextStartedActivity();
        Activity blik = Screens.startNext(method);
        assertTrue(blik instanceof BlikActivity);
        ((EditText) blik.findViewById(R.id.blik_code_input)).setText("777123");
        blik.findViewById(R.id.blik_confirm_button).performClick();
        assertTrue(waitFor(blik::isFinishing, 10000));

        // BLIK's own result code and intent are relayed to the method screen, which must then set
        // RESULT_OK and start the success screen.
        shadowOf(method).receiveResult(blikIntent, shadowOf(blik).getResultCode(), shadowOf(blik).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(method).getResultCode());
        Activity result = Screens.startNext(method);
        assertTrue(result instanceof MoneyBoxRechargingSuccessActivity);
        assertEquals(box.getString(R.string.payment_blik_success), text(result, R.id.statusText));
        assertTrue(text(result, R.id.amountText).startsWith("50"));
        // 20 seeded plus 50 topped up gives 70.
        assertEquals(70.0, balance(USER), 0.001);

        // Returning OK to the amount screen makes it finish, unwinding the chain back to the box.
        shadowOf(amount).receiveResult(methodIntent, Activity.RESULT_OK, null);
        assertTrue(amount.isFinishing());
        controller.resume();
        assertTrue(waitFor(() -> text(box, R.id.balance_text).startsWith("70"), 10000));
    }

    @Test
    public void aBlikCodeThatIsNotSixCharactersCannotBeSent() {
        signedIn(USER, PASSWORD);
        // as MoneyBoxSelectPaymentMethodActivity hands a BLIK top-up of 50 over
        MakeDepositParams params = new MakeDepositParams();
        params.Amount = 50.0;
        params.PaymentMethod = PaymentMethodParams.PaymentMethods.Blik.getValue();
        Activity blik = Robolectric.buildActivity(BlikActivity.class, new Intent(RuntimeEnvironment.getApplication(), BlikActivity.class)
                .putExtra("MAKE_DEPOSIT_PARAMS", params)).setup().get();
        EditText code = blik.findViewById(R.id.blik_code_input);
        View confirm = blik.findViewById(R.id.blik_confirm_button);

        // Confirm is enabled only at exactly six characters: 5 disables it, 6 enables it, and
        // empty disables it again.
        code.setText("12345");
        assertFalse(confirm.isEnabled());
        code.setText("123456");
        assertTrue(confirm.isEnabled());
        code.setText("");
        assertFalse(confirm.isEnabled());
        // No top-up was sent, so the balance stays at 20.
        assertEquals(20.0, balance(USER), 0.001);
    }

    /** What the address's page holds that the pattern finds, as a browser reads it. */
    private static String found(String url, String pattern) throws Exception {
        // The \A delimiter reads the whole page as one token. The first match's group 1 is
        // resolved against the page's own URL, so a relative link becomes absolute. The assertion
        // fails if the pattern matches nothing.
        try (Scanner in = new Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            Matcher m = Pattern.compile(pattern).matcher(in.useDelimiter("\\A").next());
            assertTrue(m.find());
            return new java.net.URL(new java.net.URL(url), m.group(1)).toString();
        }
    }

    @Test
    public void aPayULinkPaidOnItsPageClosesThePageAndShowsTheTopUp() throws Exception {
        signedIn(USER, PASSWORD);
        // as MoneyBoxSimpleRechargeActivity opens it for 50
        Activity method = Robolectric.buildActivity(MoneyBoxSelectPaymentMethodActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MoneyBoxSelectPaymentMethodActivity.class).putExtra("AMOUNT", 50.0)).setup().get();
        tapRow((RecyclerView) method.findViewById(R.id.virtualMethodsList), 1);
        // The payment page starts only after a delay, so its intent is polled for before peeking
        // it.
        assertTrue(waitFor(() -> shadowOf(method).peekNextStartedActivity() != null, 10000));
        Intent pageIntent = shadowOf(method).peekNextStartedActivity();
        Activity page = Screens.startNext(method);
        assertTrue(page instanceof WebViewActivity);

        // the user taps Pay on the page; the WebView reports the address the paid page leads to
        WebView web = page.findViewById(R.id.web_view);
        String paid = found(shadowOf(web).getLastLoadedUrl(), "href=\"([^\"]+)\"");
        // The paid page's url= target is handed to the WebView client as a started page, as if the
        // WebView had navigated there. That alone must finish the page and credit the 50.
        shadowOf(web).getWebViewClient().onPageStarted(web, found(paid, "url=([^\"]+)\""), null);
        assertTrue(page.isFinishing());
        assertEquals(70.0, balance(USER), 0.001);

        // The page returns only a result code, so null data is relayed, and the success screen
        // must show payment_success rather than the BLIK text.
        shadowOf(method).receiveResult(pageIntent, shadowOf(page).getResultCode(), null);
        Activity result = Screens.startNext(method);
        assertTrue(result instanceof MoneyBoxRechargingSuccessActivity);
        assertEquals(method.getString(R.string.payment_success), text(result, R.id.statusText));
    }
}
