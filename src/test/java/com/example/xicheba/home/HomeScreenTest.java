/*
 * Drives the logged-in home activity under Robolectric against the servers that TestSupport
 * starts, with a freshly registered user for every test. Each test builds the activity through
 * home(), which passes that user's id, phone and password as extras. It then acts through clicks,
 * touch and key events or dialog buttons, and asserts on views, toasts, started intents, DataUtil
 * values or server records read back with TestSupport.api. open() turns a click into the started
 * activity of an expected class, so recharge and coupon flows chain on from the home screen. Setup
 * fixes two static switches, the version-check flag and the payment answer, which single tests
 * then flip.
 */
package com.example.xicheba.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.xicheba.MainApplication;
import com.example.xicheba.R;
import com.example.xicheba.TestSupport;
import com.example.xicheba.activity.Left_MyCoupon_DetailInfoActivity;
import com.example.xicheba.activity.Left_MyCoupon_GetActivity;
import com.example.xicheba.activity.Main_HomeActivity;
import com.example.xicheba.activity.Main_WashCarActivity;
import com.example.xicheba.activity.NullActivity;
import com.example.xicheba.activity.Personal_LoginMainActivity;
import com.example.xicheba.activity.RechargeActivity;
import com.example.xicheba.cityselect.CitySelectActivity;
import com.example.xicheba.utils.DataUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubpay.PaymentService;

