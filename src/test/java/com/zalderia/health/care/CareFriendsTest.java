package com.zalderia.health.care;

import static com.zalderia.health.care.CareServer.register;
import static com.zalderia.health.care.CareServer.row;
import static com.zalderia.health.care.CareServer.rows;
import static com.zalderia.health.care.CareServer.signIn;
import static com.zalderia.health.care.CareServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.TestRig;
import com.zalderia.health.aidiagnosis.AIResultImageActivity;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class CareFriendsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A TestRig instance rather than a base class; it remembers the screens it opens so tearDown
     * can close them.
     */
    private final TestRig screens = new TestRig();
    /**
     * The profiles returned by register, holding each account's token and devId.
     */
    private JsonObject ann, bob;

    @Before
    public void setUp() throws Exception {
        // The server's data lives in the temporary folder, so each test starts with no accounts,
        // applies or friends.
        CareServer.start(tmp.getRoot());
        ann = register("ann@example.com", "secret1");
        bob = register("bob@example.com", "secret1");
    }

    @After
    public void tearDown() {
        screens.closeScreens();
        CareServer.stop();
    }

    /**
     * Opens MainActivity and selects tab 2, then picks the CareFragment out of the fragment
     * manager; the test fails if tab 2 did not add it.
     */
    private CareFragment careTab() {
        MainActivity main = screens.open(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CareFragment) return (CareFragment) f;
        }
        throw new AssertionError("no care tab");
    }

    /**
     * The add button is taken as the third child of the care tab's navigation bar.
     */
    private static View addButton(CareFragment care) {
        return ((ViewGroup) care.getView().findViewById(R.id.navigationbar)).getChildAt(2);
    }

    @Test
    public void twoAccountsBefriendThenRenameAndDelete() throws Exception {
        // Ann asks for Bob from the Care tab's add button
        signIn(ann);
        // Kept final so the lambdas below can use it.
        final CareFragment care = careTab();
        addButton(care).performClick();
        // The care fragment's activity is the main screen, which started the search screen.
        SearchFriendActivity search = screens.next(care.getActivity(), SearchFriendActivity.class);
        ((EditText) search.findViewById(R.id.edt_account)).setText("bob@example.com");
        search.findViewById(R.id.btn_apply).performClick();
        ListView found = search.findViewById(R.id.search_friend_listView);
        // The search reply comes back on a worker thread, so the row appears only after some
        // looper turns.
        await(() -> rows(found) == 1);
        assertEquals("bob@example.com", row(found, 0, R.id.tv_apply_name));

        // Bob accepts in his requests screen, which stores the count for the badge
        signIn(bob);
        FriendApplyListActivity requests = Robolectric.buildActivity(FriendApplyListActivity.class).setup().get();
        ListView applies = requests.findViewById(R.id.friend_apply_listView);
        await(() -> rows(applies) == 1);
        // The requests screen stores its count of pending applies under new_friends, one here.
        assertEquals(1, SPUtils.get(requests, "new_friends", 0));
        // A fresh row view from getView(0, ...) carries the agree button for the first apply; its
        // click sends the acceptance.
        applies.getAdapter().getView(0, null, applies).findViewById(R.id.btn_agree).performClick();
        await(() -> rows(applies) == 0);
        // The server keeps friends per user id: bob's entry ("2") now contains ann ("1").
        assertTrue(VendorServer.snapshot().getAsJsonObject("friends").getAsJsonObject("2").has("1"));

        // back on Ann's Care tab (still empty), pulling to refresh lists Bob; his row opens his care screen
        signIn(ann);
        ListView list = care.getView().findViewById(R.id.care_listView);
        // The care tab loaded before bob accepted and does not reload by itself, so it is still
        // empty until the refresh.
        assertEquals(0, rows(list));
        ((SmartRefreshLayout) care.getView().findViewById(R.id.refresh_layout)).autoRefresh();
        await(() -> rows(list) == 1);
        assertEquals("bob@example.com", row(list, 0, R.id.tv_nickname));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(care.getActivity()).getNextStartedActivity();
        assertEquals(FriendCareMainActivity.class.getName(), open.getComponent().getClassName());
        // The row passes the friend's devId on, so the care screen opened is bob's.
        assertEquals(bob.get("devId").getAsString(), open.getStringExtra("devId"));

        // rename: the remark button, the remark screen, and the list reloaded with the result
        ((ViewGroup) list.getChildAt(0)).findViewById(R.id.btn_remark).performClick();
        ModifyRemarkActivity remark = screens.next(care.getActivity(), ModifyRemarkActivity.class);
        ((EditText) remark.findViewById(R.id.edt_remark)).setText("Uncle Bob");
        remark.findViewById(R.id.iv_action).performClick();
        await(remark::isFinishing);
        // The remark screen's result is handed to the fragment by hand with request code 1, since
        // nothing here carries it back on its own.
        care.onActivityResult(1, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        await(() -> rows(list) == 1 && "Uncle Bob".equals(row(list, 0, R.id.tv_nickname)));

        // delete: the row's swipe menu button, then the dialog's delete button
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // The dialog just shown is the delete confirmation raised by the menu button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The delete button is found by the app's own delete string, so the match holds in any
        // locale.
        CareServer.find(confirm.getWindow().getDecorView(), care.getString(R.string.delete)).performClick();
        await(() -> rows(list) == 0);
        // After deletion ann's friend map (user 1) is empty.
        assertEquals(0, VendorServer.snapshot().getAsJsonObject("friends").getAsJsonObject("1").size());
    }

    @Test
    public void avatarOpensTheImageOnlyForAnHttpUrl() throws Exception {
        // Makes ann and bob friends straight through the server, without screens; friendid 1 is
        // ann's id.
        CareServer.post("/smartam/friend/apply", "token", ann.get("token").getAsString(), "friendName", "bob@example.com");
        CareServer.post("/smartam/friend/ok", "token", bob.get("token").getAsString(), "friendid", "1");
        signIn(ann);
        CareFragment care = careTab();
        ListView list = care.getView().findViewById(R.id.care_listView);
        await(() -> rows(list) == 1);
        // Bob has no picture yet: his avatar opens nothing
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_avatar).performClick();
        // With no picture URL, tapping the avatar starts no screen.
        assertEquals(null, shadowOf(care.getActivity()).getNextStartedActivity());

        // Gives bob an avatar from bytes that begin like a PNG header, so his profile gets a
        // picture URL.
        CareServer.avatar(bob.get("token").getAsString(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ((SmartRefreshLayout) care.getView().findViewById(R.id.refresh_layout)).autoRefresh();
        await(() -> rows(list) == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_avatar).performClick();
        AIResultImageActivity image = screens.next(care.getActivity(), AIResultImageActivity.class);
        // The image screen gets the avatar's URL under imageUrl.
        assertTrue(image.getIntent().getStringExtra("imageUrl").endsWith("/app/avatar/10000002.png"));
        image.findViewById(R.id.iv_image).performClick();
        // Tapping the image closes the image screen.
        assertTrue(image.isFinishing());
    }

    @Test
    public void loggedOutShowsTheLoginPromptAndTheBadgeCapsAt99() {
        // 150 pending applies exceed the badge's cap, so it must read 99+.
        SPUtils.put(RuntimeEnvironment.getApplication(), "new_friends", 150);
        // Logged out, the tab shows the login prompt in place of the list and hides the add
        // button.
        Tools.saveLogin(false, RuntimeEnvironment.getApplication());
        CareFragment care = careTab();
        assertEquals(View.VISIBLE, care.getView().findViewById(R.id.lay_login).getVisibility());
        assertEquals(View.GONE, care.getView().findViewById(R.id.care_listView).getVisibility());
        assertEquals("99+", CareServer.text(care.getView(), R.id.care_tv_num));
        assertEquals(View.GONE, addButton(care).getVisibility());
    }

    @Test
    public void unknownAccountAndEmptyRemarkAreRefused() throws Exception {
        signIn(ann);
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edt_account)).setText("nobody@example.com");
        search.findViewById(R.id.btn_apply).performClick();
        // The refusal arrives as a toast with the server's message once the reply is handled.
        await(() -> "account does not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(search.findViewById(R.id.search_friend_listView)));
        // No apply was stored for the unknown account.
        assertEquals(0, VendorServer.snapshot().getAsJsonObject("applies").size());

        // a blank remark is not sent: the screen stays and the server keeps no remark
        CareServer.post("/smartam/friend/apply", "token", ann.get("token").getAsString(), "friendName", "bob@example.com");
        CareServer.post("/smartam/friend/ok", "token", bob.get("token").getAsString(), "friendid", "1");
        // userId 2 is bob, whose remark ann edits once they are friends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyRemarkActivity.class)
                .putExtra("userId", 2).putExtra("phone", "bob@example.com");
        ModifyRemarkActivity remark = Robolectric.buildActivity(ModifyRemarkActivity.class, intent).setup().get();
        ((EditText) remark.findViewById(R.id.edt_remark)).setText("   ");
        remark.findViewById(R.id.iv_action).performClick();
        assertEquals(remark.getString(R.string.please_input_remark), ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());
        // Bob's remark in ann's friend map is still the empty string the friendship started with.
        assertEquals("", VendorServer.snapshot().getAsJsonObject("friends").getAsJsonObject("1").get("2").getAsString());
    }
}
