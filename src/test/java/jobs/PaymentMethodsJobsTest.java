package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.webview.CreditCardBridge;
import com.cooltechworks.creditcarddesign.CreditCardView;
import com.google.android.material.navigation.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.shadows.ShadowToast;
import pl.cysavo.pda.android.alttaxishared.activities.BaseDrawerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MyAccountActivity;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.cysavo.pda.android.alttaxishared.activities.AddCreditCardActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelectInvoicePayerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelectPaymentActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.Screens;

/** Payment methods: add a card in the web form, invoice payers, choose the payment. */
public class PaymentMethodsJobsTest extends PaymentJobsBase {

    /**
     * The user's cards as the store holds them, read on each call so they reflect what the app
     * changed.
     */
    private List<JsonObject> cards() {
        return server.getStore().cards.get(account(USER).id());
    }

    /**
     * Sets the text of the EditText inside the TextInputLayout with that id.
     */
    private static void fill(Activity a, int layoutId, String value) {
        ((TextInputLayout) a.findViewById(layoutId)).getEditText().setText(value);
    }

    /**
     * The user fills the operator's card page in the web view: its form is sent, and the page it
     * answers with calls the app's JavaScript bridge; the bridge call is made here as the page makes it.
     */
    private void submitCardPage(AddCreditCardActivity screen, String cardNumber) throws Exception {
        // Robolectric's web view does not run the page, so the form's answer is fetched over HTTP
        // and the bridge call is replayed by hand.
        WebView web = screen.findViewById(R.id.cardWebView);
        String formUrl = shadowOf(web).getLastLoadedUrl();
        assertNotNull(formUrl);
        String page;
        // The card fields are appended with &, so the loaded URL must already contain a query;
        // expiry month and year are fixed.
        try (InputStream in = new URL(formUrl + "&submitted=1&cardNumber=" + cardNumber + "&month=10&year=2031").openStream()) {
            // The \A delimiter makes the scanner return the whole stream as one token.
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // Matches the first call of the form AndroidCardInterface.name('arg'): group 1 is the
        // method and group 2 the argument, which cannot contain a quote.
        Matcher call = Pattern.compile("AndroidCardInterface\\.(\\w+)\\('([^']*)'\\)").matcher(page);
        // The page is passed as the failure message, so a page with no bridge call shows what came
        // back.
        assertTrue(page, call.find());
        // The bridge object the activity registered on the web view under that name.
        CreditCardBridge bridge = (CreditCardBridge) shadowOf(web).getJavascriptInterface("AndroidCardInterface");
        // Any method other than onCardAdded is passed to onError with the same argument.
        if (call.group(1).equals("onCardAdded")) {
            bridge.onCardAdded(call.group(2));
        } else {
            bridge.onError(call.group(2));
        }
        // The condition never holds, so this always runs the full 300 ms and lets the bridge's
        // follow-up work run.
        waitFor(() -> false, 300);
    }

    @Test
    public void aCardAddedForANewInvoicePayerIsTheOneChosenToPay() throws Exception {
        // Signs in with the data sync hosted; the main screen it opens is left aside.
        signedIn(USER, PASSWORD);
        // as AddCreditCardActivity.start(activity, null, 202) builds it: no type yet
        Intent addCard = new Intent(RuntimeEnvironment.getApplication(), AddCreditCardActivity.class)
                .putExtra("PAYMENT_DATA_TYPE", ClientPaymentData.Types.UnspecifiedCreditCard);
        // With the type unspecified, the screen first asks for an invoice payer.
        AddCreditCardActivity screen = Robolectric.buildActivity(AddCreditCardActivity.class, addCard).setup().get();

        // the invoice payer comes first
        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
        // Kept so that receiveResult below can match the result to this request.
        Intent payerIntent = shadowOf(screen).peekNextStartedActivity();
        Activity payers = Screens.startNext(screen);
        assertTrue(payers instanceof SelectInvoicePayerActivity);
        // opened with no car and no payment: leaving the app saves its state
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(payers, new Bundle());
        RecyclerView companyPayers = payers.findViewById(R.id.company_payers_list);
        // The store starts with one company payer.
        assertTrue(waitFor(() -> companyPayers.getAdapter() != null && companyPayers.getAdapter().getItemCount() == 1, 10000));

        ((SelectInvoicePayerActivity) payers).onMenuItemClick(new RoboMenuItem(R.id.action_add_payer));
        // The new payer's invoice fields are filled in as a user types them.
        fill(payers, R.id.invoice_name, "Kowalski Transport");
        fill(payers, R.id.invoice_nip, "7010001454");
        fill(payers, R.id.invoice_street, "ul. Prosta");
        fill(payers, R.id.invoice_building_number, "20");
        fill(payers, R.id.invoice_city, "Warszawa");
        fill(payers, R.id.invoice_zipcode, "00-850");
        fill(payers, R.id.invoice_country, "Polska");
        // Saving sends the payer to the server; the list shows two rows once the app has reloaded
        // it.
        payers.findViewById(R.id.save_button).performClick();
        assertTrue(waitFor(() -> companyPayers.getAdapter().getItemCount() == 2, 10000));
        // The server also holds the new payer, as the second entry.
        assertEquals(2, server.getStore().invoicePayers.get(account(USER).id()).size());
        // The new payer's id is kept for a check on its form at the end.
        String payerId = server.getStore().invoicePayers.get(account(USER).id()).get(1).get("InvoicePayerDescriptorId").getAsString();

        // Picking the new payer finishes the chooser with RESULT_OK and a result intent.
        tapRow(companyPayers, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(payers).getResultCode());
        // Robolectric does not deliver the result by itself, so it is handed to the card screen
        // with the original request intent.
        shadowOf(screen).receiveResult(payerIntent, Activity.RESULT_OK, shadowOf(payers).getResultIntent());

        // the card page for that payer opens in the web view; the card is entered there
        WebView web = screen.findViewById(R.id.cardWebView);
        // Once the payer is chosen, the screen loads the card page.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        submitCardPage(screen, "5555444433331111");
        // The last card in the store is the one just added.
        JsonObject card = cards().get(cards().size() - 1);
        // The store keeps the number masked: the first six and the last four digits stay, for
        // example 555544******1111.
        assertEquals("555544******1111", card.get("CardNumber").getAsString());

        AlertDialog added = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(added);
        // Prints the screen's texts and the dialog message to the test output; this does not
        // affect the result.
        System.out.println("SHOW added " + Screens.visibleTexts(screen) + " / " + ((android.widget.TextView) added.findViewById(android.R.id.message)).getText());
        // OK on the "added" message finishes the screen.
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The return value is ignored; the two assertions that follow check the result code and
        // that the screen is finishing.
        waitFor(screen::isFinishing, 2000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // the new card is offered when choosing the payment, and picking it returns it
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), SelectPaymentActivity.class).putExtra("COMPANY_ID_REQUEST_KEY", 1);
        Activity select = Robolectric.buildActivity(SelectPaymentActivity.class, choose).setup().get();
        RecyclerView real = select.findViewById(R.id.realPaymentsList);
        // Two real payment methods are expected: the one already there and the new card.
        assertTrue(waitFor(() -> real.getAdapter() != null && real.getAdapter().getItemCount() == 2, 10000));
        // The chooser shows the masked number in groups of four.
        assertTrue(Screens.visibleTexts(select).contains("5555 44** **** 1111"));
        // Row 1, the second row, is expected to be the new card; the returned PaymentId checks
        // this.
        tapRow(real, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        ClientPaymentData chosen = (ClientPaymentData) shadowOf(select).getResultIntent().getSerializableExtra("PAYMENT_DATA_RESULT_KEY");
        // The returned payment carries the store's PaymentId for the added card.
        assertEquals(card.get("PaymentId").getAsInt(), chosen.PaymentId);
        assertTrue(payerId.startsWith("IP-"));
    }

    /** The row of My account's menu that shows the text. */
    private static View rowWithText(View root, String text) {
        // Depth-first search for a TextView whose text is exactly the given one.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // A group that holds the text returns itself, except a RecyclerView, which returns the
        // direct child containing it. For example, for RecyclerView > row > TextView "Payments",
        // the row returns itself and the RecyclerView returns that row, so the result is the
        // tappable row.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (rowWithText(((ViewGroup) root).getChildAt(i), text) != null) {
                    return root instanceof RecyclerView ? ((ViewGroup) root).getChildAt(i) : root;
                }
            }
        }
        // Null when no TextView under root has the text.
        return null;
    }

    @Test
    public void aCardRemovedInMyAccountLeavesTheScreenAndTheServer() throws Exception {
        // a company whose users add their own cards
        server.getStore().company.addProperty("CompanyAttributeMask", ClientSimpleCompanyData.ATTR_ADD_PRIVATE_CARD);
        // Signs in and returns the main screen, which has a navigation drawer.
        BaseDrawerActivity main = (BaseDrawerActivity) signInToMain();
        NavigationView nav = main.findViewById(R.id.navigationViewId);
        // Selecting the account item starts My account, which startNext then builds.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.accountItem));
        Activity account = Screens.startNext(main);
        assertTrue(account instanceof MyAccountActivity);
        RecyclerView menu = account.findViewById(R.id.menu_list);
        String payments = account.getString(R.string.paymentsTitle);
        // Waits until the menu has an adapter and a row with the payments title has been laid out.
        assertTrue(waitFor(() -> menu.getAdapter() != null && rowWithText(menu, payments) != null, 10000));
        rowWithText(menu, payments).performClick();

        // Opening payments hides the menu list.
        assertTrue(waitFor(() -> menu.getVisibility() == View.GONE, 3000));
        CreditCardView card = account.findViewById(R.id.personalCardView);
        assertTrue(waitFor(() -> card.getVisibility() == View.VISIBLE, 10000));
        // The personal card is shown masked, as the store holds it.
        assertEquals("424242******4242", card.getCardNumber());
        // This user has no company card, so its container stays hidden.
        assertEquals(View.GONE, account.findViewById(R.id.companyCardContainer).getVisibility());

        account.findViewById(R.id.removePersonalCardButton).performClick();
        // Removing asks first; the positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String removed = account.getString(R.string.cardRemoved);
        // Success shows as a toast with the cardRemoved text.
        assertTrue(waitFor(() -> removed.equals(ShadowToast.getTextOfLatestToast()), 10000));

        // No card with PaymentId 1 is left in the store, and two cards remain.
        for (JsonObject c : cards()) {
            assertTrue(c.get("PaymentId").getAsInt() != 1);
        }
        assertEquals(2, cards().size());
        // After removal, the card and its remove button are hidden and the add button is shown.
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.removePersonalCardButton).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.addPersonalCardButton).getVisibility());
        // the screen's next reload from the server still has no card
        waitFor(() -> false, 1500);
        // The card is still hidden after 1.5 s of looper time, so a reload did not bring it back.
        assertEquals(View.GONE, card.getVisibility());
    }

    /** Taps the view as a finger does (the nearest view holding it that takes clicks gets the tap): the screen it opens. */
    private static String tap(Activity screen, View view) {
        // Cleared first, so the intent read afterwards is the one this tap started.
        shadowOf(screen).clearNextStartedActivities();
        // Climbs to the nearest ancestor with a click listener; if none has one, the top view
        // reached gets the click.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // Null if nothing was started or the intent names no component.
        return opened != null && opened.getComponent() != null ? opened.getComponent().getClassName() : null;
    }

    @Test
    public void thePaymentAndInvoicePayerShownOnAReservationOpenTheirChoices() throws Exception {
        Activity main = signInToMain();
        // The car with id 101 must be in the app's object cache before its reservation can be
        // opened; the test waits up to 20 s for the data.
        assertTrue(waitFor(() -> app.dashboard.viewmodel.AppContext.getInstance().getObj(101) != null, 20000));
        // as the main screen opens the car's reservation
        CarSharingReservationActivity.launch(main, 304, null, true, app.dashboard.viewmodel.AppContext.getInstance().getObj(101), false, 0D);
        // Builds the reservation screen from the intent launch started.
        Activity screen = Screens.startNext(main);
        TextView payer = screen.findViewById(R.id.nameId);
        // The payer's name is shown only after the server's data has arrived.
        assertTrue(waitFor(() -> "Kowalski Consulting".equals(payer.getText().toString()), 10000));
        // Tapping the title opens the payment chooser, and tapping the payer's name opens the
        // payer chooser.
        assertEquals(SelectPaymentActivity.class.getName(), tap(screen, screen.findViewById(R.id.titleId)));
        assertEquals(SelectInvoicePayerActivity.class.getName(), tap(screen, payer));
    }
}
