/*
 * Drives the card-recharge screen under Robolectric, from start-up and dialing to reading a card's
 * number from a gallery image or a camera photo. The gallery and camera flows always pass through
 * crop(), which runs the CropImage screen on the request the activity started and sends its result
 * code back. writeCard produces the card image that text recognition reads, and assertResultShown
 * checks that the result views appear afterwards. The fields are set in openCardScreen and must be
 * fetched again after the activity is recreated.
 */
package com.solralix.maximum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.mikelau.croperino.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    /**
     * Kept so that the camera test can recreate the same activity, which simulates the screen
     * turning.
     */
    private ActivityController<RechargeActivity> controller;
    /**
     * Reassigned after controller.recreate(), because recreation yields a new instance whose views
     * are new too.
     */
    private RechargeActivity activity;
    private EditText number;

    @Before
    public void openCardScreen() {
        // setup() runs the whole launch sequence up to a resumed, visible activity, so click
        // handlers and visibility can be checked at once.
        controller = Robolectric.buildActivity(RechargeActivity.class).setup();
        activity = controller.get();
        number = activity.findViewById(R.id.recognizedNumber);
    }

    /** A card: a line of other text above its number, dark on white, as the camera or gallery gives it. */
    private static void writeCard(OutputStream out, String cardNumber) throws IOException {
        // Default Paint draws black text, so the card is dark on white. With text size 60, the
        // number's baseline at y=230 puts its glyphs roughly between y=170 and y=245. The gallery
        // test's crop rectangle, from y=160 to y=280, covers that band and leaves out "CARD 25"
        // above it.
        Bitmap card = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(60);
        canvas.drawText("CARD 25", 40, 90, paint);
        canvas.drawText(cardNumber, 40, 230, paint);
        card.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Drags over the given part of the image (in image pixels, null for no drag) on the crop screen, then saves. */
    private void crop(Intent request, RectF part) {
        // Fails early if the activity asked for some screen other than the crop screen.
        assertEquals(CropImage.class.getName(), request.getComponent().getClassName());
        ActivityController<CropImage> controller = Robolectric.buildActivity(CropImage.class, request).setup();
        // The crop screen's content view holds one LinearLayout, whose child 0 is the image and
        // child 1 is the save button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        View image = layout.getChildAt(0);
        if (part != null) {
            ((ImageView) image).getImageMatrix().mapRect(part);
            // Press at the top-left corner, move to the bottom-right and release there, which
            // gives the crop screen a complete drag.
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, part.left, part.top, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, part.right, part.bottom, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, part.right, part.bottom, 0));
        }
        layout.getChildAt(1).performClick();
        assertTrue(controller.get().isFinishing());
        // Only the result code is passed back, with null data, so the activity has to read the
        // cropped image from wherever it asked the crop screen to save it.
        shadowOf(activity).receiveResult(request, shadowOf(controller.get()).getResultCode(), null);
    }

    private void assertResultShown() {
        for (int id : new int[]{R.id.imageView, R.id.recognizedNumber, R.id.tvNetworkTitle, R.id.etisalatButton,
                R.id.vodafoneButton, R.id.orangeButton, R.id.weButton}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void cardScreenOpensFromTheLauncherWithTheResultHidden() {
        // The activity must be reachable from a MAIN/LAUNCHER intent in the manifest.
        assertTrue(activity.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).stream()
                .anyMatch(entry -> entry.activityInfo.name.equals(RechargeActivity.class.getName())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.galleryBtn).getVisibility());
        assertEquals(View.GONE, number.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.etisalatButton).getVisibility());
    }

    @Test
    public void networkButtonDialsTheCardNumber() {
        // Spaces are stripped before dialing: "1234 5678 9012" becomes *858*123456789012# for this
        // network.
        number.setText("1234 5678 9012");
        activity.findViewById(R.id.vodafoneButton).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:*858*123456789012#", "tel:" + dial.getData().getSchemeSpecificPart());

        // An empty number must neither dial nor start anything; it only shows a toast.
        number.setText("");
        activity.findViewById(R.id.orangeButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("من فضلك تأكد من رقم الكارت", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the given image in the gallery; returns the crop screen's request. */
    private Intent pickFromGallery(File picked) {
        activity.findViewById(R.id.galleryBtn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked file need not exist. The unreadable-image test passes a missing one, and the
        // activity still starts the crop screen.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // getNextStartedActivity removes intents from the queue, so this returns the crop request
        // that followed the pick intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void galleryCardIsCroppedAndRead() throws IOException {
        File picked = new File(activity.getCacheDir(), "picked.png");
        writeCard(new FileOutputStream(picked), "4871 2290 6635");

        // The crop keeps only the number line, so the recognised text can match the card number
        // exactly.
        crop(pickFromGallery(picked), new RectF(20, 160, 880, 280));

        assertResultShown();
        assertEquals("4871 2290 6635", number.getText().toString().trim());
        activity.findViewById(R.id.etisalatButton).performClick();
        // The Etisalat code wraps the same 12 digits: *556*487122906635#.
        assertEquals("*556*487122906635#", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void unreadableImageCancelsTheCropAndLeavesTheScreen() {
        number.setText("1234");
        Intent request = pickFromGallery(new File(activity.getCacheDir(), "missing.png"));
        // The crop screen finishes in onCreate when the file cannot be decoded. It never sets a
        // result, so the code it reports is Activity's default.
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, request).setup().get();
        assertTrue(cropScreen.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(cropScreen).getResultCode(), null);
        // A failed crop leaves the result views hidden, keeps the earlier number text and shows no
        // toast.
        assertEquals(View.GONE, number.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals("1234", number.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsCroppedAndReadAfterTheScreenTurns() throws IOException {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        activity.findViewById(R.id.camera_Btn).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo location is a content Uri under the app's own authority, not a bare file path.
        assertEquals("com.solralix.maximum", output.getAuthority());
        // Writing the card through the content resolver plays the part of the camera app saving
        // the photo.
        writeCard(activity.getContentResolver().openOutputStream(output), "7302 5518 4096");
        activity = controller.recreate().get();
        number = activity.findViewById(R.id.recognizedNumber);
        // Camera apps that write to EXTRA_OUTPUT return no data. The recreated activity must
        // therefore have kept the output location across recreation to continue.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        // No drag means the crop screen saves the whole photo, "CARD 25" line included, so the
        // check below uses contains rather than equals.
        crop(shadowOf(activity).getNextStartedActivity(), null);

        assertResultShown();
        // The first argument is the failure message, so a failing run shows the text that was
        // actually recognised.
        assertTrue(number.getText().toString(), number.getText().toString().contains("7302 5518 4096"));
    }

    @Test
    public void cameraButtonWithoutCameraAppDoesNothing() {
        activity.findViewById(R.id.camera_Btn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertNotNull(pictures);
        // With no camera app, the button must not create an empty photo file in the app's pictures
        // folder.
        assertEquals(0, pictures.list().length);
    }
}
