/*
 * Drives the car, violation, address and settings screens against the stub app server. Each test
 * starts with a new user registered into Main_HomeActivity.user, waits for spinners filled by
 * background loads, then types, selects and taps by view id. Results are checked on the activity's
 * toasts and started intents, on values kept through DataUtil, and on the user's record fetched
 * from user/userBalance. The query helper runs a violation lookup from the car-info screen and
 * returns the detail intent or null, which several tests pass to Main_ViolationDetailActivity.
 */
package com.example.xicheba.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.xicheba.R;
import com.example.xicheba.TestSupport;
import com.example.xicheba.activity.Left_NormalManageActivity;
import com.example.xicheba.activity.Left_NormalManage_AddressManageActivity;
import com.example.xicheba.activity.Left_NormalManage_CarInfoActivity;
import com.example.xicheba.activity.Left_NormalManage_SettingActivity;
import com.example.xicheba.activity.Main_HomeActivity;
import com.example.xicheba.activity.Main_ViolationActivity;
import com.example.xicheba.activity.Main_ViolationDetailActivity;
import com.example.xicheba.activity.Personal_LoginMainActivity;
import com.example.xicheba.utils.DataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Car info, violations, violation detail, the home count, address and message settings. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    /**
     * Seventeen characters; the car-info tests pass only its last six.
     */
    private static final String VIN = "LSVAB2BR0EN123456"; // 粤A12345: two of three violations unhandled

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        // The password is sent as given; no test here logs in through the API.
        Main_HomeActivity.user = register();
    }

    @Test
    public void carInfoLoadsListsAndSaveSyncs() throws Exception {
        Activity a = Robolectric.buildActivity(Left_NormalManage_CarInfoActivity.class).setup().get();
        // Waits on the city sub-list; the brand and province lists are then read directly, so they
        // are expected to be filled by then too.
        waitForItems(a, R.id.city_two_spinner);
        assertEquals(Arrays.asList("大众", "丰田", "本田"), items(a, R.id.car_one_spinner));
        assertEquals(Arrays.asList("广东", "北京", "上海", "浙江"), items(a, R.id.city_one_spinner));
        assertEquals(Arrays.asList("广州", "深圳", "东莞"), items(a, R.id.city_two_spinner));
        // select idles the looper after choosing, so the model list can be read right away.
        select(a, R.id.car_one_spinner, "丰田");
        assertEquals(Arrays.asList("卡罗拉", "凯美瑞"), items(a, R.id.car_two_spinner));
        select(a, R.id.car_two_spinner, "凯美瑞");
        assertEquals(Arrays.asList("2015款 2.0G 领先版"), items(a, R.id.car_three_spinner));
        text(a, R.id.editTextPlateNumber, "粤A12345");
        a.findViewById(R.id.buttonSave).performClick();
        waitForToast(a.getString(R.string.sync_carinfo_success));
        // The chosen brand and version are kept locally under these keys as well as on the server.
        assertEquals("丰田", DataUtil.getData("CARINFO_BRANDE_NAME"));
        assertEquals("2015款 2.0G 领先版", DataUtil.getData("CARINFO_BRANDE_CRA_NAME"));
        JSONObject rec = record(Main_HomeActivity.user);
        // The server keeps brand, model and version joined by hyphens in one field.
        assertEquals("丰田-凯美瑞-2015款 2.0G 领先版", rec.getString("vehicletype"));
        assertEquals("粤A12345", rec.getString("licenseplateno"));
    }

    @Test
    public void incompleteFormsGiveToast() throws Exception {
        Activity a = Robolectric.buildActivity(Left_NormalManage_CarInfoActivity.class).setup().get();
        waitForItems(a, R.id.city_two_spinner);
        // Nothing typed: the save is refused locally, so the toast is read without waiting.
        a.findViewById(R.id.buttonSave).performClick();
        assertEquals(a.getString(R.string.info_not_complete), ShadowToast.getTextOfLatestToast());
        text(a, R.id.editTextPlateNumber, "粤A12345");
        // Reset so the next read cannot return the first toast, which has the same text.
        ShadowToast.reset();
        a.findViewById(R.id.buttonCheck).performClick(); // no vehicle id number
        assertEquals(a.getString(R.string.info_not_complete), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void queryOpensDetailAndRefreshReloads() throws Exception {
        // VIN.substring(11) gives the last six characters, "123456", used here as the frame
        // number.
        Intent detail = query("粤A12345", VIN.substring(11));
        assertEquals(Main_ViolationDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(Main_ViolationDetailActivity.class, detail).setup().get();
        // Plate, 2 unhandled, 3 points, 350 money; assertDetail also expects two list rows.
        assertDetail(d, "粤A12345", "2", "3", "350");
        // Clearing the stored count first means only the refresh can put "2" back.
        DataUtil.setData("UI_STRING_MAINHOME_VIOLANTION", "");
        d.findViewById(R.id.txtTopRight).performClick();
        TestSupport.waitFor(() -> DataUtil.getData("UI_STRING_MAINHOME_VIOLANTION").equals("2"));
        assertDetail(d, "粤A12345", "2", "3", "350");
    }

    @Test
    public void carWithNoneOrUnknownGivesServiceAnswer() throws Exception {
        // A 沪 plate makes query choose 上海 as the province.
        Activity d = Robolectric.buildActivity(Main_ViolationDetailActivity.class, query("沪C24680", "112233"))
                .setup().get();
        assertDetail(d, "沪C24680", "0", "0", "0");
        // An unknown car gives no detail screen, only the server's message as a toast.
        assertNull(query("粤Z00000", "654321"));
        assertEquals("未查询到该车辆信息，请核对车牌号和车架号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unhandledViolationWithoutPointsCountsNone() throws Exception {
        Activity d = Robolectric.buildActivity(Main_ViolationDetailActivity.class, query("沪C13579", "135790"))
                .setup().get();
        // One unhandled record with 200 money but no points: the count is 1 while points stay 0.
        assertDetail(d, "沪C13579", "1", "0", "200");
    }

    @Test
    public void violationsScreenSavesCountsAndQueries() throws Exception {
        Activity a = Robolectric.buildActivity(Main_ViolationActivity.class).setup().get();
        waitForItems(a, R.id.city_two_spinner);
        // Both the city and version spinners are waited on, since they load separately.
        waitForItems(a, R.id.car_three_spinner);
        text(a, R.id.editTextPlateNumber, "粤A12345");
        text(a, R.id.editTextEngineNumber, "E778899");
        text(a, R.id.editTextVehicleIdNumber, VIN);
        // The top-right tap syncs to the server and stores the unhandled count, here 2.
        a.findViewById(R.id.txtTopRight).performClick();
        waitForToast(a.getString(R.string.sync_carinfo_success));
        assertEquals("2", DataUtil.getData("UI_STRING_MAINHOME_VIOLANTION"));
        JSONObject rec = record(Main_HomeActivity.user);
        assertEquals("广东", rec.getString("vehicleprovince"));
        assertEquals("广州", rec.getString("vehiclecity"));
        // Nothing was selected, so the first entry of each spinner is saved.
        assertEquals("大众-朗逸-2015款 1.6L 自动舒适版", rec.getString("vehicletype"));
        assertEquals(VIN, rec.getString("vehicleframeno"));
        assertEquals("E778899", rec.getString("engineno"));
        text(a, R.id.editTextEngineNumber, ""); // the engine number cleared and saved again
        // Reset because the same success text is expected again.
        ShadowToast.reset();
        a.findViewById(R.id.txtTopRight).performClick();
        waitForToast(a.getString(R.string.sync_carinfo_success));
        // An emptied engine number reaches the server as an empty string.
        assertEquals("", record(Main_HomeActivity.user).getString("engineno"));
        a.findViewById(R.id.buttonCheck).performClick();
        // waitForStarted peeks until an intent exists, then removes it.
        Intent detail = waitForStarted(a);
        assertEquals(Main_ViolationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getStringArrayListExtra("violation").size()); // all the car's records
    }

    @Test
    public void violationsScreenUnknownCarIsNotSynced() throws Exception {
        Activity a = Robolectric.buildActivity(Main_ViolationActivity.class).setup().get();
        waitForItems(a, R.id.city_two_spinner);
        text(a, R.id.editTextPlateNumber, "粤Z00000");
        text(a, R.id.editTextVehicleIdNumber, "654321");
        a.findViewById(R.id.txtTopRight).performClick();
        waitForToast("未查询到该车辆信息，请核对车牌号和车架号");
        // The refused car leaves the record without a plate at all.
        assertTrue(record(Main_HomeActivity.user).isNull("licenseplateno"));
    }

    @Test
    public void carInfoSaveOfUnknownUserOpensLogin() throws Exception {
        // newPhone always starts with 139, so swapping the prefix gives an unregistered number:
        // 13912345678 becomes 13712345678.
        Main_HomeActivity.user = "137" + Main_HomeActivity.user.substring(3); // not registered
        Activity a = Robolectric.buildActivity(Left_NormalManage_CarInfoActivity.class).setup().get();
        waitForItems(a, R.id.city_two_spinner);
        text(a, R.id.editTextPlateNumber, "粤A12345");
        a.findViewById(R.id.buttonSave).performClick();
        assertEquals(Personal_LoginMainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        // The toast is read after the login screen has started.
        assertEquals("用户不存在，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeShowsUnhandledCount() throws Exception {
        // These stored values are what home reads for its violation lookup; no car screen is
        // opened.
        DataUtil.setData("CARINFO_PLATE_NUM", "粤A12345");
        DataUtil.setData("CARINFO_VEHICLE_ID_NUM", VIN);
        DataUtil.setData("CARINFO_CITY", "广州");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Main_HomeActivity.class)
                .putExtra("user", Main_HomeActivity.user).putExtra("id", "1").putExtra("pwd", "123456");
        Activity home = Robolectric.buildActivity(Main_HomeActivity.class, in).setup().get();
        TextView count = (TextView) home.findViewById(R.id.txtWeiZhangInfo);
        // The count appears only after home's background lookup, so the text is polled.
        TestSupport.waitFor(() -> count.getText().toString().equals("2"));
        assertEquals("2", DataUtil.getData("UI_STRING_MAINHOME_VIOLANTION"));
    }

    @Test
    public void addressSaveUpdatesServer() throws Exception {
        Activity a = Robolectric.buildActivity(Left_NormalManage_AddressManageActivity.class).setup().get();
        waitForItems(a, R.id.two_spinner);
        // The province is chosen first, since the city list depends on it.
        select(a, R.id.one_spinner, "浙江");
        select(a, R.id.two_spinner, "宁波");
        text(a, R.id.editTextStreet, "中山东路1号");
        a.findViewById(R.id.buttonSave).performClick();
        waitForToast(a.getString(R.string.sync_address_success));
        JSONObject rec = record(Main_HomeActivity.user);
        assertEquals(Arrays.asList("浙江", "宁波", "中山东路1号"),
                Arrays.asList(rec.getString("province"), rec.getString("city"), rec.getString("address")));
    }

    @Test
    public void switchesKeptAcrossReopening() {
        Activity a = Robolectric.buildActivity(Left_NormalManage_SettingActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.checkBoxReceiverMsg)).performClick();
        ((CheckBox) a.findViewById(R.id.checkBoxShake)).performClick();
        Activity b = Robolectric.buildActivity(Left_NormalManage_SettingActivity.class).setup().get();
        // The receive-messages and shake switches stay on for a new screen, while voice, never
        // tapped, stays off.
        assertTrue(((CheckBox) b.findViewById(R.id.checkBoxReceiverMsg)).isChecked());
        assertFalse(((CheckBox) b.findViewById(R.id.checkBoxVoice)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.checkBoxShake)).isChecked());
        ((CheckBox) b.findViewById(R.id.checkBoxShake)).performClick();
        Activity c = Robolectric.buildActivity(Left_NormalManage_SettingActivity.class).setup().get();
        // Turning shake off is kept too.
        assertFalse(((CheckBox) c.findViewById(R.id.checkBoxShake)).isChecked());
    }

    @Test
    public void normalManageEntriesOpenTheirScreens() {
        Activity a = Robolectric.buildActivity(Left_NormalManageActivity.class).setup().get();
        int[] ids = {R.id.txtCarInfo, R.id.txtAddress, R.id.txtSetting};
        Class<?>[] screens = {Left_NormalManage_CarInfoActivity.class, Left_NormalManage_AddressManageActivity.class,
                Left_NormalManage_SettingActivity.class};
        // Each click is read before the next one, so intents pair with screens in order.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Queries a car from the car-info screen (first city, 广州 or 上海 as the plate needs); the detail intent or null. */
    private static Intent query(String plate, String vin) throws Exception {
        // A fresh car-info screen per lookup, so nothing typed earlier carries over.
        Activity a = Robolectric.buildActivity(Left_NormalManage_CarInfoActivity.class).setup().get();
        waitForItems(a, R.id.city_two_spinner);
        if (plate.startsWith("沪")) {
            select(a, R.id.city_one_spinner, "上海");
        }
        text(a, R.id.editTextPlateNumber, plate);
        text(a, R.id.editTextVehicleIdNumber, vin);
        // Reset so the wait below cannot be met by an earlier toast.
        ShadowToast.reset();
        a.findViewById(R.id.buttonCheck).performClick();
        // peek does not remove the intent; the get below removes and returns it, or null when only
        // a toast came.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertDetail(Activity d, String plate, String count, String fen, String money) {
        List<String> shown = new ArrayList<String>();
        for (int id : new int[] {R.id.textViewPlateno, R.id.textViewUnHanderCount, R.id.textViewViolationFen,
                R.id.textViewViolationPay}) {
            shown.add(((TextView) d.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList(plate, count, fen, money), shown);
        // The list holds one row per unhandled violation.
        assertEquals(Integer.parseInt(count), ((ListView) d.findViewById(R.id.listviewViolation)).getAdapter().getCount());
    }

    private static void waitForItems(Activity a, int spinnerId) throws Exception {
        Spinner s = (Spinner) a.findViewById(spinnerId);
        // The adapter is null until the load sets it, so both checks are needed.
        TestSupport.waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() > 0);
    }

    private static List<String> items(Activity a, int spinnerId) {
        Spinner s = (Spinner) a.findViewById(spinnerId);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            list.add(s.getAdapter().getItem(i).toString());
        }
        return list;
    }

    private static void select(Activity a, int spinnerId, String value) throws Exception {
        Spinner s = (Spinner) a.findViewById(spinnerId);
        // A value not in the list gives index -1.
        s.setSelection(items(a, spinnerId).indexOf(value));
        // A condition that is always true idles the main looper once, running the selection's
        // listener.
        TestSupport.waitFor(() -> true);
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void waitForToast(String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent waitForStarted(Activity a) throws Exception {
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The intent is removed here so the next check sees only later starts.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Registers a new user on the app server (the code comes back in the answer) and returns the phone number. */
    private static String register() throws Exception {
        String phone = TestSupport.newPhone();
        // TestSupport.register fetches the code from the server and registers in one step.
        TestSupport.register(phone, "123456");
        return phone;
    }

    /** The user's record as the server keeps it. */
    private static JSONObject record(String phone) throws Exception {
        // Same call as in AccountTest: resultObject is the stored record.
        return TestSupport.api("user/userBalance", "user=" + phone).getJSONObject("resultObject");
    }

}
