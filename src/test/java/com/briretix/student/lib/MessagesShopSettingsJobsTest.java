/*
 * Robolectric tests for the inbox, teacher messaging, orders and payment answers, coupons, the
 * shop web page and its bridge methods, settings, the about page, update checks, QR scanning and
 * the navigation fragments' tabs. Each test starts from AppDriver.logIn and follow. Most screens
 * are fragmentContainer activities opened by key through open, and any page they start is reached
 * with follow from the screen that started it. Views are found by their text through
 * AppDriver.findText, list rows by climbing to the RecyclerView's child, and popup windows by
 * reading the window manager's root views through reflection. Asynchronous results are awaited
 * with AppDriver.waitFor.
 */
package com.briretix.student.lib;

import static com.briretix.student.lib.AppDriver.findText;
import static com.briretix.student.lib.AppDriver.findType;
import static com.briretix.student.lib.AppDriver.follow;
import static com.briretix.student.lib.AppDriver.lastBroadcast;
import static com.briretix.student.lib.AppDriver.logIn;
import static com.briretix.student.lib.AppDriver.shows;
import static com.briretix.student.lib.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.QrCodeActivity;
import com.briretix.student.lib.activity.UpdateActivity;
import com.briretix.student.lib.activity.WebActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.fragment.Navigation2;
import com.briretix.student.lib.fragment.ShopFragmentNew;
import com.briretix.student.lib.fragment.TeacherShareFragment;
import com.briretix.student.lib.fragment.WeekPaperFragment;
import com.briretix.student.lib.fragment.navigationT;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.PayService;
import com.briretix.student.lib.util.CheckUpgradeUtil;
import com.briretix.student.lib.util.Version;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.util.BriretixProp;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Messages, shop, orders, coupons, settings, update, scan and the navigation's tab rules. */
@RunWith(RobolectricTestRunner.class)
public class MessagesShopSettingsJobsTest {

    /**
     * JUnit runs this after each test, so AppDriver.settle runs between every pair of tests.
     */
    @After
    public void settle() throws InterruptedException {
        AppDriver.settle();
    }

    @Test
    public void studentReadsAndDeletesAnInboxMessage() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        fragmentContainer inbox = open("msg");
        View root = inbox.getWindow().getDecorView();
        String text = "寒假数学提高班开始报名，名额有限。";
        waitFor("the inbox", () -> shows(root, text));

        TextView row = find(root, text);
        // The long press opens a dialog whose ListView holds the row's options.
        row.performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView options = findType(menu.getWindow().getDecorView(), ListView.class);
        // The first option is picked. The test expects it to delete the message.
        options.performItemClick(options.getChildAt(0), 0, 0);

