/*
 * Robolectric tests drive the profile screen, UserActivity, and the screens it opens, checking
 * three things: the frame written to the band, the account held by the server, and the values kept
 * in preferences. Tests that touch the server start it in the temporary folder and log in before
 * any screen opens. Band-bound edits are checked in order: the last written frame is compared with
 * the bytes ProtocolWriter builds, then the frame is answered, and only then are the kept values
 * asserted. The camera test follows the chain from capture to crop to upload and compares the
 * stored bytes.
 */
package com.zalderia.health.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalderia.health.R;
import com.zalderia.health.setting.ClipImageActivity;
import com.zalderia.health.setting.MyQRCodeActivity;
import com.zalderia.health.setting.SettingFragment;
import com.zalderia.health.setting.UserActivity;
import com.zalderia.health.setting.UserSkinSelectActivity;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** The profile screen (UserActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Root folder for the server's files; the avatar test reads the uploaded image back from its
     * "static" subfolder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A new rig for each test, closed by tearDown after every test.
     */
    private final ProfileRig rig = new ProfileRig();

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Clicking the shown nickname opens the editor and the new text is typed into it; the
     * ACTION_DOWN at (1, 5000) lies far below the field, so the activity's touch dispatch treats
     * it as a touch outside the focused view.
     */
    private void rename(UserActivity user, String name) {
        user.findViewById(R.id.tv_user_nickname).performClick();
        ((TextView) user.findViewById(R.id.ed_user_nickname)).setText(name);
        // Robolectric's activity reports the focus it was told of, not the window's
        shadowOf(user).setCurrentFocus(user.getWindow().getCurrentFocus());
        // a touch outside the field ends the edit
        user.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 5000, 0));
    }

    @Test
    public void profileIsWrittenToTheBandThenReachesTheServerAndIsKeptWhenTheBandAccepts() throws Exception {
        // The server has to run before login, because login registers the account on it.
        ProfileRig.startServer(folder.getRoot());
        rig.login();
        rig.connect();
        SettingFragment settings = rig.settings();
        settings.getView().findViewById(R.id.img_userInfo).performClick();
        UserActivity user = rig.next(settings.getActivity(), UserActivity.class);
        ListView rows = user.findViewById(R.id.listview);
        String ok = user.getString(R.string.ok);
        // Rows 0 to 3 are age, sex, height and weight; each picker is confirmed by clicking the
        // "ok" text.
        BandRig.clickRow(rows, 0);
        BandRig.pick(24, ok);   // 30 years
        BandRig.clickRow(rows, 1);
        // Sex is chosen from a popup window, not a picker; tv_female shows up as sex 1 both in the
        // frame and on the server.
        shadowOf(rig.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_female).performClick();
        BandRig.clickRow(rows, 2);
        BandRig.pick(80, ok);   // 180 cm
        BandRig.clickRow(rows, 3);
        BandRig.pick(45, ok);   // 75 kg
        rename(user, "Rowan");
        // One save both writes the frame and uploads the profile, and the upload does not wait for
        // the band, so the server is checked before the frame is answered.
        BandRig.clickText(user.bar, user.getString(R.string.save));

        byte[] frame = BandRig.last(rig.frames());
        // The writer takes height, weight, sex and age in that order: 180, 75, 1, 30.
        assertArrayEquals(ProtocolWriter.writeForUserInfoSetting(180, 75, (byte) 1, (byte) 30), frame);
        // The upload is asynchronous, so the test polls the account until the nickname arrives and
        // only then reads the other fields.
        ProfileRig.await(() -> "Rowan".equals(ProfileRig.account(ProfileRig.USER).get("nickname").getAsString()));
        JsonObject account = ProfileRig.account(ProfileRig.USER);
        assertEquals(30, account.get("age").getAsInt());
        assertEquals(1, account.get("sex").getAsInt());
        assertEquals(180, account.get("height").getAsInt());
        assertEquals(75, account.get("weight").getAsInt());

        // Age, height, weight and nickname are kept only after the frame is answered with 0, and
        // UserActivity then finishes itself.
        rig.answer(frame, 0);
        assertEquals(30, Tools.readAge(rig.app));
        assertEquals(180, Tools.readCm(rig.app));
        assertEquals(75, Tools.readKg(rig.app));
        assertEquals("Rowan", SPUtils.get(rig.app, "nickname", ""));
        assertTrue(user.isFinishing());
    }

    /**
     * A nickname of only spaces is kept as an empty string, and the Settings header then shows the
     * account name instead.
     */
    @Test
    public void emptyNicknameShowsTheAccountNameInTheSettingsHeader() throws Exception {
        ProfileRig.startServer(folder.getRoot());
        rig.login();
        // A previous nickname is stored so the test can see it replaced by "".
        SPUtils.put(rig.app, "nickname", "Rowan");
        rig.connect();
        SettingFragment settings = rig.settings();
        // The profile screen is opened directly, so the Settings fragment stays in the background
        // until it is resumed below.
        UserActivity user = rig.open(UserActivity.class, new Intent());
        rename(user, "  ");
        BandRig.clickText(user.bar, user.getString(R.string.save));
        rig.answer(BandRig.last(rig.frames()), 0);
        // The default "x" tells a stored empty string apart from a missing key.
        assertEquals("", SPUtils.get(rig.app, "nickname", "x"));

        // The header is read only after resuming, the point where the fragment shows the kept
        // nickname or falls back to the account name.
        rig.resume(settings.getActivity());
        assertEquals(ProfileRig.USER, ((TextView) settings.getView().getRootView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void bloodPressureLevelIsKeptWhenTheBandAccepts() {
        // No server or login is needed: the blood pressure level only goes to the band and into
        // preferences.
        rig.connect();
        UserActivity user = rig.open(UserActivity.class, new Intent());
        ListView rows = user.findViewById(R.id.listview);
        // Row 4 is the blood pressure level. Picker index 3 is written as level 3, kept under "bp"
        // (default 1) once answered, and the row then shows Moderately_High.
        BandRig.clickRow(rows, 4);
        BandRig.pick(3, user.getString(R.string.ok));
        byte[] frame = BandRig.last(rig.frames());
        assertArrayEquals(ProtocolWriter.writeForBloodPressure((byte) 3), frame);
        rig.answer(frame, 0);
        assertEquals(3, Tools.readInt("bp", rig.app, 1));
        assertEquals(user.getString(R.string.Moderately_High),
                ((TextView) BandRig.row(rows, 4).findViewById(R.id.comtxt)).getText().toString());
    }

    @Test
    public void skinColourIsKeptWhenTheBandAccepts() {
        rig.connect();
        UserActivity user = rig.open(UserActivity.class, new Intent());
        // Row 5 opens the skin screen. Its row 4 becomes colour 4, which is kept under "skincolor"
        // (default 2), and the skin screen returns RESULT_OK after the answer.
        BandRig.clickRow(user.findViewById(R.id.listview), 5);
        UserSkinSelectActivity skin = rig.next(user, UserSkinSelectActivity.class);
        BandRig.clickRow(skin.findViewById(R.id.listview), 4);
        BandRig.clickText(skin.bar, skin.getString(R.string.save));
        byte[] frame = BandRig.last(rig.frames());
        assertArrayEquals(ProtocolWriter.setSkinColor((byte) 4), frame);
        rig.answer(frame, 0);
        assertEquals(4, Tools.readInt("skincolor", rig.app, 2));
        assertEquals(Activity.RESULT_OK, shadowOf(skin).getResultCode());
    }

    @Test
    public void cameraPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        ProfileRig.startServer(folder.getRoot());
        rig.login();
        // CAMERA is granted first so the popup's camera button goes on to start the capture
        // intent.
        shadowOf(rig.app).grantPermissions(Manifest.permission.CAMERA);
        UserActivity user = rig.open(UserActivity.class, new Intent());
        user.findViewById(R.id.head_image1).performClick();
        shadowOf(rig.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture output is a URI from the app's FileProvider. The test writes a 300×200 PNG
        // at DCIM/image/ on external storage, named by the URI's last segment, in place of what a
        // camera would write.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zalderia.healthd.fileProvider", output.getAuthority());
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "DCIM/image/" + output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK for the capture request makes UserActivity start the crop screen for a result.
        shadowOf(user).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The crop request is only peeked, not consumed, so rig.next can still open
        // ClipImageActivity from it; the intent is kept for delivering the crop result back.
        Intent clipRequest = shadowOf(user).peekNextStartedActivityForResult().intent;
        ClipImageActivity clip = rig.next(user, ClipImageActivity.class);
        BandRig.clickText(clip.bar, clip.getString(R.string.ok));
        Intent cropped = shadowOf(clip).getResultIntent();
        File file = new File(cropped.getData().getPath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        // The crop must be square and no larger than the photo's shorter side, 200 px.
        assertEquals(size.outWidth, size.outHeight);
        assertTrue(size.outWidth > 0 && size.outWidth <= 200);

        // Returning the cropped file starts the upload. "imagePath" is set to the file path once
        // it ends, and the path of the server's headimg URL maps to a file under "static" that
        // must match the crop byte for byte.
        shadowOf(user).receiveResult(clipRequest, Activity.RESULT_OK, cropped);
        ProfileRig.await(() -> file.getPath().equals(SPUtils.get(rig.app, "imagePath", "")));
        String headimg = ProfileRig.account(ProfileRig.USER).get("headimg").getAsString();
        File stored = new File(folder.getRoot(), "static" + Uri.parse(headimg).getPath());
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void myQrCodeHoldsTheAccountName() throws Exception {
        // Only the login flag and the account name are stored; the QR screen needs no server.
        Tools.saveLogin(true, rig.app);
        Tools.saveString("phonexxx", ProfileRig.USER, rig.app);
        UserActivity user = rig.open(UserActivity.class, new Intent());
        user.findViewById(R.id.lay_item_qr).performClick();
        MyQRCodeActivity mine = rig.next(user, MyQRCodeActivity.class);
        // The QR bitmap's ARGB pixels go to ZXing through RGBLuminanceSource and HybridBinarizer,
        // and the decoded text must equal the account name.
        Bitmap qr = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(ProfileRig.USER, new QRCodeReader().decode(image).getText());
    }
}
