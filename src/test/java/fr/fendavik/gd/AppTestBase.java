package fr.fendavik.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.object.Finder;
import fr.fendavik.gd.tools.ServerUI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * Runs the app against the backend stand-in, started once on a free port of this machine.
 */
public abstract class AppTestBase {

    static final Backend BACKEND;

    static {
        try {
            BACKEND = Backend.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("gd.server.url", BACKEND.url());
    }

    protected Application app;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Object finder = staticField("WINE_FINDER").get(null);
        if (finder != null) finder.getClass().getMethod("exit").invoke(finder);
        for (String name : new String[] {"USER", "WINE_FINDER", "PAUSED_TIME"}) staticField(name).set(null, null);
        for (String name : new String[] {"KILL_APP", "GO_HOME", "isTrialMode"}) staticField(name).set(null, false);
        // A GPS left on starts a 20 s wait for a fix with each Finder; the location tests turn it on
        gps(false);
    }

    static Finder finder() throws Exception {
        return (Finder) staticField("WINE_FINDER").get(null);
    }

    static Field staticField(String name) throws Exception {
        Field field = ActivityBase.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    void gps(boolean on) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** A GPS fix precise to 10 m. */
    void fix(double latitude, double longitude) {
        fix(latitude, longitude, 10);
    }

    /** A GPS fix precise to that many metres. */
    void fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone already installed, with an account logged in when a token is given. */
    void installed(String token, String mail) {
        app.getSharedPreferences("userPrefs", 0).edit().putString("phone_id", "P-test")
                .putString("token", token).putString("mail", mail).commit();
    }

    /** Creates an account through the app's ServerUI and returns its token. */
    static String createAccount(String mail, String pswd) throws Exception {
        ServerUI server = new ServerUI();
        server.prepareNewUserRequest(mail, pswd, "30", "Jean", "Dupont", "", "0", "P-test", "Dijon", "21000",
                "true", "false", "true");
        return server.handlePostRequest().getString("value");
    }

    static int requestCount() {
        return BACKEND.requests().size();
    }

    static Map<String, String> lastRequest() {
        return BACKEND.requests().get(BACKEND.requests().size() - 1);
    }

    /** Runs the main looper until the condition holds, while tasks and the stand-in work. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The intent of the activity the app asked for. */
    Intent nextIntent(Class<?> type) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity the app asked for, with the intent it gave. */
    <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type)).setup();
    }

    <T extends Activity> T next(Class<T> type) {
        return nextController(type).get();
    }

    /** Taps the shown view whose text is that one. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        fail("nothing shows " + text);
    }

    /** Logged in, the shops listed around a fix and the one at that row picked. */
    OccasionSelectionActivity pickShop(String mail, int row) throws Exception {
        installed(createAccount(mail, "abc123"), mail);
        gps(true);
        StoreSelectionActivity shops = fromMain(R.string.activity_main_localize_title, StoreSelectionActivity.class);
        fix(47.3225, 5.0420);
        ListView list = shops.findViewById(R.id.activity_stores_listview);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(row);
        return next(OccasionSelectionActivity.class);
    }

    /** Discovery mode chosen on the log-in screen that the shops row opens, age and terms accepted. */
    StoreSelectionActivity discoveryShops() {
        installed(null, null);
        gps(true);
        LogActivity log = fromMain(R.string.activity_main_localize_title, LogActivity.class);
        click(log, R.string.activity_log_trial_button);
        LegalControlActivity legal = next(LegalControlActivity.class);
        click(legal, R.string.activity_legalcontrol_yes);
        ((CheckBox) legal.findViewById(R.id.useredittext_cgu_box)).setChecked(true);
        click(legal, R.string.activity_legalcontrol_button_text);
        return next(StoreSelectionActivity.class);
    }

    /** The occasion of that row chosen, on its definition screen. */
    OccasionDefinitionActivity chooseOccasion(OccasionSelectionActivity occasions, int titleId) {
        clickRow(occasions, R.id.activity_occasion_listview, occasions.getString(titleId));
        return next(OccasionDefinitionActivity.class);
    }

    /** Taps each answer, then validate. */
    static void answer(Activity activity, int... answerIds) {
        for (int id : answerIds) click(activity, id);
        click(activity, R.string.occasionview_run);
    }

    /** A gift for a woman of 25 to 35 who knows wine, usual kind: three wines of list 1 suit it. */
    static final int[] GIFT = {R.string.gift_type_usual, R.string.gift_sex_woman, R.string.gift_age_35, R.string.gift_exp_expert};

    /** The wines of the first shop for that gift, once the ad is closed. */
    WineSelectionActivity winesForGift(String mail) throws Exception {
        answer(chooseOccasion(pickShop(mail, 0), R.string.occasion_gift_title), GIFT);
        AdActivity ad = next(AdActivity.class);
        waitFor(() -> ad.findViewById(R.id.activity_ad_close).getVisibility() == View.VISIBLE);
        ad.findViewById(R.id.activity_ad_close).performClick();
        WineSelectionActivity wines = next(WineSelectionActivity.class);
        waitFor(() -> ((ListView) wines.findViewById(R.id.activity_wineselection_listview)).getAdapter() != null);
        return wines;
    }

    static void click(Activity activity, int textId) {
        click(activity.getWindow().getDecorView(), activity.getString(textId));
    }

    static void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens a screen from the main menu's row with that title, as a user does. */
    <T extends Activity> T fromMain(int titleId, Class<T> type) {
        MainActivity main = start(MainActivity.class);
        clickRow(main, R.id.activity_main_listview, main.getString(titleId));
        return next(type);
    }

    /** Taps the list row with that title. */
    static void clickRow(Activity activity, int listId, String title) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.view_adapterbaseitem_title)).getText().toString().equals(title)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        fail("no row " + title);
    }

    static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
