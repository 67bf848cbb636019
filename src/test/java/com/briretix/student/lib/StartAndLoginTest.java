/*
 * Drives the first start and login as a user meets them, using the app's own Application. The
 * privacy consent comes before Login and hands back to it once agreed. A login picks the
 * navigation fragment by role and by screen: phone or sw600dp-land pad, student or teacher. A
 * wrong password keeps the user on Login with the server's message and no stored user. Logging out
 * from the student settings screen returns to Login. Every test ends with `AppDriver.settle`.
 */
package com.briretix.student.lib;

import static com.briretix.student.lib.AppDriver.follow;
import static com.briretix.student.lib.AppDriver.logIn;
import static com.briretix.student.lib.AppDriver.pageIn;
import static com.briretix.student.lib.AppDriver.shows;
import static com.briretix.student.lib.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Toast;

import android.app.Fragment;

import com.briretix.student.lib.activity.AcceptPrivacyActivity;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.fragment.Navigation2;
import com.briretix.student.lib.fragment.NavigationPad;
import com.briretix.student.lib.fragment.NavigationPadT;
import com.briretix.student.lib.fragment.navigationT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and login jobs, from the app's own Application and launcher against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @After
    public void settle() throws InterruptedException {
        AppDriver.settle();
    }

    @Test
    public void privacyConsentShowsFirstAndLeadsToLogin() throws Exception {
        // Robolectric creates the Application class the manifest names, so this checks the app's
        // own class is in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof StudentApplication);
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        // Before consent is given, Login finishes during setup and starts the consent screen.
        assertTrue(login.get().isFinishing());
        AcceptPrivacyActivity consent = follow(login.get(), AcceptPrivacyActivity.class).get();
        TestBackend.ensureRunning();
        // The consent page is expected to contain the policy's heading markup.
        assertTrue(pageIn(consent.getWindow().getDecorView()).contains("<h1>隐私政策</h1>"));

        consent.findViewById(R.id.tv_agree).performClick();

        // After the agree click, AppLike is expected to report the privacy as accepted.
        assertTrue(AppLike.getAppLike().acceptPrivacy());
        Login again = follow(consent, Login.class).get();
        // `isShown` is true only when the button and all of its ancestors are visible and attached
        // to a window.
        assertTrue(again.findViewById(R.id.bt_login).isShown());
    }

    @Test
    public void studentLogsInToTheStudentPhoneNavigation() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        // The navigation fragment is added after Main is set up, so it is waited for before its
        // type is checked.
        waitFor("the navigation", () -> navigation(main) != null);
        assertTrue(navigation(main) instanceof Navigation2);
        assertEquals("student1", AppLike.getAppLike().getUser().getLoginName());
    }

    @Test
    public void teacherLogsInToTheTeacherPhoneNavigation() throws Exception {
        Main main = follow(logIn("teacher1", "123456").get(), Main.class).get();
        waitFor("the navigation", () -> navigation(main) != null);
        assertTrue(navigation(main) instanceof navigationT);
        assertTrue(AppLike.getAppLike().isTeacher());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onAPadTheStudentAndTheTeacherGetThePadNavigations() throws Exception {
        Main student = follow(logIn("student1", "123456").get(), Main.class).get();
        waitFor("the student's navigation", () -> navigation(student) != null);
        assertTrue(navigation(student) instanceof NavigationPad);

        // The teacher logs in within the same test, with no logout in between, and gets a new Main
        // of their own.
        Main teacher = follow(logIn("teacher1", "123456").get(), Main.class).get();
        waitFor("the teacher's navigation", () -> navigation(teacher) != null);
        assertTrue(navigation(teacher) instanceof NavigationPadT);
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersAnswer() throws Exception {
        // The seeded backend is expected to refuse this login name and password pair.
        Login login = logIn("student2", "654321").get();
        // The expected message comes from the app's own string resources rather than from a
        // literal.
        String noUser = login.getString(R.string.dialog_content_no_user);
        // The toast is shown asynchronously, and its view, not a plain string, is searched for the
        // message.
        waitFor("the error toast", () -> ShadowToast.getLatestToast() != null
                && shows(ShadowToast.getLatestToast().getView(), noUser));
        // No activity was started from Login, so the user stays on it.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AppLike.getAppLike().getUser());
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        // Called only to log in; the Main controller it returns is not used.
        follow(logIn("student1", "123456").get(), Main.class);
        fragmentContainer settings = Robolectric.buildActivity(fragmentContainer.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), fragmentContainer.class)
                        .putExtra("fragment_content", "setting_student")).setup().get();

        settings.findViewById(R.id.loginout_rl).performClick();
        // `getLatestDialog` returns the dialog most recently shown, which is expected to be the
        // logout confirmation; with none it is null and the next line throws.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();

        // Confirming finishes the settings screen, starts Login through the Application and clears
        // the stored user.
        assertTrue(settings.isFinishing());
        assertEquals(Login.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppLike.getAppLike().getUser());
    }

    private static Fragment navigation(Main main) {
        // Uses the platform `android.app` FragmentManager; the result is null until a fragment has
        // been added to `fl_navigation`.
        return main.getFragmentManager().findFragmentById(R.id.fl_navigation);
    }
}