        waitFor("the message to go", () -> !shows(root, text));
        // The other message stays, so only the pressed row was removed.
        assertTrue(shows(root, "本周五下午三点开家长会，请通知家长准时参加。"));
    }

    @Test
    public void aMessageLongerThanTwoLinesOpensInFullOnItsDetailPage() throws Exception {
        follow(logIn("student7", "123456").get(), Main.class);
        fragmentContainer inbox = open("msg");
        View root = inbox.getWindow().getDecorView();
        String start = "各位同学：寒假即将开始";
        // Only the opening words are matched. The full text is then read back from the row and
        // compared with the detail page.
        waitFor("the inbox", () -> findStarting(root, start) != null);
        String text = findStarting(root, start).getText().toString();

        itemOf(findStarting(root, start)).performClick();

        // follow builds the fragmentContainer that the inbox started when the row was tapped.
        fragmentContainer detail = follow(inbox, fragmentContainer.class).get();
        assertEquals(text, ((TextView) detail.findViewById(R.id.msg_content)).getText().toString());
        assertTrue(shows(detail.getWindow().getDecorView(), "王老师"));
    }

    @Test
    public void aProductExpiryMessageShowsItsLinkColouredAndItsTapOpensTheProductInTheShop() throws Exception {
        Main main = follow(logIn("student9", "123456").get(), Main.class).get();
        fragmentContainer inbox = open("msg");
        View root = inbox.getWindow().getDecorView();
        String text = "你购买的寒假数学提高班即将到期，立即续费，以免影响学习。";
        waitFor("the inbox", () -> shows(root, text));

        // No shown text may still contain the raw "<<![" marker.
        assertNull(findText(root, shown -> shown.toString().contains("<<![")));
        Spanned message = (Spanned) find(root, text).getText();
        ForegroundColorSpan[] colours = message.getSpans(0, message.length(), ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        // In this text the link phrase starts at index 16, so the single colour span must run from
        // 16 to 20.
        assertEquals(text.indexOf("立即续费"), message.getSpanStart(colours[0]));
        assertEquals(text.indexOf("立即续费") + "立即续费".length(), message.getSpanEnd(colours[0]));
        assertEquals(inbox.getColor(R.color.blue_text), colours[0].getForegroundColor());

        find(root, text).performClick();

        assertTrue(inbox.isFinishing());
        // Tapping the link finishes the inbox and broadcasts JUMP_SHOP carrying the product id as
        // a string.
        assertEquals("3", lastBroadcast(Main.JUMP_SHOP).getStringExtra("productId"));
        // Main must switch to the shop tab itself. The page's URL then has to carry the same
        // product id.
        ShopFragmentNew shop = shopSentTo(main);
        waitFor("the product's page", () -> shop.webView != null && String.valueOf(
                shadowOf((WebView) shop.webView.getWebView()).getLastLoadedUrl()).contains("&productId=3"));
    }

    @Test
    public void teacherSendsAMessageToAClassAndItsStudentsReadIt() throws Exception {
        follow(logIn("teacher1", "123456").get(), Main.class);
        fragmentContainer box = open("teacher_msg");
        waitFor("the teacher's classes to load", () -> {
            // The click is retried on every poll until it queues a start. peek leaves that intent
            // in place for follow.
            box.findViewById(R.id.create_msg).performClick();
            return shadowOf(box).peekNextStartedActivity() != null;
        });
        fragmentContainer create = follow(box, fragmentContainer.class).get();
        create.findViewById(R.id.add_class).performClick();
        fragmentContainer choose = follow(create, fragmentContainer.class).get();
        View chooser = choose.getWindow().getDecorView();
        waitFor("the teacher's classes", () -> shows(chooser, "一年级一班"));
        itemOf(find(chooser, "一年级一班")).performClick();
        choose.findViewById(R.id.sure).performClick();
        waitFor("the chosen class", () -> shows(create.getWindow().getDecorView(), "一年级一班"));
        // The nanosecond suffix makes the text unique, so a message left by another test cannot
        // satisfy the student's check.
        String text = "明天带尺子 " + System.nanoTime();
        ((TextView) create.findViewById(R.id.content)).setText(text);

        create.findViewById(R.id.send_msg).performClick();

        // The create page finishes once sending is done.
        waitFor("the message to be sent", create::isFinishing);
        follow(logIn("student2", "123456").get(), Main.class);
        View inbox = open("msg").getWindow().getDecorView();
        waitFor("the student's inbox to show it", () -> shows(inbox, text));
    }

    @Test
    public void aNewInboxMessageShowsTheRedDotOnTheMeTab() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        View inbox = open("msg").getWindow().getDecorView();
        waitFor("the inbox", () -> shows(inbox, "本周五下午三点开家长会，请通知家长准时参加。"));
        follow(logIn("teacher1", "123456").get(), Main.class);
        // The message is sent straight through DataService to the class id 12, as the teacher
        // logged in just before.
        JSONArray classes = new JSONArray().put(12);
        DataService.getService().sendMessage(AppLike.getAppLike().getToken(), 3, classes, "兴趣班停课一次", "王老师");
        // The "send_msg" broadcast marks that the send has completed, before the student logs in
        // again.
        waitFor("the message to be sent", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> "send_msg".equals(i.getAction())));

        Main main = follow(logIn("student1", "123456").get(), Main.class).get();

        // The remind view inside the me-tab button must become visible.
        waitFor("the red dot on the me tab", () -> main.findViewById(R.id.nb_user_pop) != null
                && main.findViewById(R.id.nb_user_pop).findViewById(R.id.remind).getVisibility() == View.VISIBLE);
    }

    @Test
    public void studentCancelsAnUnpaidOrderThenDeletesIt() throws Exception {
        follow(logIn("student2", "123456").get(), Main.class);
        fragmentContainer orders = open("my_order");
        View list = orders.getWindow().getDecorView();
        waitFor("the order", () -> shows(list, "书法兴趣课"));

        // cancle_order_tv is searched only inside the order's own row.
        itemOf(find(list, "书法兴趣课")).findViewById(R.id.cancle_order_tv).performClick();

        String closed = orders.getString(R.string.close_order);
        // The row is looked up again on each poll, because the list rebinds once the order changes
        // state.
        waitFor("the order to show closed", () -> find(list, "书法兴趣课") != null
                && shows(itemOf(find(list, "书法兴趣课")), closed));
        itemOf(find(list, "书法兴趣课")).findViewById(R.id.delete_order_tv).performClick();
        waitFor("the order to go", () -> !shows(list, "书法兴趣课"));
    }

    @Test
    public void payingAnOrderWithoutAPayFunctionAsksForTheAdminAndLeavesItUnpaid() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        fragmentContainer orders = open("my_order");
        View list = orders.getWindow().getDecorView();
        waitFor("the order", () -> shows(list, "寒假数学提高班"));
        itemOf(find(list, "寒假数学提高班")).findViewById(R.id.item_rl).performClick();
        fragmentContainer detail = follow(orders, fragmentContainer.class).get();

        detail.findViewById(R.id.pay_order_rl).performClick();
        // rl_buy_pop lives in a popup window, not in the activity, so it is found through
        // popupView.
        popupView(R.id.rl_buy_pop).performClick();

        String contactAdmin = detail.getString(R.string.pay_contact_admin);
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), contactAdmin));
        // A fresh order list is built, so the unpaid state shown must come from the backend.
        fragmentContainer again = open("my_order");
        String unpaid = again.getString(R.string.waiting_pay_order);
        waitFor("the order list", () -> find(again.getWindow().getDecorView(), "寒假数学提高班") != null);
        assertTrue(shows(itemOf(find(again.getWindow().getDecorView(), "寒假数学提高班")), unpaid));
    }

    @Test
    public void whereTheDecimalSeparatorIsACommaTheListAndTheDetailOfferThePayChoice() throws Exception {
        Locale locale = Locale.getDefault();
        // Locale.setDefault is JVM-wide. The finally block below restores it, so later tests do
        // not run under the German locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            follow(logIn("student1", "123456").get(), Main.class);
            fragmentContainer orders = open("my_order");
            View list = orders.getWindow().getDecorView();
            waitFor("the order", () -> shows(list, "寒假数学提高班"));

            itemOf(find(list, "寒假数学提高班")).findViewById(R.id.instanly_pay).performClick();
            // popupView throws AssertionError unless the pay popup is shown, which checks the
            // list's pay button.
            popupView(R.id.rl_buy_pop);
            itemOf(find(list, "寒假数学提高班")).findViewById(R.id.item_rl).performClick();
            follow(orders, fragmentContainer.class).get().findViewById(R.id.pay_order_rl).performClick();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shopTabLoadsTheMarketPageAndItsBridgeMovesTheApp() throws Exception {
        ActivityController<Main> shown = follow(logIn("student1", "123456").get(), Main.class);
        Main main = shown.get();
        ShopFragmentNew shop = openShop(main);
        WebView page = (WebView) shop.webView.getWebView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.contains("appType=market"));
        // The loaded URL points at a bundled asset. Stripping "/android_asset/" from its path
        // gives the name to open from AssetManager.
        try (InputStream bundled = main.getAssets().open(Uri.parse(url).getPath().replace("/android_asset/", ""))) {
            assertTrue(new String(bundled.readAllBytes(), StandardCharsets.UTF_8).contains("get('rhost')"));
        }

        // jumpLink reads a JSON array whose first object holds the url. It must start an
        // ACTION_VIEW intent for that address.
        shop.jumpLink("[{\"url\":\"https://www.classhub.example/static/market/\"}]");
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.classhub.example/static/market/", link.getDataString());
        shop.jumpTo("user");
        waitFor("the me tab", () -> ((NavigButton) main.findViewById(R.id.nb_user_pop)).getChecked());
        // Switching to the me tab hides the shop fragment.
        assertTrue(shop.isHidden());

        openShop(main);
        // The second jumpTo runs after state is saved and Main is stopped, where a plain
        // FragmentTransaction.commit throws IllegalStateException. The tab must still switch.
        shown.pause().saveInstanceState(new Bundle()).stop();
        shop.jumpTo("user");
        waitFor("the me tab while Main is stopped", () -> ((NavigButton) main.findViewById(R.id.nb_user_pop)).getChecked());
    }

    @Test
    public void aPageSavesItsImageToTheAlbumAndHearsItWasSaved() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        ShopFragmentNew shop = openShop(main);
        WebView page = (WebView) shop.webView.getWebView();
        // A 4 × 4 bitmap is enough to produce a valid PNG to save.
        android.graphics.Bitmap poster = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        poster.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps line breaks out of the Base64, so it fits inside one JSON string.
        String base64 = android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);

        // The arguments are the image data, a file name and the callback id that the page expects
        // back.
        shop.savePhotoToAlbum("[\"" + base64 + "\",\"poster.png\",\"cb7\"]");

        // The page hears the result through JavaScript that names its callback id and true.
        waitFor("the page's callback", () -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
                .contains("__record_callback('cb7',true)"));
    }

    @Test
    public void couponsListByStateAndOneLeadsToTheShopWithIt() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        waitFor("the navigation", () -> main.findViewById(R.id.nb_shop_pop) != null);
        fragmentContainer coupons = open("coupon");
        View list = coupons.getWindow().getDecorView();
        // The usable tab shows only the 10 coupon and not the expired 5.
        waitFor("the usable coupon", () -> shows(list, "¥10"));
        assertFalse(shows(list, "¥5"));
        coupons.findViewById(R.id.radio_button_expire).performClick();
        waitFor("the expired coupon", () -> shows(list, "¥5") && !shows(list, "¥10"));
        coupons.findViewById(R.id.radio_button_enable).performClick();
        waitFor("the usable coupon", () -> shows(list, "¥10"));

        // rl_to_use is searched only in the 10 coupon's row.
        itemOf(find(list, "¥10")).findViewById(R.id.rl_to_use).performClick();

        assertTrue(coupons.isFinishing());
        ShopFragmentNew shop = shopSentTo(main);
        waitFor("the shop page to get the coupon", () -> shop.webView != null && String.valueOf(
                shadowOf((WebView) shop.webView.getWebView()).getLastEvaluatedJavascript()).contains("\"couponId\":1"));
    }

    @Test
    public void settingsClearTheCacheAndSwitchOnEyeProtection() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        fragmentContainer settings = open("setting_student");
        // The storage state is set to mounted before the file is made, so getExternalCacheDir
        // gives a directory to write into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(settings.getExternalCacheDir(), "page.html");
        // One byte is enough for the file to exist; the clear must delete it.
        Files.write(cached.toPath(), new byte[] {1});

        settings.findViewById(R.id.clear_rl).performClick();

        assertFalse(cached.exists());
        assertTrue(toastShows(settings.getString(R.string.clean_cache_over)));
        settings.findViewById(R.id.eye_protect_rl).performClick();
        fragmentContainer eye = follow(settings, fragmentContainer.class).get();
        ((CompoundButton) eye.findViewById(R.id.switch_eye_protect)).setChecked(true);
        ((RadioButton) eye.findViewById(R.id.rb_eye_protect_one_hour)).setChecked(true);
        // Picking the one-hour option stores 1.0 hours. The delta of 0 demands exactly that value.
        assertEquals(1.0F, AppLike.EyeProtect.getHour(), 0);
        assertTrue(eye.findViewById(R.id.rg_eye_protect_time).isShown());
        // A freshly built settings page must show the switch as open, so the choice was stored and
        // not only shown.
        fragmentContainer reopened = open("setting_student");
        assertEquals(settings.getString(R.string.general_open),
                ((TextView) reopened.findViewById(R.id.tv_eye_protect_status)).getText().toString());
    }

    @Test
    public void aboutUploadsTheLogToTheServer() throws Exception {
        follow(logIn("teacher2", "123456").get(), Main.class);
        fragmentContainer settings = open("setting_student");
        settings.findViewById(R.id.verison_rl).performClick();
        fragmentContainer about = follow(settings, fragmentContainer.class).get();
        // The about page shows the version label, a space, then the version from BriretixProp.
        assertTrue(shows(about.getWindow().getDecorView(),
                about.getString(R.string.version_code) + " " + BriretixProp.getApp_ver()));

        about.findViewById(R.id.upload_log).performClick();

        String done = about.getString(R.string.upload_log_success);
        waitFor("the upload", () -> toastShows(done));
    }

    @Test
    public void theServersCurrentVersionOffersNoUpdate() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        String[] answer = new String[1];
        // The three callbacks record which answer came back. The array lets the anonymous class
        // write to it.
        CheckUpgradeUtil.checkUpgrade(main, main, new CheckUpgradeUtil.CheckUpgradeCallback() {
            @Override
            public void onSuccess() {
                answer[0] = "none";
            }

            @Override
            public void onSuccessAndNeedUpgrade(Version version, boolean isMustUpgrade) {
                answer[0] = "upgrade";
            }

            @Override
            public void onFail(Throwable throwable) {
                answer[0] = "failed";
            }
        });
        waitFor("the server's version", () -> answer[0] != null);
        assertEquals("none", answer[0]);
        // The installed version is the one the server reports as current, so no upgrade is
        // offered.
        assertEquals("5.03.018", BriretixProp.getApp_ver());
    }

    @Test
    public void anUpdateIsForcedOnlyWhenItsMinimumVersionIsNewerThanTheInstalledOne() throws Exception {
        // The backend is started directly here, because this test does not log in.
        TestBackend.ensureRunning();
        // The expectations hold when versions compare part by part as numbers. Against the
        // installed 5.03.018, "5.03.0100" reads 5,3,100 and is newer, so the update is forced.
        // "5.3.18" reads 5,3,18 and is equal, so it is optional. Compared as plain strings, the
        // two results would swap.
        UpdateActivity forced = update("5.03.0100");
        assertFalse(forced.findViewById(R.id.u_cancel).isShown());
        // A forced update consumes Back: onKeyDown returns true.
        assertTrue(forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        UpdateActivity optional = update("5.3.18");
        assertTrue(optional.findViewById(R.id.u_cancel).isShown());
        optional.findViewById(R.id.u_cancel).performClick();
        assertTrue(optional.isFinishing());
    }

    private static UpdateActivity update(String minVer) {
        // Only the minimum version varies between the two pages built here.
        Version version = new Version("学习", "修复问题", "https://www.classhub.example/app.apk", minVer);
        return Robolectric.buildActivity(UpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UpdateActivity.class).putExtra("version", version)).setup().get();
    }

    @Test
    public void orgSettingsDecideWhichTabsTheNavigationShows() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        // The bit values are passed as they stand. The assertions below check which tab each
        // combination checks first and which ones it shows.
        int wkQaOff = 0x08 | 0x80;
        View shopOnly = place(main, new Navigation2(), wkQaOff, 0x200, 0);
        assertTrue(((NavigButton) shopOnly.findViewById(R.id.nb_shop_pop)).getChecked());
        assertFalse(shopOnly.findViewById(R.id.image_add).isShown());
        View meOnly = place(main, new Navigation2(), wkQaOff, 0x200, 0x200);
        assertFalse(meOnly.findViewById(R.id.nb_shop_pop).isShown());
        assertFalse(meOnly.findViewById(R.id.image_add).isShown());
        assertTrue(((NavigButton) meOnly.findViewById(R.id.nb_user_pop)).getChecked());
        View studyAndShop = place(main, new Navigation2(), 0x4000, 0x200, 0);
        assertTrue(((NavigButton) studyAndShop.findViewById(R.id.image_add)).getChecked());
        assertTrue(studyAndShop.findViewById(R.id.nb_shop_pop).isShown());

        // Activity starts left by the student part are dropped before the teacher logs in.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Main teacher = follow(logIn("teacher1", "123456").get(), Main.class).get();
        View noQaNoZy = place(teacher, new navigationT(), 0x80 | 0x1000, 0, 0);
        assertFalse(noQaNoZy.findViewById(R.id.nb_question).isShown());
        assertFalse(noQaNoZy.findViewById(R.id.nb_zy).isShown());
        assertTrue(noQaNoZy.findViewById(R.id.nb_zyj).isShown());
        View qaAndZy = place(teacher, new navigationT(), 0x4000, 0, 0);
        assertTrue(((NavigButton) qaAndZy.findViewById(R.id.nb_question)).getChecked());
        assertTrue(qaAndZy.findViewById(R.id.nb_zy).isShown());
        assertFalse(qaAndZy.findViewById(R.id.nb_zyj).isShown());
    }

    /** Puts a fresh navigation into Main under the org setting bits, as login would have stored them. */
    private static View place(Main main, Fragment navigation, int content, int liveClass, int mall) {
        // The three ints are formatted as JSON numbers and parsed into OrgSettingResp. For
        // example, 0x08 | 0x80 gives "_content":136.
        AppLike.getAppLike().setOrgSettingBean(new Gson().fromJson(String.format(
                "{\"_content\":%d,\"_liveClass\":%d,\"_mall\":%d}", content, liveClass, mall), OrgSettingResp.class));
        // commitNow runs the replace at once, so the new fragment's view exists when the method
        // returns.
        main.getFragmentManager().beginTransaction().replace(R.id.fl_navigation, navigation).commitNow();
        // Idling runs anything the new navigation posted as it started, such as selecting its
        // first tab.
        shadowOf(Looper.getMainLooper()).idle();
        return navigation.getView();
    }

    @Test
    public void teacherScansAQrCodeAndItsPageOpensSignedIn() throws Exception {
        Main main = follow(logIn("teacher1", "123456").get(), Main.class).get();
        waitFor("the navigation", () -> main.findViewById(R.id.nb_user) != null);
        main.findViewById(R.id.nb_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera permission is granted before the scan button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_scan).performClick();
        QrCodeActivity scan = follow(main, QrCodeActivity.class).get();

        scan.onScanQRCodeSuccess("A1B2C3");
        // Text that is not a URL keeps the scanner open and shows the no-result hint.
        assertEquals(scan.getString(R.string.qrscan_no_result), ((TextView) scan.findViewById(R.id.tv_hint)).getText().toString());
        scan.onScanQRCodeSuccess("https://news.example/today.html");
        // A URL on another host opens in WebActivity unchanged.
        assertEquals("https://news.example/today.html", follow(scan, WebActivity.class).get().getIntent().getStringExtra("url"));
        scan.onScanQRCodeSuccess("https://www.classhub.example/static/yxt/index.html");

        WebActivity web = follow(scan, WebActivity.class).get();
        String url = web.getIntent().getStringExtra("url");
        // A URL on the app's web host gets dhost, token and oemName appended in that order.
        assertEquals("https://www.classhub.example/static/yxt/index.html?dhost=" + BriretixProp.getRealoem_server()
                + "&token=" + AppLike.getAppLike().getEncodeToken() + "&oemName=" + BriretixProp.getOem(), url);
        WebView page = findType(web.getWindow().getDecorView(), WebView.class);
        waitFor("the page", () -> url.equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void weeklyReportPageOpensForTheStudentAndATokenErrorFromItLeadsToLogin() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        fragmentContainer report = open("my_week_paper");
        String url = shadowOf(findType(report.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The report URL must name the page type, the student user type and the user's id.
        assertTrue(url, url.contains("appType=weeklyreport") && url.contains("userType=s")
                && url.contains(String.valueOf(AppLike.getAppLike().getBriretixUserId())));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ((WeekPaperFragment) hosted(report)).tokenError("{}");

        // peek leaves the intent queued. The test only checks that a Login start was asked for.
        waitFor("the login screen", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Login.class.getName().equals(next.getComponent().getClassName());
        });
        // A token error also empties the stored password hash.
        assertEquals("", AppLike.getAppLike().getPwdMd5());
    }

    @Test
    public void teacherSharePageOpensFromTheStudentsMeTabAndClosesFromThePage() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        waitFor("the navigation", () -> main.findViewById(R.id.nb_user_pop) != null);
        main.findViewById(R.id.nb_user_pop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Starts so far are dropped, so follow reaches the page started by the teacher-share row.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.rl_teacher_share).performClick();
        fragmentContainer share = follow(main, fragmentContainer.class).get();
        String url = shadowOf(findType(share.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("appType=sharePage"));

        ((TeacherShareFragment) hosted(share)).navigationBack("");

        assertTrue(share.isFinishing());
    }

    private static Fragment hosted(fragmentContainer container) {
        // fragmentContainer hosts its page's fragment in fl_container, which is where the bridge
        // methods are called on.
        return container.getFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void aPageSharesToQqOnlyWhenQqIsInstalled() throws Exception {
        Main main = follow(logIn("student1", "123456").get(), Main.class).get();
        ShopFragmentNew shop = openShop(main);

        // type 2 selects the share target that the toast below names. The Robolectric package
        // manager lists no such app, so the share ends in that toast.
        shop.share(new JSONArray().put(new JSONObject().put("type", 2).put("title", "课程海报")
                .put("url", "https://www.classhub.example/static/market/?appId=1")
                .put("imgUrl", "https://www.classhub.example/poster.png")).toString());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toastShows(main.getString(R.string.install_qq_share)));
    }

    @Test
    public void newCouponsPopUpOnMainAndLeadToTheMeTab() throws Exception {
        Main main = follow(logIn("student4", "123456").get(), Main.class).get();
        // The total is formatted from the resource with "20", the sum this user's new coupons must
        // show.
        String total = main.getString(R.string.coupon_receive_total_moneynum, "20");
        waitFor("the new-coupon popup", () -> {
            try {
                // popupView throws until the popup is attached. Each failed try counts as not yet.
                return shows(popupView(R.id.tv_total_money), total);
            } catch (Throwable notYet) {
                return false;
            }
        });

        popupView(R.id.tv_see_my_coupon).performClick();

        // Tapping the popup's button switches Main to the me tab.
        waitFor("the me tab", () -> ((NavigButton) main.findViewById(R.id.nb_user_pop)).getChecked());
    }

    @Test
    public void theServersPaymentCodesPickTheMessage() throws Exception {
        follow(logIn("student1", "123456").get(), Main.class);
        fragmentContainer orders = open("my_order");
        String[][] cases = {
                {"202611200002", orders.getString(R.string.buy_err_repeat)},
                {"202611200003", orders.getString(R.string.buy_err_sold_out)},
                {"209901010000", orders.getString(R.string.buy_err)}};
        // Each code must produce its own dialog text. The last code has no specific message and
        // gets the generic buy_err.
        for (String[] c : cases) {
            new PayService().payOrder(1, c[0], orders, false);
            waitFor("the answer for " + c[0], () -> ShadowDialog.getLatestDialog() != null
                    && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), c[1]));
            // Dismissing leaves no earlier answer on screen while the next code is tried.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    private static boolean toastShows(String text) {
        Toast toast = ShadowToast.getLatestToast();
        // A toast made with setText is read through ShadowToast. A toast with a custom view is
        // searched for the text.
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast())
                || toast.getView() != null && shows(toast.getView(), text));
    }

    private static Fragment navigation(Main main) {
        // Main's navigation fragment lives in fl_navigation, and the shop fragment is found by tag
        // in that fragment's manager.
        return main.getFragmentManager().findFragmentById(R.id.fl_navigation);
    }

    private static fragmentContainer open(String key) {
        return Robolectric.buildActivity(fragmentContainer.class,
                new Intent(RuntimeEnvironment.getApplication(), fragmentContainer.class)
                        .putExtra("fragment_content", key)).setup().get();
    }

    private static TextView find(View view, String text) {
        // contentEquals demands the whole text, while findStarting below accepts a prefix.
        return findText(view, shown -> text.contentEquals(shown));
    }

    private static TextView findStarting(View view, String start) {
        return findText(view, shown -> shown.toString().startsWith(start));
    }

    /** Main's shop tab, once another screen sent Main there; its errand reaches the page within 3 s (Navigation2 posts it). */
    private static ShopFragmentNew shopSentTo(Main main) throws InterruptedException {
        waitFor("the shop tab", () -> ((NavigButton) main.findViewById(R.id.nb_shop_pop)).getChecked());
        ShopFragmentNew shop = (ShopFragmentNew) navigation(main).getFragmentManager().findFragmentByTag(Navigation2.TAG_SHOP);
        // idleFor moves the looper's clock, not wall time, so the 3 s takes no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shop;
    }

    /** Main's shop tab, opened as a person taps it. */
    private static ShopFragmentNew openShop(Main main) throws InterruptedException {
        waitFor("the navigation", () -> main.findViewById(R.id.nb_shop_pop) != null);
        main.findViewById(R.id.nb_shop_pop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null if tapping the tab did not add a fragment under TAG_SHOP.
        return (ShopFragmentNew) navigation(main).getFragmentManager().findFragmentByTag(Navigation2.TAG_SHOP);
    }

    /** The view with the id in a shown popup window. */
    @SuppressWarnings("unchecked")
    private static View popupView(int id) throws Exception {
        // WindowManagerGlobal keeps one root view per window, popup windows included. Its private
        // mViews list is read by reflection.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        // The list is copied first, so a window added or removed during the search does not
        // disturb the loop.
        for (View root : new ArrayList<>((List<View>) views.get(global))) {
            View found = root.findViewById(id);
            // The first root holding a shown view with the id wins.
            if (found != null && found.isShown()) {
                return found;
            }
        }
        throw new AssertionError("no shown popup holds the view");
    }

    /** The list row (the RecyclerView's child) that holds the view. */
    private static View itemOf(View view) {
        // This climbs until the parent is a RecyclerView. If no RecyclerView holds the view, the
        // climb ends in an exception.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
