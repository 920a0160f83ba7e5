/*
 * Robolectric tests that sign in through AppTest, drive the account screens through their views
 * and check the effect on the fake server's stored account. The logout test uses the side menu
 * directly. The other four reach a My account page through openAccountPage and openRow, change
 * fields with type, and confirm with save, which waits for the saved toast before the store is
 * read. Waiting goes through waitAdvancing, which also moves the main looper's clock so delayed
 * retries on the screens actually run.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.settings.UserSettings;
import pl.cysavo.pda.android.alttaxishared.activities.BaseDrawerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MyAccountActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import standin.Store;
import start.AppTest;
import start.Screens;

/** Log out from the side menu; my account: personal data, agreements, password, invoice data, address, licence. */
public class AccountJobsTest extends AppTest {

    /**
     * Looks the account up in the fake server's store by the test's company and user on every
     * call.
     */
    private Store.Account account() {
        return server.getStore().findAccount(COMPANY, USER);
    }

    @Test
    public void logOutFromTheSideMenu() throws Exception {
        BaseDrawerActivity main = (BaseDrawerActivity) signInToMain();
        // Push registration happens asynchronously after sign-in. Waiting for a token first means
        // the later empty check shows that logout removed it.
        Screens.waitFor(() -> !account().pushTokens.isEmpty(), 5000);
        assertFalse("the app registered for push", account().pushTokens.isEmpty());

        NavigationView nav = main.findViewById(R.id.navigationViewId);
        MenuItem logout = nav.getMenu().findItem(R.id.logoutItem);
        // Calls the drawer's selection handler directly instead of tapping the menu, then confirms
        // in the alert dialog that it opens.
        main.onNavigationItemSelected(logout);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 2000);
        RentHost.press((AlertDialog) ShadowDialog.getLatestDialog(), main.getString(R.string.buttonLogout));
        // The server-side logout and the activity finishing both happen asynchronously, so the
        // test waits for both before asserting.
        Screens.waitFor(() -> !account().loggedIn && main.isFinishing(), 5000);

