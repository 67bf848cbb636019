/*
 * Robolectric tests that drive the account screens against a test backend: each builds an
 * activity, fills its fields, clicks, waits on a condition, then follows into the next activity
 * and checks the logged-in user or stored preferences held by the AppLike singleton. Captcha text
 * is read from the backend's log file, SMS codes are typed as fixed values, and shown dialogs and
 * toasts are found through Robolectric's shadow registries. Tests that change an account on the
 * server put it back in a finally block, and AppDriver.settle runs after every test.
 */
package com.briretix.student.lib;

import static com.briretix.student.lib.AppDriver.findText;
import static com.briretix.student.lib.AppDriver.follow;
import static com.briretix.student.lib.AppDriver.logIn;
import static com.briretix.student.lib.AppDriver.pageIn;
import static com.briretix.student.lib.AppDriver.shows;
import static com.briretix.student.lib.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.plasoliveclassandroidsdk.upimefActivity;
import com.briretix.student.lib.activity.ChooseOrgActivity;
import com.briretix.student.lib.activity.ConsultingPhoneActivity;
import com.briretix.student.lib.activity.FModifyPwActivity;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.SSActivity;
import com.briretix.student.lib.activity.TokenErrorActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.fragment.ForgetPasswordFragment;
import com.briretix.student.lib.fragment.Navigation2;
import com.briretix.student.lib.fragment.modifyPhoneFragment;
import com.briretix.student.lib.fragment.regFragment;
import com.briretix.student.lib.view.SelectAccountDialog;
import com.briretix.student.lib.view.WheelPicker;
import com.briretix.util.MD5;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: SMS login, password and phone changes, profile, points, hotline, and login's error rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs after each test, whether it passed or failed, so the next test does not start while
     * work from this one is still pending.
     */
    @After
    public void settle() throws InterruptedException {
        AppDriver.settle();
    }

    @Test
    public void smsCodeLoginWithTheCaptchaReachesMain() throws Exception {
        // smsCodeSentTo leaves the phone, captcha and SMS code filled in, so only the login button
        // of the SMS panel is left to press.
        Login login = smsCodeSentTo("13800000003");

        // The login button is looked up inside rlVeritifiCodeLogin because other panels of the
        // screen also use the id bt_login.
        login.findViewById(R.id.rlVeritifiCodeLogin).findViewById(R.id.bt_login).performClick();

        follow(login, Main.class);
        assertEquals("student2", AppLike.getAppLike().getUser().getLoginName());
    }

    @Test
    public void smsCodeLoginOfAPhoneTwoAccountsShareAsksWhichAccount() throws Exception {
        Login login = smsCodeSentTo("13800000015");

        login.findViewById(R.id.rlVeritifiCodeLogin).findViewById(R.id.bt_login).performClick();

        // The dialog must be a SelectAccountDialog and must already list student9 before a row is
        // tapped, which proves that both accounts sharing the phone are offered.
        waitFor("the accounts", () -> ShadowDialog.getLatestDialog() instanceof SelectAccountDialog
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "student9"));
        // Picking teacher6, not the student9 seen above, shows that the account chosen in the
        // dialog is the one that logs in.
        enter(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "teacher6");
        follow(login, Main.class);
        assertEquals("teacher6", AppLike.getAppLike().getUser().getLoginName());
    }

    @Test
    public void aLoginNameThatTwoSchoolsHoldAsksWhichSchool() throws Exception {
        // liuyang with this password belongs to two schools, so login opens ChooseOrgActivity
        // instead of going straight to Main.
        Login login = logIn("liuyang", "123456").get();
        ChooseOrgActivity choose = follow(login, ChooseOrgActivity.class).get();
        View schools = choose.getWindow().getDecorView();
        waitFor("the schools", () -> shows(schools, "速算学校") && shows(schools, "明德学校"));

        enter(schools, "明德学校");

        // Robolectric does not pass a result between activities built on their own, so the
        // chooser's result code and intent are handed to login by hand. Only after that can login
        // go on to Main.
        shadowOf(login).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        follow(login, Main.class);
        // Choosing 明德学校 must log in as org 4, and as a teacher there.
        assertEquals(4, AppLike.getAppLike().getUser().getOrg_id());
        assertTrue(AppLike.getAppLike().isTeacher());
    }

    @Test
    public void aRememberedPasswordLogsInOnEnterAndThroughTheSchoolChoice() throws Exception {
        Login login = loginScreen();
        // The remembered value is the MD5 of the password, and that same hash is typed into the
        // password field, which is how a remembered password reaches the form.
        AppLike.getAppLike().setPwdMd5(MD5.getMD5("123456"));
        ((EditText) login.findViewById(R.id.et_username)).setText("liuyang");
        EditText password = login.findViewById(R.id.et_pwd);
        password.setText(AppLike.getAppLike().getPwdMd5());

        // Enter on the password field starts the login without touching the login button.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ChooseOrgActivity choose = follow(login, ChooseOrgActivity.class).get();
        View schools = choose.getWindow().getDecorView();
        waitFor("the schools", () -> shows(schools, "明德学校"));
        enter(schools, "明德学校");

        shadowOf(login).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        follow(login, Main.class);
    }

    @Test
    public void smsCodeWithAWrongCaptchaIsRefused() throws Exception {
        Login login = loginScreen();
        // verfiCode switches to the SMS form; the wait below holds until its phone field exists.
        login.findViewById(R.id.verfiCode).performClick();
        waitFor("the SMS form", () -> login.findViewById(R.id.et_phone) != null);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000003");
        ((EditText) login.findViewById(R.id.security_image_code_et)).setText("0");

        // The captcha "0" is wrong on purpose. Login must show the security_code_error dialog and
        // leave the send-code button enabled, because no SMS countdown started.
        login.findViewById(R.id.security_code_tv).performClick();

        waitFor("the wrong-code tip", () -> dialogShows(login.getString(R.string.security_code_error)));
        assertTrue(login.findViewById(R.id.security_code_tv).isEnabled());
    }

    @Test
    public void forgotPasswordOpensTheResetPageWhichClosesItself() throws Exception {
        Login login = loginScreen();
        login.findViewById(R.id.forget).performClick();
        fragmentContainer reset = follow(login, fragmentContainer.class).get();
        ForgetPasswordFragment page = (ForgetPasswordFragment) hosted(reset);
        // pageIn gives the markup of the page shown in the fragment's view; the heading confirms
        // it is the reset-password page.
        assertTrue(pageIn(page.getView()).contains("<h1>重置密码</h1>"));

        // navigationBack is the page's own way of leaving, and it must finish the hosting
        // activity.
        page.navigationBack("");

        assertTrue(reset.isFinishing());
    }

    @Test
    public void registrationPageHandsTheNewPhoneToTheLoginName() throws Exception {
        loginScreen(); // the first start learns that the school takes registrations, a later one shows the button
        waitFor("the server's answer", () -> AppLike.getAppLike().getRegisterAble());
        Login login = loginScreen();
        assertTrue(login.findViewById(R.id.bt_regist).isShown());
        login.findViewById(R.id.bt_regist).performClick();
        // The next activity started for result gives the intent that is used to build the
        // registration screen by hand.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        fragmentContainer reg = Robolectric.buildActivity(fragmentContainer.class, started).setup().get();
        assertTrue(pageIn(reg.getWindow().getDecorView()).contains("<h1>注册</h1>"));

        ((regFragment) hosted(reg)).complete("13900000077");

        assertTrue(reg.isFinishing());
        // The registration screen's result is handed back to login, which must copy the number
        // into the username field.
        shadowOf(login).receiveResult(started, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("13900000077", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void visitorIsToldOfAnUnknownCodeAndJoinsATrialClassWithItsCode() throws Exception {
        Login login = loginScreen();
        // The visitor dialog is the latest dialog shown after the tap; the same dialog is used for
        // both codes.
        login.findViewById(R.id.tv_visitor).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        ((EditText) join.findViewById(R.id.et_code)).setText("NONE99");
        join.findViewById(R.id.bt_join).performClick();
        // The unknown code NONE99 must leave the dialog open with the code_not_exist text, so a
        // second code can be tried in it.
        waitFor("the unknown-code tip", () -> shows(join.getWindow().getDecorView(), login.getString(R.string.code_not_exist)));
        ((EditText) join.findViewById(R.id.et_code)).setText("OPEN01");
        ((EditText) join.findViewById(R.id.et_nick)).setText("小访客");

        join.findViewById(R.id.bt_join).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the application's queue, so the
        // condition keeps taking intents until it meets the one aimed at upimefActivity.
        waitFor("the live-class screen", () -> {
            started[0] = shadowOf(app).getNextStartedActivity();
            return started[0] != null && upimefActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        // The query extra is URL-encoded, so it is decoded before looking for the visitor's
        // nickname.
        assertTrue(android.net.Uri.decode(started[0].getStringExtra("query")).contains("userName=小访客"));
        // Joining a trial class as a visitor must not create a logged-in user.
        assertNull(AppLike.getAppLike().getUser());
    }

    @Test
    public void studentChangesPasswordAndLogsInWithTheNewOne() throws Exception {
        follow(logIn("student2", "123456").get(), Main.class);
        try {
            // The fragment_content key picks the page fragmentContainer hosts; here it is the
            // student's change-password page.
            fragmentContainer screen = screen("modify_pwd_student");
            ((EditText) screen.findViewById(R.id.et_originpwd)).setText("123456");
            ((EditText) screen.findViewById(R.id.et_newpwd)).setText("abc12345");
            ((EditText) screen.findViewById(R.id.et_confirmpwd)).setText("abc12345");

            screen.findViewById(R.id.tv_save).performClick();

            waitFor("the success tip", () -> dialogShows(screen.getString(R.string.pwd_updte_succeed)));
            // A fresh login with the new password proves the server took the change.
            follow(logIn("student2", "abc12345").get(), Main.class);
        } finally {
            // Sends the MD5 of 123456 back through updateInfo even if the test failed, so later
            // tests that log in as student2 with 123456 still work.
            RetrofitHelper.getService().updateInfo(new UpdateInfoReq(MD5.getMD5("123456"), 5)).blockingFirst();
        }
    }

    @Test
    public void passwordChangeWithAWrongOldPasswordSendsNothing() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        // student1 is logged in with 123456, so the old password typed below (1234567) does not
        // match.
        fragmentContainer screen = screen("modify_pwd_student");
        ((EditText) screen.findViewById(R.id.et_originpwd)).setText("1234567");
        ((EditText) screen.findViewById(R.id.et_newpwd)).setText("abc12345");
        ((EditText) screen.findViewById(R.id.et_confirmpwd)).setText("abc12345");

        screen.findViewById(R.id.tv_save).performClick();

        // The check runs right after the click with no wait, which shows the app refused the
        // change without waiting on a server reply.
        assertTrue(dialogShows(screen.getString(R.string.originpwd_wrong)));
        // The remembered hash is still that of the old password, and the screen stays open.
        assertEquals(MD5.getMD5("123456"), AppLike.getAppLike().getPwdMd5());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void studentBindsANewPhoneWithCaptchaAndSms() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        fragmentContainer info = screen("user_info");
        info.findViewById(R.id.rl_user_phone).performClick();
        fragmentContainer phone = follow(info, fragmentContainer.class).get();
        // Key prefix ses: selects captcha lines for this screen, and the wait holds until the
        // backend has logged one.
        waitFor("the captcha", () -> captcha("ses:") != null);
        ((EditText) phone.findViewById(R.id.info_et)).setText("13900000021");
        ((EditText) phone.findViewById(R.id.security_image_code_et)).setText(captcha("ses:"));
        phone.findViewById(R.id.rl_get_security_code).performClick();
        // The send-code button turns disabled once the SMS countdown starts, which is the only
        // sign the SMS request went through.
        waitFor("the SMS countdown", () -> !phone.findViewById(R.id.security_code_tv).isEnabled());
        ((EditText) phone.findViewById(R.id.security_code_et)).setText("123456");

        phone.findViewById(R.id.save).performClick();

        waitFor("the phone screen to close", phone::isFinishing);
        assertEquals("13900000021", AppLike.getAppLike().getUser().getMobile());
        // Logging in again reloads the user from the server, so the second check shows the new
        // phone was stored there and not only in memory.
        follow(logIn("student1", "123456").get(), Main.class);
        assertEquals("13900000021", AppLike.getAppLike().getUser().getMobile());
    }

    @Test
    public void studentEditsSchoolAndPicksAGrade() throws Exception {
        follow(logIn("student2", "123456").get(), Main.class);
        try {
            editSchoolAndGrade();
        } finally {
            // Puts back student2's school and profile in the finally block, so later tests see the
            // account as it was.
            RetrofitHelper.getService().updateInfo(new UpdateInfoReq("示范学校", 2)).blockingFirst();
            RetrofitHelper.getService().updateInfo(new UpdateInfoReq("1", 4)).blockingFirst();
        }
    }

    /**
     * Edits the school on its own screen, then the grade with the wheel picker on the info screen,
     * and checks both after a new login.
     */
    private static void editSchoolAndGrade() throws Exception {
        fragmentContainer info = screen("user_info");
        info.findViewById(R.id.rl_user_school).performClick();
        fragmentContainer school = follow(info, fragmentContainer.class).get();
        ((EditText) school.findViewById(R.id.info_et)).setText("实验小学");
        school.findViewById(R.id.save).performClick();
        // The school screen must close after saving before the grade is changed on the info
        // screen.
        waitFor("the school screen to close", school::isFinishing);

        WheelPicker picker = info.findViewById(R.id.wheel_picker);
        info.findViewById(R.id.rl_user_grade).performClick();
        // The condition sets the position each time it is evaluated, so the selection is applied
        // again until the picker reports position 2 (for instance once its items are loaded).
        waitFor("the grades", () -> {
            picker.setSelectedItemPosition(2);
            return picker.getCurrentItemPosition() == 2;
        });
        // sure confirms the picked grade; grade_tv then shows it.
        info.findViewById(R.id.sure).performClick();
        waitFor("the new grade", () -> "三年级".contentEquals(((TextView) info.findViewById(R.id.grade_tv)).getText()));

        follow(logIn("student2", "123456").get(), Main.class);
        assertEquals("实验小学", AppLike.getAppLike().getUser().getSchool());
        // The saved profile holds the grade's label and its number joined by a semicolon, as in
        // 三年级;3.
        assertEquals("三年级;3", AppLike.getAppLike().getUser().getProfile());
    }

    @Test
    public void pointsRecordListsTheRecordsAndTheRules() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        // The real token is kept so it can be put back after the first load has been made to fail.
        String token = AppLike.getAppLike().getUser().getAccess_token();
        // With the token replaced by "ended", the first load of the points record fails and the
        // sl_error state view appears.
        AppLike.getAppLike().getUser().setAccess_token("ended");
        fragmentContainer points = Robolectric.buildActivity(fragmentContainer.class,
                new Intent(RuntimeEnvironment.getApplication(), fragmentContainer.class).putExtra("fragment_content", "user_score_record")
                        .putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.credit_record))).setup().get();
        ViewGroup state = points.findViewById(R.id.sl_error);
        waitFor("the failed load", state::isShown);
        // The real token goes back before retry, so the reload succeeds.
        AppLike.getAppLike().getUser().setAccess_token(token);
        // The retry button sits in the error view's second child.
        state.getChildAt(1).findViewById(R.id.btn_retry).performClick();
        RecyclerView list = points.findViewById(R.id.list);
        waitFor("the records", () -> list.getAdapter().getItemCount() == 3);
        // Once the three records are listed, the error state is hidden again.
        assertFalse(state.isShown());

        points.findViewById(R.id.tv_rule).performClick();

        // Both rule texts are formatted with the numbers the test expects the org to use, so a
        // wrong rule value gives a different text and the wait fails.
        waitFor("the rules", () -> dialogShows(points.getString(R.string.submit_homework_rule, "5", "20")));
        assertTrue(dialogShows(points.getString(R.string.watch_course_rule, "10", "1", "10")));
    }

    @Test
    public void hotlineOnTheStudentScreenDialsTheOrgsNumber() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        // The navigation fragment and its hotline view are made after Main starts, so the test
        // waits for both before tapping.
        waitFor("the hotline", () -> navigation(main) instanceof Navigation2 && ((Navigation2) navigation(main)).consumerPhoneView != null);

        ((Navigation2) navigation(main)).consumerPhoneView.performClick();

        ConsultingPhoneActivity hotline = follow(main, ConsultingPhoneActivity.class).get();
        // The hotline screen shows the org's number inside the consumer_phone text.
        assertTrue(shows(hotline.getWindow().getDecorView(), hotline.getString(R.string.consumer_phone, "400-000-0000")));
        hotline.findViewById(R.id.tv_call).performClick();
        // The call button must start a dial intent with a tel: URI holding the same number.
        Intent dial = shadowOf(hotline).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void switchCodeAsUserNameStoresTheServerAndRestarts() throws Exception {
        // The username t! makes login store it as a server switch and restart the app.
        Login login = loginScreen();
        ((EditText) login.findViewById(R.id.et_username)).setText("t!");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("x");
        // The current security manager is kept so the finally block can put it back.
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into a SecurityException, so
        // the restart stops the click instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            login.findViewById(R.id.bt_login).performClick();
            // Reaching this line means the click returned without calling System.exit.
            fail("the app goes on without restarting");
        } catch (SecurityException exit) {
            // The message carries the exit status, so this checks the app exited with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The switch code must be saved under login_switch_env in the app's shared preferences
        // before the restart.
        assertEquals("t!", AppLike.getAppLike().getShared().getString("login_switch_env", ""));
    }

    @Test
    public void expiredAccountGetsTheExpiryDialogWithTheHotline() throws Exception {
        // student3's account has ended, so login shows the account_login_first dialog instead of
        // going on.
        Login login = logIn("student3", "123456").get();
        waitFor("the expiry dialog", () -> dialogShows(login.getString(R.string.account_login_first)));
        // The same dialog lists the hotline number, and no user is stored.
        assertTrue(dialogShows("400-000-0000"));
        assertNull(AppLike.getAppLike().getUser());
    }

    @Test
    public void wrongPasswordsCountDownThenFreezeTheAccountForMinutes() throws Exception {
        Login login = loginScreen();
        String left = login.getString(R.string.dialog_content_no_user_freeze);
        // Five wrong passwords in a row: the first shows dialog_content_no_user, and tries 2 to 5
        // show the freeze warning with 3, 2, 1 and 0 tries left.
        for (int tries = 1; tries <= 5; tries++) {
            String expected = tries > 1 ? String.format(left, 5 - tries) : login.getString(R.string.dialog_content_no_user);
            // Makes sure the format string really holds the count, so a text without the number
            // cannot match by accident.
            assertTrue(tries == 1 || expected.contains(String.valueOf(5 - tries)));
            tryLogin(login, "teacher4", "000000", expected);
        }
        // After the fifth failure the right password is refused too, with
        // dialog_content_no_user_times formatted with 9.
        tryLogin(login, "teacher4", "123456", String.format(login.getString(R.string.dialog_content_no_user_times), 9));
        assertNull(AppLike.getAppLike().getUser());
    }

    @Test
    public void tokenRefusedByTheServerLeadsBackToLogin() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        AppLike.getAppLike().getUser().setAccess_token("ended");
        Application app = RuntimeEnvironment.getApplication();
        // Activities started earlier are cleared, so the condition below only meets intents
        // started by this screen.
        shadowOf(app).clearNextStartedActivities();

        // The points record page loads with the ended token, which the server refuses.
        screen("user_score_record");

        Intent[] started = new Intent[1];
        // As above, each call takes one intent until the TokenErrorActivity intent turns up.
        waitFor("the token tip", () -> {
            started[0] = shadowOf(app).getNextStartedActivity();
            return started[0] != null && TokenErrorActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        TokenErrorActivity tip = Robolectric.buildActivity(TokenErrorActivity.class, started[0]).setup().get();
        tip.findViewById(R.id.u_ok).performClick();
        // Its OK button must start Login and clear the remembered password hash.
        assertEquals(Login.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppLike.getAppLike().getPwdMd5());
    }

    @Test
    public void aRememberedDefaultPasswordForcesThePasswordChangeOnMain() throws Exception {
        TestBackend.ensureRunning();
        // Remembering Main.PASSWORD as the hash before logging in with it is what makes Main
        // demand a password change.
        AppLike.getAppLike().setPwdMd5(Main.PASSWORD);
        Main main = follow(logIn("student5", Main.PASSWORD).get(), Main.class).get();

        follow(main, FModifyPwActivity.class);
    }

    @Test
    public void aStudentAccountEndingInThreeDaysShowsTheExpiryBarAndDialog() throws Exception {
        // student6's account ends in three days, so Main shows the tip bar and then the expiry
        // dialog.
        Main main = follow(logIn("student6", "123456").get(), Main.class).get();

        assertTrue(main.findViewById(R.id.account_tip_bar).isShown());
        // The expected bar text is account_tip_nophone formatted with 3 and 1.00.
        assertEquals(main.getString(R.string.account_tip_nophone, 3, "1.00"),
                ((TextView) main.findViewById(R.id.account_tip_text)).getText().toString());
        waitFor("the expiry dialog", () -> dialogShows(main.getString(R.string.account_tip_third)));
    }

    @Test
    public void aTeacherInAClassThatEndsWithinAMonthSeesTheBarAndChangesThePhoneOnMe() throws Exception {
        Main main = follow(logIn("teacher5", "123456").get(), Main.class).get();
        waitFor("the expiring-class bar", () -> main.findViewById(R.id.account_tip_bar).isShown());
        // teacher5 is in a class that ends within a month; the bar text is expire_class_tip
        // formatted with 1.
        assertEquals(main.getString(R.string.expire_class_tip, 1), ((TextView) main.findViewById(R.id.account_tip_text)).getText().toString());
        waitFor("the navigation", () -> main.findViewById(R.id.nb_user) != null);
        main.findViewById(R.id.nb_user).performClick();
        // Idling the main looper runs the work queued by the navigation tap before ll_phone is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.ll_phone).isShown());

        // The captcha shown before the tap is recorded, so the wait below needs a new one drawn
        // for the phone screen.
        String shownCaptcha = captcha("ses:");
        main.findViewById(R.id.ll_phone).performClick();

        fragmentContainer phone = follow(main, fragmentContainer.class).get();
        // Tapping ll_phone on Main must open the change-phone page.
        assertTrue(hosted(phone) instanceof modifyPhoneFragment);
        waitFor("the captcha", () -> captcha("ses:") != null && !captcha("ses:").equals(shownCaptcha));
        ((EditText) phone.findViewById(R.id.phone_et)).setText("13900000051");
        ((EditText) phone.findViewById(R.id.security_image_code_et)).setText(captcha("ses:"));
        phone.findViewById(R.id.security_code_tv).performClick();
        waitFor("the SMS countdown", () -> !phone.findViewById(R.id.security_code_tv).isEnabled());
        ((EditText) phone.findViewById(R.id.security_code_et)).setText("654321");
        // Saving with the wrong SMS code 654321 must show wrong_sms_code; the correct code 123456
        // is then typed and saved.
        phone.findViewById(R.id.save).performClick();
        waitFor("the wrong-code tip", () -> dialogShows(phone.getString(R.string.wrong_sms_code)));
        ((EditText) phone.findViewById(R.id.security_code_et)).setText("123456");
        phone.findViewById(R.id.save).performClick();
        waitFor("the changed phone", () -> dialogShows(phone.getString(R.string.modify_phone_succ)));
        assertEquals("13900000051", AppLike.getAppLike().getUser().getMobile());
    }

    @Test
    public void aStudentWithNoPhoneIsAskedToBindOneAndMayEditTheName() throws Exception {
        Main main = follow(logIn("student8", "123456").get(), Main.class).get();
        String tip = main.getString(R.string.bind_phone_tip_first);
        waitFor("the bind-phone prompt", () -> dialogShows(tip));
        // Several dialogs may be showing, so the one that shows the bind-phone prompt is picked
        // and its OK is tapped.
        ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && shows(d.getWindow().getDecorView(), tip))
                .findFirst().get().findViewById(R.id.ok_tv).performClick();
        fragmentContainer bind = follow(main, fragmentContainer.class).get();
        // The screen it opens is titled bind_phone, which tells it apart from the plain
        // change-phone screen.
        assertEquals(main.getString(R.string.bind_phone), ((TextView) bind.findViewById(R.id.title_name)).getText().toString());

        fragmentContainer info = screen("user_info");
        info.findViewById(R.id.rl_user_name).performClick();
        fragmentContainer name = follow(info, fragmentContainer.class).get();
        ((EditText) name.findViewById(R.id.info_et)).setText("何小平");
        name.findViewById(R.id.save).performClick();

        waitFor("the name screen to close", name::isFinishing);
        // A new login reloads the user, proving the name was saved on the server.
        follow(logIn("student8", "123456").get(), Main.class);
        assertEquals("何小平", AppLike.getAppLike().getUser().getName());
    }

    @Test
    public void theSsRowOfAnOrgThatShowsItOpensTheSsPage() throws Exception {
        Main main = follow(logIn("student7", "123456").get(), Main.class).get();
        waitFor("the navigation", () -> main.findViewById(R.id.nb_user_pop) != null);
        main.findViewById(R.id.nb_user_pop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Activities started so far are cleared before the tap, so only what the tap starts is
        // left in the queue.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(main.findViewById(R.id.rl_acount).isShown());

        main.findViewById(R.id.rl_acount).performClick();

        SSActivity ss = follow(main, SSActivity.class).get();
        // The SS page's markup must carry its heading.
        assertTrue(pageIn(ss.getWindow().getDecorView()).contains("<h1>速算</h1>"));
    }

    /**
     * Types the name and password, taps login and waits for a toast that shows the expected text.
     */
    private static void tryLogin(Login login, String name, String password, String expected) throws Exception {
        // The toast registry is reset first, so a toast from an earlier try cannot satisfy the
        // wait.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        waitFor(expected, () -> toastShows(expected));
    }

    /** Login's SMS form with the phone, the captcha and the SMS code the backend sent filled in. */
    private static Login smsCodeSentTo(String phone) throws Exception {
        // The SMS form's captcha key is req: plus the device UUID in lower case; the same key is
        // read again to fill the field.
        Login login = loginScreen();
        login.findViewById(R.id.verfiCode).performClick();
        waitFor("the captcha", () -> captcha("req:" + AppLike.getAppLike().getDeviceUUID().toLowerCase()) != null);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.security_image_code_et))
                .setText(captcha("req:" + AppLike.getAppLike().getDeviceUUID().toLowerCase()));
        login.findViewById(R.id.security_code_tv).performClick();
        // The disabled send-code button shows the SMS was sent; 123456 is then typed as the code.
        waitFor("the SMS countdown", () -> !login.findViewById(R.id.security_code_tv).isEnabled());
        ((EditText) login.findViewById(R.id.security_code_et)).setText("123456");
        return login;
    }

    /** Taps 进入 on the row of an account list that shows the text. */
    private static void enter(View list, String text) {
        // contentEquals makes the match exact, so a row whose text only contains the wanted text
        // is not picked.
        View row = findText(list, text::contentEquals);
        // Climbs from the matched text up to the first ancestor that holds a tvEnter button, which
        // is the row of that account.
        while (row.findViewById(R.id.tvEnter) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tvEnter).performClick();
    }

    /**
     * Starts the backend if needed and sets the privacy flag before the Login activity is built,
     * so the screen is created with it already set.
     */
    private static Login loginScreen() throws Exception {
        TestBackend.ensureRunning();
        AppLike.getAppLike().setPrivacy(true);
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /**
     * Opens fragmentContainer with the page key as fragment_content and runs it through setup.
     */
    private static fragmentContainer screen(String key) {
        return Robolectric.buildActivity(fragmentContainer.class,
                new Intent(RuntimeEnvironment.getApplication(), fragmentContainer.class).putExtra("fragment_content", key))
                .setup().get();
    }

    /**
     * The page fragment sits in fl_container; this uses the framework Fragment manager.
     */
    private static Fragment hosted(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Main keeps its navigation fragment in fl_navigation.
     */
    private static Fragment navigation(Main main) {
        return main.getFragmentManager().findFragmentById(R.id.fl_navigation);
    }

    /**
     * Looks at every dialog shown so far but counts only those still showing, so a dismissed
     * dialog with the same text does not match.
     */
    private static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the latest toast is checked, so a later toast hides an earlier one from this check.
     */
    private static boolean toastShows(String text) {
        return ShadowToast.getLatestToast() != null && shows(ShadowToast.getLatestToast().getView(), text);
    }

    /** The text of the captcha the backend drew last for the key's prefix (it prints each one to its log). */
    private static String captcha(String keyPrefix) {
        // The log is in the directory named by the backend.dir system property; any failure
        // reading it, such as a missing file, gives null like no match.
        try {
            List<String> lines = Files.readAllLines(new File(System.getProperty("backend.dir"), "backend.log").toPath(),
                    StandardCharsets.UTF_8);
            // Scans from the last line back, so the newest captcha for the prefix wins over older
            // ones.
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).startsWith("captcha " + keyPrefix)) {
                    // The captcha is the last space-separated word of the line, trimmed; for a
                    // line "captcha ses:k ab12" that is ab12.
                    return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1).trim();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