/** The logged-in home screen and what it opens, against the stub servers. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Both are set anew in newUser for every test; unknownUserGoesToLogin overwrites phone so that
     * home() sends an unregistered one while id stays the registered one.
     */
    private String id, phone;
    private final String pwd = "abc123";

    /**
     * Runs before each test, so every test gets its own registered phone and starts from the same
     * static switches.
     */
    @Before
    public void newUser() throws Exception {
        TestSupport.startServers();
        phone = TestSupport.newPhone();
        // The id comes from the registration answer and is later sent as the "id" extra together
        // with the same phone and password.
        id = TestSupport.register(phone, pwd).getString("id");
        // The version check runs on every home start; it is under test in versionUpdate only.
        Main_HomeActivity.isVersionCheckDialogShowing = 1;
        // Payments answer unpaid unless a test switches this, as rechargeUnpaidThenPaid does
        // halfway through.
        PaymentService.setAnswerPaid(false);
    }

    /**
     * Builds a new activity each call, so a second call in the same test redoes all startup
     * loading, such as the balance read after a recharge.
     */
    private Main_HomeActivity home() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main_HomeActivity.class);
        intent.putExtra("id", id).putExtra("user", phone).putExtra("pwd", pwd);
        // setup() takes the activity through create, start and resume, so work started in those
        // callbacks is already under way on return.
        return Robolectric.buildActivity(Main_HomeActivity.class, intent).setup().get();
    }

    /**
     * If the click starts no activity, next is null and getComponent throws, which fails the test.
     * The target is built from that same intent, so it receives the extras the source put in.
     */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Compares class names, so only the component class is checked and not the action or the
        // extras.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs the posted dismissal and the button's callbacks
     * before the caller asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void balanceShownAndProfileKept() throws Exception {
        // The record is saved before the home starts, so its first balance load already sees it.
        // The shown value is the amount in hundredths: 1234 becomes "12.34".
        TestSupport.api("credit/saveCreditRecord", "user=" + phone + "&amount=1234");
        Main_HomeActivity home = home();
        // The balance arrives from the server after startup, hence the wait rather than a direct
        // assert.
        TestSupport.waitFor(() -> text(home, R.id.txtYuE).equals("12.34"));
        assertEquals(phone, DataUtil.getData("USERINFO_NAME"));
    }

    @Test
    public void unknownUserGoesToLogin() throws Exception {
        // An 11-digit phone that was never registered: "138" and eight zero-padded digits, so
        // nextInt giving 4521 yields "13800004521".
        phone = "138" + String.format("%08d", new Random().nextInt(100000000));
        Main_HomeActivity home = home();
        TestSupport.waitFor(() -> {
            Intent i = shadowOf(home).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(Personal_LoginMainActivity.class.getName());
        });
    }

    @Test
    public void bannersLoadFromServer() throws Exception {
        Main_HomeActivity home = home();
        // Waits until three banner views exist and none still has the default page drawable as its
        // background, that is, every image came from the server.
        TestSupport.waitFor(() -> home.myTextBannerImageViews.size() == 3 && home.myTextBannerImageViews.stream()
                .allMatch(v -> v.getBackground() != null
                        && shadowOf(v.getBackground()).getCreatedFromResId() != R.drawable.image_view_page_default));
        // One indicator child per banner.
        assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager_Home);
        assertEquals(300, pager.getCurrentItem());
        // Running 3100 ms of looper time lets the automatic paging fire once, moving the pager
        // from item 300 to 301.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        assertEquals(301, pager.getCurrentItem());
    }

    private static Geocoder geocoder() throws Exception {
        // Reads the private geocoder of the application's location service by reflection, so its
        // shadow can be given addresses to answer with.
        Field f = MainApplication.locationService.getClass().getDeclaredField("geocoder");
        f.setAccessible(true);
        return (Geocoder) f.get(MainApplication.locationService);
    }

    /**
     * Enables GPS with a fresh last-known fix and makes the geocoder return one address with this
     * province and city. A null city makes it return an empty list, and the province is then
     * ignored.
     */
    private static void locateAt(String province, String city) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(22.54);
        loc.setLongitude(114.06);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        shadowOf(geocoder()).setFromLocation(city == null ? Arrays.<Address>asList() : Arrays.asList(address));
    }

    @Test
    public void locatedCityThenChosenCity() throws Exception {
        // A stored choice that differs from the located city makes the home keep the stored one
        // and ask with a dialog.
        DataUtil.setData("LOCATION_SELECT_CITY", "北京市");
        locateAt("广东省", "深圳市");
        Main_HomeActivity home = home();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("北京市", text(home, R.id.txtCurrentLocation));
        // The positive button switches to the located city and also stores its province.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("深圳市", text(home, R.id.txtCurrentLocation));
        assertEquals("广东省", DataUtil.getData("LOCATION_SELECT_PROVINCE"));

        CitySelectActivity select = open(home, R.id.txtCurrentLocation, CitySelectActivity.class);
        ListView list = select.findViewById(R.id.listCity);
        // Choosing row 1 ends the city picker with a result.
        shadowOf(list).performItemClick(1);
        assertTrue(select.isFinishing());
        // Robolectric does not hand a result back by itself, so it is passed on by hand together
        // with the request the home started for a result.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("上海市", text(home, R.id.txtCurrentLocation));
        assertEquals("上海市", DataUtil.getData("LOCATION_SELECT_CITY"));
    }

    @Test
    public void locationBranches() throws Exception {
        // no city chosen yet: the located one is shown and kept
        locateAt("广东省", "深圳市");
        // With no stored city, the located one is shown and stored and no dialog appears.
        Main_HomeActivity home = home();
        TestSupport.waitFor(() -> text(home, R.id.txtCurrentLocation).equals("深圳市"));
        assertEquals("深圳市", DataUtil.getData("LOCATION_SELECT_CITY"));
        assertNull(ShadowDialog.getLatestDialog());
        // a position the geocoder cannot name: toast and "no position"
        locateAt(null, null);
        // A second activity with a geocoder that names nothing shows the no-position text and a
        // toast.
        Main_HomeActivity other = home();
        TestSupport.waitFor(() -> text(other, R.id.txtCurrentLocation).equals(other.getString(R.string.no_positon_info))
                && other.getString(R.string.cannot_get_positon).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unhandledViolationCount() throws Exception {
        // The three car fields must be stored before the home starts; it then asks the server for
        // violations, shows the count "2" and caches it under UI_STRING_MAINHOME_VIOLANTION.
        DataUtil.setData("CARINFO_CITY", "广州");
        DataUtil.setData("CARINFO_PLATE_NUM", "粤A12345");
        DataUtil.setData("CARINFO_VEHICLE_ID_NUM", "123456");
        Main_HomeActivity home = home();
        TestSupport.waitFor(() -> text(home, R.id.txtWeiZhangInfo).equals("2"));
        assertEquals("2", DataUtil.getData("UI_STRING_MAINHOME_VIOLANTION"));
    }

    @Test
    public void versionUpdateOfferedAndDownloaded() throws Exception {
        // Clears the flag that newUser set, so this start shows the version check.
        Main_HomeActivity.isVersionCheckDialogShowing = 0;
        Main_HomeActivity home = home();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the need_update text followed by the server's published version in
        // brackets.
        assertEquals(home.getString(R.string.need_update) + "(1.1)", shadowOf(offer).getMessage().toString());
        click(offer, DialogInterface.BUTTON_NEGATIVE); // "是"
        // Confirming replaces the offer with another dialog while the download runs.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != offer);
        // Peeks without taking the intent, so the next line can still take it.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        // The install intent carries the APK MIME type and points at the file under external
        // storage; its non-zero length shows that bytes were written.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "myxicheapp/ver/xicheba.apk"), apk);
        assertTrue(apk.length() > 0);
    }

    @Test
    public void shareShowsWhatIsShared() throws Exception {
        Main_HomeActivity home = home();
        // Clears the picture cache first, so the share has to write icon.jpg again.
        com.example.xicheba.common.Constant.clearPicCache(home); // as after 清除缓存
        // The middle radio opens a share dialog titled with the share string whose message
        // includes shareURL.
        home.findViewById(R.id.radio_mid).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.share), shadowOf(share).getTitle().toString());
        assertTrue(shadowOf(share).getMessage().toString().contains(Main_HomeActivity.shareURL));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "myxicheapp/tmp/icon.jpg").length() > 0);
    }

    @Test
    public void callServiceDials() throws Exception {
        Main_HomeActivity home = home();
        // The right radio asks first; only the positive button starts the ACTION_CALL intent.
        home.findViewById(R.id.radio_right).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void mapSearchWithoutMapApp() throws Exception {
        Main_HomeActivity home = home();
        // Robolectric's package manager has no map app installed, so the left radio only shows a
        // toast and starts nothing.
        home.findViewById(R.id.radio_left).performClick();
        assertEquals(home.getString(R.string.has_no_baidumap), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void washCarShowsUserQrAtFullBrightness() throws Exception {
        Main_HomeActivity home = home();
        Main_WashCarActivity wash = open(home, R.id.butttonWashCar, Main_WashCarActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) wash.findViewById(R.id.imgQR)).getDrawable()).getBitmap();
        // The pixels are read as ARGB ints for ZXing's RGBLuminanceSource, and decoding them shows
        // that the QR code carries the user's phone.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(phone, decoded);
        // 255 is the top of the system brightness range 0 to 255.
        assertEquals(255, Settings.System.getInt(wash.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void placeholderPages() throws Exception {
        Main_HomeActivity home = home();
        // Two home entries lead to the same placeholder page; the second open checks only its
        // class.
        NullActivity page = open(home, R.id.layShiTing, NullActivity.class);
        assertEquals(page.getString(R.string.null_page_title), text(page, R.id.txtTopMid));
        open(home, R.id.layJiFen, NullActivity.class);
    }

    /**
     * The recharge button opens a popup, which is taken as the latest one the application created;
     * choosing a pay button must dismiss it.
     */
    private static void payWith(RechargeActivity recharge, int buttonId) {
        recharge.findViewById(R.id.btnRecharge).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(buttonId).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void rechargeUnpaidThenPaid() throws Exception {
        Main_HomeActivity home = home();
        RechargeActivity recharge = open(home, R.id.moneyCanUse, RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.edtAmount)).setText("50");
        // With the unpaid answer, WeChat payment shows the unpaid toast and the server keeps no
        // credit record.
        payWith(recharge, R.id.btnWXPay);
        assertEquals(recharge.getString(R.string.recharge_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.api("credit/queryCreditRecordByUser", "user=" + phone).getJSONArray("resultObject").length());

        // After switching to a paid answer, Alipay payment finishes the activity with the success
        // toast.
        PaymentService.setAnswerPaid(true);
        payWith(recharge, R.id.btnAliPay);
        TestSupport.waitFor(recharge::isFinishing);
        assertEquals(recharge.getString(R.string.recharge_success), ShadowToast.getTextOfLatestToast());
        // A new home reads the recharged balance; the input "50" is shown with two decimals.
        Main_HomeActivity again = home();
        TestSupport.waitFor(() -> text(again, R.id.txtYuE).equals("50.00"));
    }

    @Test
    public void rechargeRejectsEmptyAmount() throws Exception {
        Main_HomeActivity home = home();
        RechargeActivity recharge = open(home, R.id.moneyCanUse, RechargeActivity.class);
        // With no amount entered, the error toast appears and no popup is ever created.
        recharge.findViewById(R.id.btnRecharge).performClick();
        assertEquals(recharge.getString(R.string.recharge_amount_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void getAndShareCoupon() throws Exception {
        Main_HomeActivity home = home();
        Left_MyCoupon_GetActivity get = open(home, R.id.layXiCheQuan, Left_MyCoupon_GetActivity.class);
        // The negative button is the confirming one, as in the other dialogs of this class.
        get.findViewById(R.id.btnGetMyBQ).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // "是"
        // The coupon view shows after the server answers; its amount and expiry must match the
        // user's first coupon on the server.
        TestSupport.waitFor(() -> get.findViewById(R.id.couponView).getVisibility() == View.VISIBLE);
        JSONObject coupon = TestSupport.api("discount/querydiscount", "user=" + phone).getJSONArray("resultObject").getJSONObject(0);
        assertEquals(coupon.getString("amount"), text(get, R.id.txtCouponMount));
        assertEquals(coupon.getString("expiretimes"), text(get, R.id.txtCouponExpireTime));

        Left_MyCoupon_DetailInfoActivity detail = open(get, R.id.coupon_layout, Left_MyCoupon_DetailInfoActivity.class);
        assertNotNull(((ImageView) detail.findViewById(R.id.imgCouponId)).getDrawable());
        // Tapping the coupon image shares it: the dialog message names the coupon, then a sync
        // toast follows and the server's sharestatu becomes "1".
        detail.findViewById(R.id.imgCouponId).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(detail.getString(R.string.xicheba_coupon)));
        TestSupport.waitFor(() -> detail.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", TestSupport.api("discount/querydiscount", "user=" + phone).getJSONArray("resultObject")
                .getJSONObject(0).getString("sharestatu"));
        // A second tap finds the coupon already shared and only shows a toast.
        detail.findViewById(R.id.imgCouponId).performClick();
        assertEquals(detail.getString(R.string.coupon_has_share), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensFromHeadAndClosesOnTouchOrBack() throws Exception {
        Main_HomeActivity home = home();
        ImageView cover = home.findViewById(R.id.imgAlphaCover);
        // The head button opens the sliding menu and dims the content cover to alpha 0.7.
        home.findViewById(R.id.buttonPersonInfo).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertEquals(0.7f, cover.getAlpha(), 0.001);
        // A tap 5 px from the right edge at y 300 closes the menu and clears the cover.
        float x = home.getResources().getDisplayMetrics().widthPixels - 5;
        long t = SystemClock.uptimeMillis();
        home.getSlidingMenu().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        home.getSlidingMenu().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 300, 0));
        assertFalse(home.getSlidingMenu().isMenuShowing());
        assertEquals(0f, cover.getAlpha(), 0.001);

        drag(home);
        assertTrue(home.getSlidingMenu().isMenuShowing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        home.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
        assertFalse(home.getSlidingMenu().isMenuShowing());
        // Back closes the open menu instead of showing the exit toast; ShadowToast is reset
        // between tests, so null means no toast in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A single swipe at y 300: down at x 10, move to 100, up at 200, all with the same timestamp.
     */
    private static void drag(Main_HomeActivity home) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 200}}) {
            home.getSlidingMenu().dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 300, 0));
        }
    }

    @Test
    public void guestCannotDragMenuOpen() throws Exception {
        // A guest start sends only templogin, with no id, user or password, and dragging then
        // leaves the menu closed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main_HomeActivity.class).putExtra("templogin", true);
        Main_HomeActivity guest = Robolectric.buildActivity(Main_HomeActivity.class, intent).setup().get();
        drag(guest);
        assertFalse(guest.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void backTwiceExits() throws Exception {
        Main_HomeActivity home = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the reclick_exit toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.reclick_exit), ShadowToast.getTextOfLatestToast());
        // After 2 s the next press counts as a first press again: a second toast and no finish.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // too slow: asks again
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // System.exit is turned into a SecurityException while all other checks pass, so the exit
        // path can be observed without ending the JVM. The previous manager is restored in finally
        // for the tests that follow.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Pressed with no looper idling since the previous press, so it falls inside the exit
            // window.
            home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            throw new AssertionError("no exit");
        } catch (SecurityException exited) {
            assertTrue(home.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