        assertTrue(account().pushTokens.isEmpty());
        assertFalse(account().loggedIn);
        assertTrue(main.isFinishing());
        // The exact result code the finishing main screen sets is part of what this test checks.
        assertEquals(2, Shadows.shadowOf(main).getResultCode());
        // Logout must also turn off the stored auto-login setting.
        assertFalse(UserSettings.Companion.getInstance().isAutoLogin());
    }

    /** Opens My account from the side menu and the menu entry with the given title. */
    private Activity openAccountPage(int titleRes) throws Exception {
        BaseDrawerActivity main = (BaseDrawerActivity) signInToMain();
        NavigationView nav = main.findViewById(R.id.navigationViewId);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.accountItem));
        // The account screen starts through an intent. Screens.startNext builds the next started
        // activity from main so the test can drive it.
        Screens.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 2000);
        Activity account = Screens.startNext(main);
        assertTrue(account instanceof MyAccountActivity);
        openRow(account, titleRes);
        return account;
    }

    /** Taps the My account menu row with the given title. */
    private static void openRow(Activity account, int titleRes) {
        String title = account.getString(titleRes);
        RecyclerView list = account.findViewById(R.id.menu_list);
        // The adapter and rows appear only after the screen loads its data, so this waits, with
        // the clock advancing, until rows exist.
        waitAdvancing(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        // rows below the screen are laid out once scrolled to
        for (int i = 0; i < list.getAdapter().getItemCount() && rowWithText(list, title) == null; i++) {
            // Scrolls one position at a time until the titled row is laid out or every position
            // has been tried. If the row is never found, rowWithText returns null and the click
            // below throws.
            list.scrollToPosition(i);
            // A condition that is never true makes this advance the clock for the full 100 ms,
            // giving the scroll time to lay out rows.
            waitAdvancing(() -> false, 100);
        }
        rowWithText(list, title).performClick();
        // Opening a page hides the menu list, so waiting for GONE confirms that the row click took
        // effect.
        waitAdvancing(() -> list.getVisibility() == View.GONE, 3000);
    }

    /** Back from a page of My account to its menu. */
    private static void back(Activity account) {
        account.onBackPressed();
        // Back on a page returns to the menu within the same activity, which the visible menu list
        // confirms.
        assertEquals(View.VISIBLE, account.findViewById(R.id.menu_list).getVisibility());
    }

    /** Taps the licence's issue date and picks 10 May 2015 in the picker it opens. */
    static void pickIssueDate(Activity screen) {
        // The field is triggered by a synthetic ACTION_UP touch at (0,0). The latest dialog
        // afterwards is taken to be the date picker.
        screen.findViewById(R.id.driving_license_issue_date).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 means May.
        picker.updateDate(2015, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's callback update the form before the
        // caller continues.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Like Screens.waitFor, but the screen's clock moves on too, so its delayed retries (runWhenReady) run. */
    private static boolean waitAdvancing(java.util.function.BooleanSupplier condition, long millis) {
        return Screens.waitFor(() -> {
            // Each poll advances the main looper by 50 ms, so delayed posts on the main thread
            // come due while waiting.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, millis);
    }

    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Searches every TextView inside each laid-out row, not only the first. It returns the
            // row itself so the click reaches the row's handler.
            for (TextView t : Screens.viewsOf(list.getChildAt(i), TextView.class, new ArrayList<>())) {
                if (text.equals(t.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    /** Presses the save button the screen shows once a form is changed, and waits for the saved message. */
    private static void save(Activity account) {
        // Takes the first floating action button anywhere in the window and assumes it is the save
        // button.
        FloatingActionButton saveButton = Screens.viewsOf(account.getWindow().getDecorView(), FloatingActionButton.class,
                new ArrayList<>()).get(0);
        assertEquals(View.VISIBLE, saveButton.getVisibility());
        // Resetting toasts first keeps an earlier saved message from satisfying the wait below.
        ShadowToast.reset();
        saveButton.performClick();
        String saved = account.getString(R.string.savedMessage);
        waitAdvancing(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalDataAndAgreementsAreKeptOnTheServer() throws Exception {
        Activity account = openAccountPage(R.string.personalDataTitle);
        // The form opens prefilled with the surname that the fake server's account holds.
        assertEquals("Kowalski", ((TextInputLayout) account.findViewById(R.id.surname_layout)).getEditText().getText().toString());
        type(account, R.id.surname_layout, "Nowak");
        type(account, R.id.phone_layout, "+48600700800");
        save(account);
        assertEquals("Nowak", account().user.get("Surname").getAsString());
        assertEquals("+48600700800", account().user.get("Phone").getAsString());
        // The first name was not edited, so this checks that an untouched field keeps its value
        // after the save.
        assertEquals("Jan", account().user.get("Name").getAsString());

        // the marketing agreement (id 2) withdrawn on the terms page
        back(account);
        openRow(account, R.string.termsTitle);
        for (pl.cysavo.pda.android.alttaxishared.views.AgreementView a : Screens.viewsOf(account.getWindow().getDecorView(),
                pl.cysavo.pda.android.alttaxishared.views.AgreementView.class, new ArrayList<>())) {
            // Clicks the first checkbox inside the AgreementView whose agreement Id is 2; other
            // agreements are left as they were.
            if (a.getAgreement().Id == 2) {
                Screens.viewsOf(a, android.widget.CheckBox.class, new ArrayList<>()).get(0).performClick();
            }
        }
        save(account);
        // assertEquals compares the lists element by element, so the store must hold exactly these
        // ids in this order.
        assertEquals(java.util.Arrays.asList(1, 3), account().agreedIds);
    }

    @Test
    public void passwordChangeFollowsTheRulesAndIsKeptOnTheServer() throws Exception {
        Activity account = openAccountPage(R.string.personalDataTitle);
        account.findViewById(R.id.change_password_button).performClick();
        FragmentActivity host = (FragmentActivity) account;
        // The password dialog is a fragment found by tag. Its view exists only once the fragment
        // is created, hence both checks.
        waitAdvancing(() -> host.getSupportFragmentManager().findFragmentByTag("PasswordChangeFragment") != null
                && host.getSupportFragmentManager().findFragmentByTag("PasswordChangeFragment").getView() != null, 3000);
        androidx.fragment.app.Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("PasswordChangeFragment");
        View form = dialog.getView();
        TextInputLayout current = form.findViewById(R.id.current_password);
        TextInputLayout fresh = form.findViewById(R.id.new_password);
        TextInputLayout repeat = form.findViewById(R.id.repeat_password);
        String submitText = account.getString(R.string.change_password_submit);
        View submit = null;
        // The submit button is picked by its label among all buttons in the form. If none matches,
        // submit stays null and the click below throws.
        for (android.widget.Button b : Screens.viewsOf(form, android.widget.Button.class, new ArrayList<>())) {
            if (submitText.equals(b.getText().toString())) {
                submit = b;
            }
        }

        // no digit: refused with the rule's message, nothing sent
        current.getEditText().setText(PASSWORD);
        fresh.getEditText().setText("NoweHaslo");
        repeat.getEditText().setText("NoweHaslo");
        submit.performClick();
        // The rule's message appears on the new password field, and the server password stays the
        // old one, so no change reached the server.
        assertEquals(account.getString(R.string.password_letters_and_digits), fresh.getError().toString());
        assertEquals(PASSWORD, account().password);

        // With a digit added, the same form is submitted again and the server password is expected
        // to change.
        fresh.getEditText().setText("NoweHaslo7");
        repeat.getEditText().setText("NoweHaslo7");
        submit.performClick();
        String changed = account.getString(R.string.password_changed);
        waitAdvancing(() -> changed.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("NoweHaslo7", account().password);
        assertEquals(changed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invoiceDataFilledFromTheCompanyLookupIsKeptOnTheServer() throws Exception {
        com.google.gson.JsonObject companyCard = new com.google.gson.JsonObject();
        companyCard.addProperty("PaymentId", 7);
        companyCard.addProperty("CardNumber", "555555******4444");
        companyCard.addProperty("CardExpirationMonth", 12);
        companyCard.addProperty("CardExpirationYear", 2030);
        companyCard.addProperty("CardStatus", 1);
        companyCard.addProperty("Type", 2);
        companyCard.addProperty("Kind", 0);
        // The card is put into the store before the account screen opens, so it is already there
        // when the screen loads its data.
        server.getStore().cards.get(account().id()).add(companyCard);

        Activity account = openAccountPage(R.string.invoiceTitle);
        // Typing the tax number leads to name, city and zip code being filled in. The wait uses
        // the name as the sign that the filled data has arrived.
        type(account, R.id.invoice_nip, "525-224-84-81");
        TextInputLayout name = account.findViewById(R.id.invoice_name);
        waitAdvancing(() -> "Kowalski Consulting".equals(name.getEditText().getText().toString()), 5000);
        assertEquals("Warszawa", ((TextInputLayout) account.findViewById(R.id.invoice_city)).getEditText().getText().toString());
        assertEquals("00-640", ((TextInputLayout) account.findViewById(R.id.invoice_zipcode)).getEditText().getText().toString());
        // Country is entered by hand; only name, city and zip code are checked as filled in.
        type(account, R.id.invoice_country, "Polska");
        save(account);
        assertEquals("Kowalski Consulting", account().user.get("InvoiceName").getAsString());
        assertEquals("525-224-84-81", account().user.get("InvoiceNip").getAsString());
    }

    @Test
    public void addressAndLicenceDateAreKeptOnTheServer() throws Exception {
        // the address page is for companies that rent to private persons
        server.getStore().company.addProperty("CompanyAttributeMask",
                pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData.ATTR_PRIVATE_RENT);
        // The attribute bit is set before openAccountPage, which signs in, so the app sees it from
        // the start.
        Activity account = openAccountPage(R.string.agreementTitle);
        assertEquals("Warszawa", ((TextInputLayout) account.findViewById(R.id.city)).getEditText().getText().toString());
        type(account, R.id.city, "Kraków");
        type(account, R.id.zipCode, "30-001");
        save(account);
        assertEquals("Kraków", account().user.get("City").getAsString());
        assertEquals("30-001", account().user.get("Zipcode").getAsString());
        // Street was not edited and must keep its stored value after the save.
        assertEquals("ul. Mokotowska", account().user.get("Street").getAsString());

        // the licence's issue date, picked in the picker that the date field opens
        back(account);
        openRow(account, R.string.drivingLicenseTitle);
        pickIssueDate(account);
        // An ID number is typed as well before the licence page is saved.
        type(account, R.id.pesel_layout, "85010112345");
        save(account);
        // Only the day at the start of the stored value is compared, since it may carry a time
        // part after it.
        assertTrue(account().user.get("DrivingLicenseIssueDate").getAsString().startsWith("2015-05-10"));
    }
}
