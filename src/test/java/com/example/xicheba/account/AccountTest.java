/*
 * Drives the app's account screens under Robolectric against the stub servers, and checks three
 * things: the intents the screens start, the toasts they show, and the server's record of each
 * user. Most tests first register a fresh random phone straight through the server's API, then tap
 * views by id. The app's loads run on real background threads, so the tests wait with
 * TestSupport.waitFor, which idles the main looper until a condition holds. Screens share state
 * through the static Main_HomeActivity.user, AccountManager and DataUtil, so tests set these
 * before building an activity. Private helpers at the end wait for started intents and toasts,
 * read issued codes, and query the server.
 */
package com.example.xicheba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import com.example.xicheba.R;
import com.example.xicheba.TestSupport;
import com.example.xicheba.activity.Main_GuideActivity;
import com.example.xicheba.activity.Main_HomeActivity;
import com.example.xicheba.activity.Main_SplashActivity;
import com.example.xicheba.activity.Main_WelcomeActivity;
import com.example.xicheba.activity.Personal_ForgetPasswdMainActivity;
import com.example.xicheba.activity.Personal_GetVerificationCodeActivity;
import com.example.xicheba.activity.Personal_InfoActivity;
import com.example.xicheba.activity.Personal_LoginMainActivity;
import com.example.xicheba.activity.Personal_ModifyNameActivity;
import com.example.xicheba.activity.Personal_ModifyPhoneNumActivity;
import com.example.xicheba.activity.Personal_ModifyPwdActivity;
import com.example.xicheba.activity.Personal_RegisterMainActivity;
import com.example.xicheba.activity.StartPageActivity;
import com.example.xicheba.common.Constant;
import com.example.xicheba.pic.PicUtil;
import com.example.xicheba.utils.DataUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, login, registration, forgotten password and personal info. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Both ports are checked first, so after the first test this costs only two connection
        // attempts.
        TestSupport.startServers();
    }

    // First run → guide → welcome → (3 s) guest home; a later run skips the guide.
    @Test
    public void launchFirstRunThroughGuideToGuestHome() throws Exception {
        // setup() runs create, start and resume, so the splash picks its next screen during this
        // call.
        Activity splash = Robolectric.buildActivity(Main_SplashActivity.class).setup().get();
        // next removes the intent it returns from the shadow's queue, so each call yields a newly
        // started screen, waiting up to 20 s for it.
        Intent guide = next(splash);
        assertEquals(Main_GuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity g = Robolectric.buildActivity(Main_GuideActivity.class, guide).setup().get();
        g.findViewById(R.id.btnGuideStart).performClick();
        Intent welcome = next(g);
        assertEquals(Main_WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Intent home = next(Robolectric.buildActivity(Main_WelcomeActivity.class, welcome).setup().get());
        assertEquals(Main_HomeActivity.class.getName(), home.getComponent().getClassName());
        // The templogin extra is what later marks the home screen as a guest's;
        // guestTapOpensStartPage builds home from this extra alone.
        assertTrue(home.getBooleanExtra("templogin", false));

        // A second splash in the same test sees the guide already passed and goes straight to the
        // welcome screen.
        Intent later = next(Robolectric.buildActivity(Main_SplashActivity.class).setup().get());
        assertEquals(Main_WelcomeActivity.class.getName(), later.getComponent().getClassName());

        // back during the welcome screen's wait: nothing opens when the wait ends
        Activity left = Robolectric.buildActivity(Main_WelcomeActivity.class, later).setup().get();
        left.onBackPressed();
        // The real sleep outlasts the welcome screen's 3 s wait, and the looper idle afterwards
        // runs whatever that wait hands back to the main thread, so a null result means the back
        // press stopped the start.
        Thread.sleep(3500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    // A guest's tap → StartPageActivity, whose buttons open login and registration.
    @Test
    public void guestTapOpensStartPage() throws Exception {
        // No user, id or password extras are given, only templogin.
        Intent in = new Intent().putExtra("templogin", true);
        Activity home = Robolectric.buildActivity(Main_HomeActivity.class, in).setup().get();
        home.findViewById(R.id.butttonWashCar).performClick();
        Intent start = next(home);
        assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(StartPageActivity.class, start).setup().get();
        // Each click is read with next before the following click, so the registration check
        // cannot pick up the login intent left in the queue.
        page.findViewById(R.id.main_login_btn).performClick();
        assertEquals(Personal_LoginMainActivity.class.getName(), next(page).getComponent().getClassName());
        page.findViewById(R.id.main_regist_btn).performClick();
        assertEquals(Personal_GetVerificationCodeActivity.class.getName(), next(page).getComponent().getClassName());
    }

    // A wrong password is refused with the server's message; the right one saves the account and opens home.
    @Test
    public void loginWrongThenRightPassword() throws Exception {
        // The private register hashes "123456" with Constant.md5 before sending it, the same form
        // the login screen is expected to send, so typing the plain password later matches.
        String phone = register("123456");
        Activity a = Robolectric.buildActivity(Personal_LoginMainActivity.class).setup().get();
        type(a, R.id.edtPhoneNum, phone);
        type(a, R.id.edtPassword, "654321");
        a.findViewById(R.id.btnLogin).performClick();
        // The toast is the server's own refusal text; it arrives only after a background request,
        // hence the wait rather than a direct read.
        waitForToast("密码错误");
        // Read after the toast, so the failed request has finished and no late home intent can
        // still appear from it.
        assertNull(shadowOf(a).getNextStartedActivity());

        // The same activity is reused; only the password field changes before the second tap.
        type(a, R.id.edtPassword, "123456");
        a.findViewById(R.id.btnLogin).performClick();
        Intent home = next(a);
        assertEquals(Main_HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(phone, home.getStringExtra("user"));
        // The intent and the saved account both carry the md5 hash rather than the typed text.
        assertEquals(Constant.md5("123456"), home.getStringExtra("pwd"));
        AccountInfo saved = new AccountManager(a).getAccount();
        assertEquals(phone, saved.phoneNumber);
        assertEquals(Constant.md5("123456"), saved.password);
        // The id is issued by the server, so the test checks only that the intent and the saved
        // account agree on it.
        assertEquals(home.getStringExtra("id"), saved.userId);
    }

    // Code by SMS for a new phone → password twice → registered, logged in, home.
    @Test
    public void registerNewPhoneWithItsCode() throws Exception {
        // A new random number, so the server has no account for it and issues a code rather than
        // refusing.
        String phone = TestSupport.newPhone();
        Activity a = Robolectric.buildActivity(Personal_GetVerificationCodeActivity.class).setup().get();
        type(a, R.id.edtPhoneNum, phone);
        a.findViewById(R.id.btnGetCode).performClick();
        // smsCode is called only after the sent toast, because it fails the test when the outbox
        // holds no code for the phone yet.
        waitForToast(a.getString(R.string.verify_code_sent));
        type(a, R.id.edtCode, smsCode(phone));
        a.findViewById(R.id.btnNext).performClick();
        Intent reg = next(a);
        // The verified phone reaches the registration screen through the phoneNum extra.
        assertEquals(phone, reg.getStringExtra("phoneNum"));

        Activity r = Robolectric.buildActivity(Personal_RegisterMainActivity.class, reg).setup().get();
        type(r, R.id.passwdRegister, "abc123");
        type(r, R.id.REpasswdRegister, "abc123");
        // Both password fields hold the same text, so the screen goes on to register.
        r.findViewById(R.id.signUpRegister).performClick();
        Intent home = next(r);
        assertEquals(Main_HomeActivity.class.getName(), home.getComponent().getClassName());
        // Registration also saves the account locally, shown by a fresh AccountManager reading the
        // new phone.
        assertEquals(phone, new AccountManager(r).getAccount().phoneNumber);
        // login posts straight to the server API; 200 means the server accepted the hash, while
        // modifyPhoneNumber expects 300 for a refused login.
        assertEquals(200, login(phone, "abc123"));
    }

    // The modify-password screen's link → code to the registered phone → new password → login.
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        // Main_HomeActivity.user is static state the personal screens use as the current user, so
        // it is set before the activity is built.
        Main_HomeActivity.user = register("123456");
        Activity m = Robolectric.buildActivity(Personal_ModifyPwdActivity.class).setup().get();
        m.findViewById(R.id.txtForgetPwd).performClick();
        // The intent taken from the modify screen is used to launch the forget-password screen, so
        // it starts exactly as the link opened it.
        Activity a = Robolectric.buildActivity(Personal_ForgetPasswdMainActivity.class, next(m)).setup().get();
        type(a, R.id.edtPhoneNum, Main_HomeActivity.user);
        a.findViewById(R.id.btnGetCode).performClick();
        waitForToast(a.getString(R.string.verify_code_sent));
        type(a, R.id.edtCode, smsCode(Main_HomeActivity.user));
        type(a, R.id.edtNewPwd1, "newpwd1");
        type(a, R.id.edtNewPwd2, "newpwd1");
        // After the reset the app sends the user to the login screen instead of logging in.
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals(Personal_LoginMainActivity.class.getName(), next(a).getComponent().getClassName());
        // A server login with the new password proves the reset reached the server.
        assertEquals(200, login(Main_HomeActivity.user, "newpwd1"));
    }

    // Personal info saves the name and sex, opens the modify screens, and exit clears the account.
    @Test
    public void personalInfoSavesNameAndSexThenExits() throws Exception {
        Main_HomeActivity.user = register("123456");
        // A saved account is stored first so that the exit step at the end has one to clear.
        new AccountManager(null).SetAccount(new AccountInfo(Constant.md5("123456"), Main_HomeActivity.user, "1"));
        // The controller is kept, not just the activity, so the test can pause and resume this
        // same screen later.
        org.robolectric.android.controller.ActivityController<Personal_InfoActivity> c = Robolectric.buildActivity(Personal_InfoActivity.class).setup();
        Activity a = c.get();
        // The name has spaces and an ampersand; it must come back unchanged from DataUtil and from
        // the server, although '&' separates fields in a form body.
        type(a, R.id.user_name, "小王 & 小李");
        // The save finishes on a background thread, so the local store is polled rather than read
        // at once.
        a.findViewById(R.id.txtTopRight).performClick();
        TestSupport.waitFor(() -> "小王 & 小李".equals(DataUtil.getData("USERINFO_NAME")));
        // Picking a sex saves it by itself, with no top-right tap.
        a.findViewById(R.id.radioFemale).performClick();
        TestSupport.waitFor(() -> "女".equals(DataUtil.getData("USERINFO_SEX")));
        // record reads the server's copy through user/userBalance, so both changes are confirmed
        // off the device too.
        JSONObject rec = record(Main_HomeActivity.user);
        assertEquals("小王 & 小李", rec.getString("name"));
        assertEquals("女", rec.getString("sex"));

        a.findViewById(R.id.btnName).performClick();
        assertEquals(Personal_ModifyNameActivity.class.getName(), next(a).getComponent().getClassName());
        c.pause().resume(); // back from the name screen: the first tap still counts
        // This is the first tap after the resume; the wait on the server's record shows it still
        // saved the sex.
        a.findViewById(R.id.radioMale).performClick();
        TestSupport.waitFor(() -> "男".equals(record(Main_HomeActivity.user).getString("sex")));
        a.findViewById(R.id.btnPhoneNum).performClick();
        assertEquals(Personal_ModifyPhoneNumActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.btnModifyPwd).performClick();
        assertEquals(Personal_ModifyPwdActivity.class.getName(), next(a).getComponent().getClassName());

        // Exit asks through an alert dialog; its negative button is the one that goes on to clear
        // the account and open the start page, leaving an empty phone.
        a.findViewById(R.id.btnExit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(StartPageActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("", new AccountManager(null).getAccount().phoneNumber);
    }

    // New avatar — popup → gallery → crop (other apps: the test hands back their results) → upload.
    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        Main_HomeActivity.user = register("123456");
        Activity a = Robolectric.buildActivity(Personal_InfoActivity.class).setup().get();
        // The icon opens a popup window, which is found through the application's shadow rather
        // than the activity's views.
        a.findViewById(R.id.imagebtn_UserIcon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pickPhotoBtn).performClick();
        // The pick is started for a result; receiveResult needs this same intent to route the
        // answer back to onActivityResult.
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // No gallery runs, so this content URI is the whole answer the app gets for the pick.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // The app then starts a crop for a result; the test answers with a 30 by 30 bitmap in the
        // data extra.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The upload has finished once the server's record has a non-null headpath; the local
        // cache file must also be non-empty.
        TestSupport.waitFor(() -> !record(Main_HomeActivity.user).isNull("headpath"));
        assertTrue(com.example.xicheba.pic.FileUtil.getCacheFile("avatarImage.jpg").length() > 0);

        // the server's head path, kept as the home screen keeps the profile: the info screen and the menu show that picture
        DataUtil.setData("USERINFO_HEAD_PATH", record(Main_HomeActivity.user).getString("headpath"));
        // The sex is stored too, because onResume puts up a portrait for it, as the loop's comment
        // notes.
        DataUtil.setData("USERINFO_SEX", "男");
        for (int i = 0; i < 2; i++) { // loaded, then from the memory cache before onResume's sex portrait
            Activity again = Robolectric.buildActivity(Personal_InfoActivity.class).setup().get();
            // A width of 30 can only come from the uploaded 30 by 30 bitmap, so it tells that
            // picture apart from any built-in portrait.
            TestSupport.waitFor(() -> shownWidth(again.findViewById(R.id.imagebtn_UserIcon)) == 30);
        }
        Main_HomeActivity.isVersionCheckDialogShowing = 1; // no update dialog on this home start
        // Home is built with user, id and pwd extras, not templogin, so it opens as a logged-in
        // user.
        Main_HomeActivity home = Robolectric.buildActivity(Main_HomeActivity.class, new Intent()
                .putExtra("user", Main_HomeActivity.user).putExtra("id", "1").putExtra("pwd", "")).setup().get();
        // The side menu is the fragment in the mFrameLayout_Menu container; its view holds the
        // head image checked next.
        android.view.View menu = home.getSupportFragmentManager().findFragmentById(R.id.mFrameLayout_Menu).getView();
        TestSupport.waitFor(() -> shownWidth(menu.findViewById(R.id.imgHead)) == 30);
    }

    /** The width of the picture a view shows as its background, or -1 when that is no picture. */
    private static int shownWidth(android.view.View v) {
        // Any background that is not a BitmapDrawable, null included, gives -1, since instanceof
        // is false for null.
        return v.getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) v.getBackground()).getBitmap().getWidth() : -1;
    }

    // Progress dialog: a timer left from an earlier dialog does not close a later one.
    @Test
    public void progressDialogTimesOutOnlyItself() throws Exception {
        // The concrete type is kept so the test can call showProgressDialog and hideProgressDialog
        // directly.
        Personal_LoginMainActivity a = Robolectric.buildActivity(Personal_LoginMainActivity.class).setup().get();
        a.showProgressDialog("A");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.hideProgressDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Timeline: A opens at 0 s, B at about 19 s, and the check runs at about 21.5 s, after A's
        // 20 s timer but only 2.5 s into B's.
        Thread.sleep(19000);
        a.showProgressDialog("B");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog b = ShadowDialog.getLatestDialog();
        Thread.sleep(2500); // A's 20 s timer has ended
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // B still showing and no toast mean the expired timer of A acted on nothing.
        assertTrue(b.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // Old password checked, new one set, account cleared → start page.
    @Test
    public void modifyPassword() throws Exception {
        Main_HomeActivity.user = register("123456");
        Activity a = Robolectric.buildActivity(Personal_ModifyPwdActivity.class).setup().get();
        type(a, R.id.edtOldPwd, "123456");
        type(a, R.id.edtNewPwd1, "777777");
        type(a, R.id.edtNewPwd2, "777777");
        a.findViewById(R.id.btnSubmit).performClick();
        // A password change ends at the start page, not home.
        assertEquals(StartPageActivity.class.getName(), next(a).getComponent().getClassName());
        // The server login with the new password shows the change was stored there.
        assertEquals(200, login(Main_HomeActivity.user, "777777"));
    }

    // The name goes to the server and to USERINFO_NAME.
    @Test
    public void modifyName() throws Exception {
        Main_HomeActivity.user = register("123456");
        Activity a = Robolectric.buildActivity(Personal_ModifyNameActivity.class).setup().get();
        // A space and '&' again check that the value crosses the form body unchanged.
        type(a, R.id.edtName, "张 三&");
        a.findViewById(R.id.txtTopRight).performClick();
        // The screen finishes only after its background save returns, so isFinishing is the signal
        // that both stores can be read.
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals("张 三&", DataUtil.getData("USERINFO_NAME"));
        assertEquals("张 三&", record(Main_HomeActivity.user).getString("name"));
    }

    // A new phone with its code; the server, the saved account and Main_HomeActivity.user follow it.
    @Test
    public void modifyPhoneNumber() throws Exception {
        String old = register("123456");
        Main_HomeActivity.user = old;
        // The saved account is set so the test can see it follow the new number.
        new AccountManager(null).SetAccount(new AccountInfo(Constant.md5("123456"), old, "1"));
        String phone = TestSupport.newPhone();
        Activity a = Robolectric.buildActivity(Personal_ModifyPhoneNumActivity.class).setup().get();
        type(a, R.id.edtPhoneNum, phone);
        a.findViewById(R.id.btnGetCode).performClick();
        waitForToast(a.getString(R.string.verify_code_sent));
        type(a, R.id.edtCode, smsCode(phone));
        a.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> a.isFinishing());
        // The static current user is replaced in place, not only the stored account.
        assertEquals(phone, Main_HomeActivity.user);
        assertEquals(phone, new AccountManager(null).getAccount().phoneNumber);
        assertEquals(200, login(phone, "123456"));
        // 300 for the old number shows the server moved the account to the new one rather than
        // copying it.
        assertEquals(300, login(old, "123456"));
    }

    // Launch with a saved account: StartPageActivity logs in with it → home; a failed login clears it → login screen.
    @Test
    public void savedAccountLogsInOrIsCleared() throws Exception {
        String phone = register("123456");
        AccountManager accounts = new AccountManager(null);
        accounts.SetAccount(new AccountInfo(Constant.md5("123456"), phone, "1"));
        // With a saved account the welcome screen goes to StartPageActivity instead of the guest
        // home.
        Intent start = next(Robolectric.buildActivity(Main_WelcomeActivity.class).setup().get());
        assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
        Activity ok = Robolectric.buildActivity(StartPageActivity.class, start).setup().get();
        // No tap is made: StartPageActivity logs in with the saved account on its own.
        Intent home = next(ok);
        assertEquals(Main_HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(phone, home.getStringExtra("user"));

        // Overwriting the saved account with a wrong hash makes the next automatic login fail.
        accounts.SetAccount(new AccountInfo(Constant.md5("wrong"), phone, "1"));
        Activity bad = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        assertEquals(Personal_LoginMainActivity.class.getName(), next(bad).getComponent().getClassName());
        // Read directly because next has already waited for the login screen, which is started
        // after the toast.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", accounts.getAccount().phoneNumber);
    }

    // Codes: a registered phone gets none; a wrong code or a bad number goes no further.
    @Test
    public void verificationCodeRules() throws Exception {
        String phone = register("123456");
        Activity a = Robolectric.buildActivity(Personal_GetVerificationCodeActivity.class).setup().get();
        // "12345" is rejected locally, so the toast is read without waiting for a request.
        type(a, R.id.edtPhoneNum, "12345");
        a.findViewById(R.id.btnGetCode).performClick();
        assertEquals(a.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
        type(a, R.id.edtPhoneNum, phone);
        a.findViewById(R.id.btnGetCode).performClick();
        // A registered phone is refused by the server, whose message arrives later.
        waitForToast("该手机号已注册");

        String other = TestSupport.newPhone();
        type(a, R.id.edtPhoneNum, other);
        a.findViewById(R.id.btnGetCode).performClick();
        waitForToast(a.getString(R.string.verify_code_sent));
        String code = smsCode(other);
        // The typed code is always the wrong one: if the real code is "000000" it types "000001",
        // otherwise "000000".
        type(a, R.id.edtCode, code.equals("000000") ? "000001" : "000000");
        a.findViewById(R.id.btnNext).performClick();
        // The wrong code is rejected right after the click, with no wait, and no registration
        // screen opens.
        assertEquals(a.getString(R.string.verify_code_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        Activity f = Robolectric.buildActivity(Personal_ForgetPasswdMainActivity.class).setup().get();
        // The forgot-password screen does the opposite check: a number the server has never seen
        // gets no code.
        type(f, R.id.edtPhoneNum, TestSupport.newPhone());
        f.findViewById(R.id.btnGetCode).performClick();
        waitForToast("该手机号未注册");
    }

    // Picture cache (banners, avatar): a fetched picture is kept and read back from the cache; a missing one gives null.
    @Test
    public void picturesAreKeptInTheLocalCache() throws Exception {
        String url = "http://127.0.0.1:18080/icmsService/advpic/1.jpg";
        // Before any fetch the cache has nothing for the URL; the same second argument is passed
        // to every call.
        assertNull(PicUtil.getDrawableFromLocalFileCache(url, 2));
        assertNotNull(PicUtil.getDrawableAndwrite(url, 2));
        assertNotNull(PicUtil.getDrawableFromLocalFileCache(url, 2));
        String missing = "http://127.0.0.1:18080/icmsService/advpic/none.jpg";
        // A picture the server does not have gives null and leaves nothing in the cache.
        assertNull(PicUtil.getDrawableAndwrite(missing, 2));
        assertNull(PicUtil.getDrawableFromLocalFileCache(missing, 2));
    }

    // ---- helpers ----

    private static Intent next(Activity a) throws Exception {
        // A one-element array lets the lambda hand back the intent, which getNextStartedActivity
        // removes from the queue, so it would be lost if only tested for null.
        final Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> (found[0] = shadowOf(a).getNextStartedActivity()) != null);
        return found[0];
    }

    /**
     * setText replaces the whole field, so an earlier value typed into the same field is
     * discarded.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitForToast(String text) throws Exception {
        // Only the latest toast counts, and it must match exactly; an older toast with the same
        // text would satisfy the wait at once.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last code the SMS gateway stand-in wrote to its outbox for this phone. */
    private static String smsCode(String phone) throws Exception {
        // The outbox sits beside stub.dir, one level up under target.
        File outbox = new File(System.getProperty("stub.dir"), "../target/sms-outbox.txt");
        List<String> lines = Files.readAllLines(outbox.toPath());
        String code = null;
        for (String line : lines) {
            // The phone is placed into the pattern as is, which is harmless since it holds only
            // digits; "SMS to 13900000001: code 123456" yields 123456.
            Matcher m = Pattern.compile("SMS to " + phone + ": \\D*(\\d{6})$").matcher(line);
            if (m.find()) {
                // Later lines overwrite earlier ones, so the last code sent to the phone wins.
                code = m.group(1);
            }
        }
        // A phone with no code in the outbox fails the test here.
        assertNotNull(code);
        return code;
    }

    /** A new user registered through the server, as the registration screens do. */
    private static String register(String password) throws Exception {
        String phone = TestSupport.newPhone();
        // The md5 is sent, the same form the app sends, so later logins from the screens match.
        TestSupport.register(phone, Constant.md5(password));
        return phone;
    }

    private static int login(String phone, String password) throws Exception {
        // Only the status is returned; the tests use 200 for accepted and 300 for refused.
        return TestSupport.api("user/userlogin", "user=" + phone + "&pwd=" + Constant.md5(password)).getInt("status");
    }

    private static JSONObject record(String phone) throws Exception {
        // The resultObject of user/userBalance is the user's whole record, which the tests read
        // for name, sex and headpath.
        return TestSupport.api("user/userBalance", "user=" + phone).getJSONObject("resultObject");
    }

}
