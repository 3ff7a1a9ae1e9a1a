/*
 * Exercises the settings, more-functions, feedback, rate-us, invite and text-page activities and
 * the TextImageLoadingView widget under Robolectric, against servers started once for the class.
 * Tests that need a logged-in user get one from Lists.newUser, which registers a phone and writes
 * it into Main_HomeActivity's static user and id. Dialog answers go through answer(), which clicks
 * a button of the latest alert dialog and idles the main looper; checksUpdate builds on it to
 * assert the update offer and decline it.
 */
package com.example.xicheba.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xicheba.R;
import com.example.xicheba.TestSupport;
import com.example.xicheba.account.AccountInfo;
import com.example.xicheba.account.AccountManager;
import com.example.xicheba.activity.Left_GetJiFenActivity;
import com.example.xicheba.activity.Left_InviteActivity;
import com.example.xicheba.activity.Left_MoreFuncActivity;
import com.example.xicheba.activity.Left_MoreFunc_AboutActivity;
import com.example.xicheba.activity.Left_MoreFunc_HelpFeedbackActivity;
import com.example.xicheba.activity.Left_MoreFunc_OperateGuideActivity;
import com.example.xicheba.activity.Left_MoreFunc_ServiceProtocolsActivity;
import com.example.xicheba.activity.Left_MoreFunc_SettingActivity;
import com.example.xicheba.activity.Main_HomeActivity;
import com.example.xicheba.activity.StartPageActivity;
import com.example.xicheba.custom.TextImageLoadingView;
import com.example.xicheba.utils.DataUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, more functions, feedback, rate us, the text pages and the loading view. */
@RunWith(RobolectricTestRunner.class)
public class MoreFuncTest {

    /**
     * Runs once for the whole class; users stay separate because each test that needs one
     * registers its own.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    /** Taps the given button of the dialog shown last. */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling runs the work the button posted, such as dismissal and file or account changes,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server publishes 1.1 and the app is 1.0: the update dialog comes up. */
    private static void checksUpdate(Activity a, int id) throws Exception {
        // Keeps the dialog that was last before the click, so the wait cannot be satisfied by an
        // older one such as the clear-cache confirmation.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(id).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(d).getMessage().toString();
        // The message is the assertion text, so a failure shows what the dialog said.
        assertTrue(message, d.isShowing() && message.contains(a.getString(R.string.need_update)) && message.contains("1.1"));
        answer(DialogInterface.BUTTON_POSITIVE); // "no"
    }

    @Test
    public void settingsClearCacheCheckUpdateAndExit() throws Exception {
        Lists.newUser();
        // The whole myxicheapp folder on external storage must be gone after clearing, not only
        // the file placed under tmp.
        File cache = new File(Environment.getExternalStorageDirectory(), "myxicheapp");
        new File(cache, "tmp").mkdirs();
        new FileOutputStream(new File(cache, "tmp/head.jpg")).close();
        Activity a = Robolectric.buildActivity(Left_MoreFunc_SettingActivity.class).setup().get();
        a.findViewById(R.id.textViewCleraBuf).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE); // "yes"
        assertFalse(cache.exists());
        assertEquals(a.getString(R.string.clear_buffer_success), ShadowToast.getTextOfLatestToast());

        checksUpdate(a, R.id.textViewCheckUpdate);

