/*
 * Tests the screen shown before a visit starts. Depending on the museum, it shows the start button
 * at once, opens the QR scanner for a ticket, or, for museum 50, accepts a payment under six hours
 * old. It also covers the tour-by-email form and what the start button resets. scanner polls for
 * the scan request and keeps it in the scan field, and scanned answers that stored request, so
 * scanner must run first.
 */
package mx.eldanix.artguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mx.eldanix.artguide.objects.BaseActivity;
import mx.eldanix.artguide.services.SearchServiceBeacons;
import mx.eldanix.artguide.singleton.Singleton;

public class InitExperienceActivityTest extends MuseumTestBase {

    /** The scanner's request, to answer it. */
    private Intent scan;

    @Before
    public void connect() throws Exception {
        // The screens before this one set up the API connection.
        Field context = BaseActivity.class.getDeclaredField("appContext");
        // The field is private, so it is opened before being set; being static, it is set with a
        // null target.
        context.setAccessible(true);
        context.set(null, app);
        // Builds the connection from the context just set, so these two steps must stay in this
        // order.
        BaseActivity.setConnection();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the screen to open the QR scanner. */
    private boolean scanner(Activity activity) throws Exception {
        // Polls until the screen has started an activity for result with the scanner's request
        // code. Any other started-for-result entry is consumed and dropped along the way.
        return idleUntil(() -> {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            scan = started != null && started.requestCode == IntentIntegrator.REQUEST_CODE ? started.intent : null;
            return scan != null;
        });
    }

    /** The scanner's answer: the ticket read, or a cancelled scan. */
    private void scanned(Activity activity, String ticket) {
        // A null ticket becomes a cancelled scan with no data. Otherwise RESULT_OK carries the
        // ticket under SCAN_RESULT.
        shadowOf(activity).receiveResult(scan, ticket == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                ticket == null ? null : new Intent().putExtra("SCAN_RESULT", ticket));
    }

    @Test
    public void freeMuseumShowsTheStartButton() throws Exception {
        // Museum 1 shows the start button and requests no scan.
        InitExperienceActivity activity = open(InitExperienceActivity.class, 1);
        assertTrue(idleUntil(() -> shown(activity, R.id.buton_init)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void ticketOfficeScansAgainOnARefusedTicketAndGoesBackOnACancelledScan() throws Exception {
        // Museum 2 asks for a ticket straight away.
        InitExperienceActivity activity = open(InitExperienceActivity.class, 2);
        assertTrue(scanner(activity));
        scanned(activity, "TICKET-1");
        // A refused ticket reopens the scanner and shows a toast, after the code was posted to the
        // ticket endpoint.
        assertTrue(scanner(activity));
        assertEquals("Invalid Ticket", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("ticket").get(0).contains("codigo=TICKET-1"));
        assertFalse(shown(activity, R.id.buton_init));

        // Cancelling the scan starts the museums list, finishes this screen, and shows the
        // buy-your-ticket toast.
        scanned(activity, null);
        assertEquals(MuseumsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.buyYourTicket), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void museum50WantsAPaymentYoungerThanSixHoursElseAValidatedTicket() throws Exception {
        // With no stored payment, museum 50 scans, and the ticket is checked once against
        // validate_ticket.
        InitExperienceActivity activity = open(InitExperienceActivity.class, 50);
        assertTrue(scanner(activity));
        scanned(activity, "TICKET-50");
        assertTrue(scanner(activity));
        assertEquals("Invalid Ticket", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("validate_ticket").size());
        assertFalse(activity.alreadyPayedKaluz());

        long sixHours = TimeUnit.HOURS.toMillis(6);
        // Dates the payment one minute inside the window: now minus 6 h plus 60 000 ms. Its age is
        // 5 h 59 min, so the start button shows without a scan.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("payedKaluz", true)
                .putLong("payedKaluzTime", System.currentTimeMillis() - sixHours + 60000).commit();
        InitExperienceActivity paid = open(InitExperienceActivity.class, 50);
        assertTrue(idleUntil(() -> shown(paid, R.id.buton_init)));
        assertNull(shadowOf(paid).getNextStartedActivityForResult());

        // Dated exactly six hours back, the payment is at least six hours old when checked, so the
        // screen asks for a ticket again.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putLong("payedKaluzTime", System.currentTimeMillis() - sixHours).commit();
        InitExperienceActivity expired = open(InitExperienceActivity.class, 50);
        assertTrue(scanner(expired));
        assertFalse(shown(expired, R.id.buton_init));
    }

    /** The question panel's buttons: 0 no, 1 yes. */
    private static View answer(Activity activity, int button) {
        // Reaches the buttons by position: the second child of pdfPanel, then the button index. A
        // change in that layout breaks this lookup.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.pdfPanel)).getChildAt(1)).getChildAt(button);
    }

    /**
     * Sets both fields before clicking send, so each call replaces the previous text.
     */
    private static void send(Activity activity, String name, String email) {
        ((TextView) activity.findViewById(R.id.nameText)).setText(name);
        ((TextView) activity.findViewById(R.id.emailText)).setText(email);
        activity.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void tourEmailFormPostsAValidAddressAndShowsTheDonePanel() throws Exception {
        InitExperienceActivity activity = open(InitExperienceActivity.class, 1);
        // Answering yes opens the data panel.
        answer(activity, 1).performClick();
        assertTrue(shown(activity, R.id.pdfDataPanel));
        send(activity, "Ana", "ana@example.com");

        // On success, the done panel replaces the data panel. The post is form-encoded, so the @
        // of the address arrives as %40.
        assertTrue(idleUntil(() -> shown(activity, R.id.pdfNotificationPanel)));
        assertFalse(shown(activity, R.id.pdfDataPanel));
        String posted = server.received("save/email").get(0);
        assertTrue(posted, posted.contains("email=ana%40example.com") && posted.contains("name=Ana"));
    }

    @Test
    public void tourEmailChecksItsFieldsAndAsksAgainOnA404() throws Exception {
        InitExperienceActivity activity = open(InitExperienceActivity.class, 1);
        answer(activity, 1).performClick();
        // A name of only a space and an empty email each get the required-field error. The next
        // address is rejected as invalid, and none of these reaches the server.
        send(activity, " ", "");
        assertEquals("Campo obligatorio", ((TextView) activity.findViewById(R.id.nameText)).getError());
        assertEquals("Campo obligatorio", ((TextView) activity.findViewById(R.id.emailText)).getError());
        send(activity, "Ana", "ana@example");
        assertEquals("Escribe un correo válido", ((TextView) activity.findViewById(R.id.emailText)).getError());
        assertTrue(server.received("save/email").isEmpty());

        // A server that answers the post with 404
        server.stop();
        // Binds to the API url's port once the normal server is stopped, so the screen's next post
        // reaches this one.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(Uri.parse(app.getString(R.string.api_url)).getPort()), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        refusing.start();
        try {
            send(activity, "Ana", "ana@example.com");
            // The 404 sends the user back to the question panel with a toast and hides the data
            // panel.
            assertTrue(idleUntil(() -> shown(activity, R.id.pdfPanel)));
        } finally {
            // Stopped in finally so the port is freed even if the wait fails.
            refusing.stop(0);
        }
        assertEquals("It is not possible send info now", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(activity, R.id.pdfDataPanel));
        // Answering no then hides the tour banner.
        answer(activity, 0).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.pdf_banner).getVisibility());
    }

    @Test
    public void startButtonResetsTheBeaconsAndWelcomesToTheFoundMuseum() throws Exception {
        // The sync gives museum 1 the name, text and image the welcome screen shows.
        syncMuseums();
        // As the beacons and the info screen left them
        Singleton.getInstance().CURRENT_MUSEUM_ID = 1;
        SearchServiceBeacons.rangingMode = false;
        // Sets values that differ from those the start button leaves, so the reset can be seen.
        beaconState("round").set(null, 1);
        beaconState("workArtOnScreen").set(null, 5);
        InitExperienceActivity activity = open(InitExperienceActivity.class, 1);
        assertTrue(idleUntil(() -> shown(activity, R.id.buton_init)));

        // The click resets round to 0 and workArtOnScreen to -1 at once. Ranging is turned back on
        // only after the looper advances, hence the one-second idle.
        activity.findViewById(R.id.buton_init).performClick();
        assertEquals(0, beaconState("round").get(null));
        assertEquals(-1, beaconState("workArtOnScreen").get(null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SearchServiceBeacons.rangingMode);
        // The welcome screen is opened from the intent the start button started.
        WelcomeMuseumActivity welcome = open(WelcomeMuseumActivity.class, shadowOf(activity).getNextStartedActivity());

        assertEquals("Clock House Museum", ((TextView) welcome.findViewById(R.id.name)).getText().toString());
        assertTrue(shadowOf((WebView) welcome.findViewById(R.id.info)).getLastLoadDataWithBaseURL().data.contains("clocks, painting"));
        ImageView image = welcome.findViewById(R.id.image);
        assertTrue(idleUntil(() -> image.getDrawable() != null));
        // The current activity is 4 once the welcome screen is up.
        assertEquals(4, Singleton.getInstance().CURRENT_ACTIVITY);
    }
}