        // Stores an account and a user name so that exit has something to clear. Afterwards the
        // phone is empty, the name is unset and the start page opens.
        new AccountManager(a).SetAccount(new AccountInfo("123456", Main_HomeActivity.user, Main_HomeActivity.id));
        DataUtil.setData("USERINFO_NAME", "someone");
        a.findViewById(R.id.btnExit).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE); // "yes"
        assertEquals("", new AccountManager(a).getAccount().phoneNumber);
        assertTrue(DataUtil.isEmpty("USERINFO_NAME"));
        assertTrue(a.isFinishing());
        assertEquals(StartPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreFunctionsChecksUpdate() throws Exception {
        checksUpdate(Robolectric.buildActivity(Left_MoreFuncActivity.class).setup().get(), R.id.txtUpdate);
    }

    @Test
    public void feedbackNeedsBothFieldsAndReachesTheServer() throws Exception {
        Lists.newUser();
        Activity a = Robolectric.buildActivity(Left_MoreFunc_HelpFeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editTextAddress)).setText("13900001111");
        // With only the phone filled in, the submit is refused with feedback_error1.
        a.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(a.getString(R.string.feedback_error1), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.editTextContext)).setText("洗车排队太久 & 希望加开工位");
        // The content holds "&" and Chinese text, and the server must store it unchanged, so the
        // tests would catch bad encoding of the form.
        a.findViewById(R.id.buttonSubmit).performClick();
        TestSupport.waitFor(() -> a.isFinishing());
        assertEquals(a.getString(R.string.feedback_upload_finish), ShadowToast.getTextOfLatestToast());
        // Queried by the id that newUser set in this test; the user is new, so exactly one record
        // is expected.
        JSONArray sent = TestSupport.api("feedback/query", "userid=" + Main_HomeActivity.id).getJSONArray("resultObject");
        assertEquals(1, sent.length());
        assertEquals("洗车排队太久 & 希望加开工位", sent.getJSONObject(0).getString("content"));
        assertEquals("13900001111", sent.getJSONObject(0).getString("callno"));
    }

    @Test
    public void rateUsWithoutMarketSaysSoAndInviteOpens() {
        Activity a = Robolectric.buildActivity(Left_GetJiFenActivity.class).setup().get();
        // Robolectric has no market app, so rating only shows a toast and starts nothing.
        a.findViewById(R.id.btnMark).performClick();
        assertEquals(a.getString(R.string.can_not_launch_market), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // The invite page is built from the started intent; its share dialog ends with the icon
        // path, and the icon file must hold bytes.
        a.findViewById(R.id.btnShare).performClick();
        android.content.Intent invite = shadowOf(a).getNextStartedActivity();
        assertEquals(Left_InviteActivity.class.getName(), invite.getComponent().getClassName());
        Robolectric.buildActivity(Left_InviteActivity.class, invite).setup().get().findViewById(R.id.btnShare).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("myxicheapp/tmp/icon.jpg"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "myxicheapp/tmp/icon.jpg").length() > 0);
    }

    @Test
    public void textPagesShowTheirText() {
        // Each row gives the page class, the title string it must show, and a text that must
        // appear somewhere visible on the page.
        Object[][] pages = {
            {Left_MoreFunc_OperateGuideActivity.class, R.string.operate_guide, "扫码完成洗车"},
            {Left_MoreFunc_ServiceProtocolsActivity.class, R.string.more_service, "服务条款"},
            {Left_MoreFunc_AboutActivity.class, R.string.more_about, "版本"},
        };
        for (Object[] page : pages) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) page[0]).setup().get();
            assertEquals(a.getString((Integer) page[1]), ((TextView) a.findViewById(R.id.txtTopMid)).getText().toString());
            // Lists.shows searches the view tree for a shown TextView containing the text, so the
            // page's body is checked and not only its title.
            assertTrue(page[2].toString(), Lists.shows(a.getWindow().getDecorView(), page[2].toString()));
        }
    }

    @Test
    public void loadingViewShowsAndHidesItsSpinnerWithText() {
        // A plain activity only hosts the widget.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextImageLoadingView loading = new TextImageLoadingView(a);
        a.setContentView(loading);
        View spinner = loading.findViewById(R.id.loading_image_view);
        TextView text = (TextView) loading.findViewById(R.id.loading_text_view);
        // startAnim shows the spinner and the text with the given string and gives the spinner an
        // animation; stopAnim hides both and sets the spinner to GONE.
        loading.startAnim(R.string.loading);
        assertTrue(spinner.isShown() && text.isShown());
        assertEquals(a.getString(R.string.loading), text.getText().toString());
        assertNotNull(spinner.getAnimation());
        loading.stopAnim();
        assertFalse(spinner.isShown() || text.isShown());
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
