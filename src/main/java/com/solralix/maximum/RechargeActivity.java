/*
 * Lets the user photograph or pick an image of a recharge card, crop it, read its text with the
 * Mobile Vision text recognizer, and open the dialer with a network-specific code built around
 * that text. Control starts in onClick, which launches the camera or the gallery picker. In
 * onActivityResult, a capture or pick result starts the crop screen under a camera or gallery crop
 * code, and the crop result shows the image, decodes it into the bitmap field and runs setupOCR,
 * which writes the recognized text into the editable field. A network button then reads that field
 * in DialNetwork. The image field links the camera launch to its result and is kept in the saved
 * state; setupUI must run before any click or result handling, since it binds the views and sets
 * the four prefixes.
 */
package com.solralix.maximum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikelau.croperino.CropImage;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the camera capture; onActivityResult answers it by sending the captured
     * file to the crop screen under REQUEST_CROP_PHOTO_CAMERA.
     */
    private static final int TAKE_PICTURE = 1;
    // Request codes for the gallery pick and the two crop flows
    private static final int PICK_FROM_GALLERY = 2;
    private static final int REQUEST_CROP_PHOTO = 3;
    /**
     * The two crop codes differ in where the cropped image is read back: REQUEST_CROP_PHOTO reads
     * Croperino's temp file, REQUEST_CROP_PHOTO_CAMERA reads the image field.
     */
    private static final int REQUEST_CROP_PHOTO_CAMERA = 4;
    TextView tempText;
    Button importFromGallery, cameraBtn;
    ImageView mImageView;
    /**
     * Editable, so the user can correct the OCR output before pressing a network button;
     * DialNetwork reads this field's current text, not the cardNumber field.
     */
    EditText tvRecognizedText;
    String mCurrentPhotoPath;
    /**
     * Holds the camera output file between launching the camera and handling its result, because
     * that result is read from this file, not from the returned Intent. It is kept in the saved
     * state, as the screen may be recreated while the camera is open.
     */
    File image;
    /**
     * Scratch string: setupOCR stores the recognized text here, and DialNetwork rebuilds it from
     * the field and sets it back to null after each attempt.
     */
    String cardNumber;
    /**
     * Decoded cropped image that setupOCR reads; if decoding throws, it keeps whatever it held
     * before.
     */
    Bitmap bitmap;
    TextView tvNetworkTitle;
    Button etisalatBtn, vodafoneBtn, orangeBtn, weBtn;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Dial prefixes set in setupUI; DialNetwork puts the chosen one before the card digits and a
     * '#' after them.
     */
    String etisalatNum, vodafoneNum, orangeNum, weNum;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge);
        // Restores the camera output file, so a TAKE_PICTURE result that arrives after the
        // activity was rebuilt can still find the photo.
        if (savedInstanceState != null) {
            image = (File) savedInstanceState.getSerializable("image");
        }

        // Runs before any click or result can be handled; it binds every view and sets the
        // prefixes those handlers read.
        setupUI();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        //ADMOB
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        //ADVIEW
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        //load Ad
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Interstitial (Full screen ad)
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the camera output file travels in the Bundle; null is stored
        // when no photo has been started.
        outState.putSerializable("image", image);
    }


    @Override
    public void onClick(View v) {
        // The gallery and camera buttons start their flow and then log a SELECT_CONTENT analytics
        // event; the four network buttons only dial, each with its own prefix.
        switch (v.getId()) {

            case R.id.galleryBtn:

                GetImageFromGallery();

                //Analytics
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "R.id.galleryBtn");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Gallery Button");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                break;

            case R.id.camera_Btn:

                // Any exception while setting up the camera launch becomes a toast, and the
                // analytics event below is still logged.
                try {
                    GetImageFromCamera();
                } catch (Exception e) {
                    Toast.makeText(this, "تأكد من أعطاء البرنامج الصلاحيات المطلوبة", Toast.LENGTH_LONG).show();
                }

                //Analytics
                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "R.id.camera_Btn");
                bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "Camera Button");
                bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);

                break;

            case R.id.etisalatButton:

                DialNetwork(etisalatNum);

                break;

            case R.id.vodafoneButton:

                DialNetwork(vodafoneNum);

                break;

            case R.id.orangeButton:

                DialNetwork(orangeNum);

                break;

            case R.id.weButton:

                DialNetwork(weNum);

                break;
        }
    }


    private void DialNetwork(String networkPrefix) {

        // An empty field means there is nothing to dial, so only a toast is shown; a field holding
        // only whitespace passes this check.
        if (!tvRecognizedText.getText().toString().isEmpty()) {

            cardNumber = String.valueOf(tvRecognizedText.getText());

            // Spaces and the line breaks that OCR leaves are removed; any other characters in the
            // field are kept.
            cardNumber = cardNumber.replaceAll("\\s", "");

            // Example: prefix "*556*" and field text "1234 5678\n" give "*556*12345678#".
            cardNumber = networkPrefix + cardNumber + "#";

            // ACTION_DIAL only fills in the dialer and the user still places the call;
            // Uri.fromParts keeps the '#' as part of the number instead of reading it as a URI
            // fragment.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", cardNumber, null));
            startActivity(intent);

        } else {
            Toast.makeText(this, "من فضلك تأكد من رقم الكارت", Toast.LENGTH_LONG).show();
        }
        // Cleared on both paths, so the next press starts again from the field text.
        cardNumber = null;
    }


    private void GetImageFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing happens and no toast is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Toast.makeText(this, "تأكد من أعطاء البرنامج الصلاحيات المطلوبة", Toast.LENGTH_LONG).show();
            }

            // A null file here means createImageFile threw and a toast was shown. The camera is then
            // not launched.
            if (photoFile != null) {

                // The authority must match the FileProvider declared for the app; the camera
                // writes the full-size photo to this URI, so the result is read from the file
                // rather than from the returned Intent.
                Uri photoURI = FileProvider.getUriForFile(this, "com.solralix.maximum",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PICTURE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific pictures folder on external storage; if it is unavailable this is null and
        // createTempFile falls back to the system temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Assigns the field as well as returning the file, which is how the TAKE_PICTURE and
        // camera crop handlers find the photo.
        image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void GetImageFromGallery() {

        // Configures Croperino's output file name and folders; the millisecond timestamp gives
        // each gallery import a new name.
        new CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg",
                "/حساب كروت الشحن/Pictures", "/sdcard/حساب كروت الشحن/Pictures");

        CroperinoFileUtil.verifyStoragePermissions(this);

        CroperinoFileUtil.setupDirectory(this);

        prepareGallery(this);
    }

    public void prepareGallery(Activity activity) {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        activity.startActivityForResult(photoPickerIntent, PICK_FROM_GALLERY);
    }


    public void setupUI() {

        // One typeface is loaded per call and shared by every labelled view.
        Typeface fontFamily = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

        tvRecognizedText = findViewById(R.id.recognizedNumber);
        tvRecognizedText.clearFocus();

        importFromGallery = findViewById(R.id.galleryBtn);
        importFromGallery.setTypeface(fontFamily);

        mImageView = findViewById(R.id.imageView);

        importFromGallery.setOnClickListener(this);
        importFromGallery.setTypeface(fontFamily);

        cameraBtn = findViewById(R.id.camera_Btn);
        cameraBtn.setOnClickListener(this);
        cameraBtn.setTypeface(fontFamily);

        tempText = findViewById(R.id.tempText);
        tempText.setTypeface(fontFamily);


        etisalatBtn = findViewById(R.id.etisalatButton);
        etisalatBtn.setOnClickListener(this);
        etisalatBtn.setTypeface(fontFamily);

        vodafoneBtn = findViewById(R.id.vodafoneButton);
        vodafoneBtn.setOnClickListener(this);
        vodafoneBtn.setTypeface(fontFamily);

        orangeBtn = findViewById(R.id.orangeButton);
        orangeBtn.setOnClickListener(this);
        orangeBtn.setTypeface(fontFamily);

        weBtn = findViewById(R.id.weButton);
        weBtn.setOnClickListener(this);
        weBtn.setTypeface(fontFamily);

        tvNetworkTitle = findViewById(R.id.tvNetworkTitle);
        tvNetworkTitle.setTypeface(fontFamily);


        // Each prefix is placed ahead of the card digits in DialNetwork and dialed exactly as
        // written.
        etisalatNum = "*556*";
        vodafoneNum = "*858*";
        orangeNum = "#102*";
        weNum = "*555*";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come in two steps: a capture or pick result starts the crop screen, and a crop
        // result loads the image and runs OCR. A result other than RESULT_OK does nothing, leaving
        // the previous image and text in place.
        switch (requestCode) {

            //Camera Result
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {

                    // Call For Crop Activity
                    runCropImage(image, this, true, 0, 0, R.color.gray, R.color.gray_variant, REQUEST_CROP_PHOTO_CAMERA);
                }
                break;

            //Gallery Request
            case PICK_FROM_GALLERY:
                if (resultCode == RESULT_OK) {
                    // Prepares Croperino's temp file from the picked image; the same temp file is
                    // read again under REQUEST_CROP_PHOTO.
                    CroperinoFileUtil.newGalleryFile(data, this);

                    // Call For Crop Activity
                    runCropImage(CroperinoFileUtil.getTempFile(), this, true, 0, 0, R.color.gray, R.color.gray_variant, REQUEST_CROP_PHOTO);
                }

                break;

            case REQUEST_CROP_PHOTO:

                if (resultCode == RESULT_OK) {

                    Uri croppedFilePath = Uri.fromFile(CroperinoFileUtil.getTempFile());

                    //set ImageView for cropped Image
                    mImageView.setImageURI(croppedFilePath);

                    // setImageURI leaves no drawable when the file cannot be decoded; then the
                    // image is hidden and a toast is shown, but the bitmap load and OCR below
                    // still run.
                    if (mImageView.getDrawable() != null) {
                        mImageView.setVisibility(View.VISIBLE);
                        tvRecognizedText.setVisibility(View.VISIBLE);
                        tvNetworkTitle.setVisibility(View.VISIBLE);
                        etisalatBtn.setVisibility(View.VISIBLE);
                        vodafoneBtn.setVisibility(View.VISIBLE);
                        orangeBtn.setVisibility(View.VISIBLE);
                        weBtn.setVisibility(View.VISIBLE);

                    } else {
                        mImageView.setVisibility(View.GONE);
                        Toast.makeText(this, "من فضلك, قم بأختيار صورة من المعرض.", Toast.LENGTH_LONG).show();
                    }

                    try {
                        // Decodes the full cropped file into the bitmap field that setupOCR reads.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), croppedFilePath);
                    } catch (IOException e) {
                        Toast.makeText(this, "Image Loading Error!", Toast.LENGTH_LONG).show();
                    }
                    //start OCR
                    setupOCR();
                }
                break;

            case REQUEST_CROP_PHOTO_CAMERA:

                if (resultCode == RESULT_OK) {

                    // Camera crops are read back from the captured file itself, not from
                    // Croperino's temp file.
                    Uri croppedFilePath = Uri.fromFile(image);

                    //set ImageView for cropped Image
                    mImageView.setImageURI(croppedFilePath);

                    if (mImageView.getDrawable() != null) {
                        mImageView.setVisibility(View.VISIBLE);
                        tvRecognizedText.setVisibility(View.VISIBLE);
                        tvNetworkTitle.setVisibility(View.VISIBLE);
                        etisalatBtn.setVisibility(View.VISIBLE);
                        vodafoneBtn.setVisibility(View.VISIBLE);
                        orangeBtn.setVisibility(View.VISIBLE);
                        weBtn.setVisibility(View.VISIBLE);

                    } else {
                        mImageView.setVisibility(View.GONE);
                        Toast.makeText(this, "من فضلك, قم بأختيار صورة من المعرض.", Toast.LENGTH_LONG).show();
                    }

                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), croppedFilePath);
                    } catch (IOException e) {
                        Toast.makeText(this, "Image Loading Error!", Toast.LENGTH_LONG).show();
                    }
                    //start OCR
                    setupOCR();
                }
                break;
        }
    }

    private void setupOCR() {

        try {

            // A new recognizer is built and released for each image.
            TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
            // isOperational is false while the on-device text model is unavailable; only a toast
            // is shown and the field keeps its old text.
            if (!textRecognizer.isOperational()) {
                Toast.makeText(this, "Could not get the number", Toast.LENGTH_LONG).show();
            } else {

                Frame frame = new Frame.Builder().setBitmap(bitmap).build();

                StringBuilder sb = new StringBuilder();

                SparseArray<TextBlock> items = textRecognizer.detect(frame);

                // Blocks are joined in SparseArray key order, one per line; for example, blocks
                // "1234" and "5678" give "1234\n5678\n", which DialNetwork later collapses to
                // "12345678".
                for (int i = 0; i < items.size(); ++i) {
                    TextBlock item = items.valueAt(i);
                    sb.append(item.getValue());
                    sb.append("\n");
                }
                cardNumber = sb.toString();
                tvRecognizedText.setText(cardNumber);
            }
            textRecognizer.release();
        } catch (Exception e) {
            Toast.makeText(this, "تأكد من أعطاء البرنامج الصلاحيات المطلوبة", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes the file path, scale, aspect values and the two color resource IDs to the crop screen
     * as string-keyed extras; the result returns to this activity because startActivityForResult
     * is called on this, while the activity argument only supplies the Intent's context.
     */
    public void runCropImage(File file, Activity activity, boolean scale, int aspectX, int aspectY,
                             int color, int bgColor, int requestCode) {

        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", file.getPath());
        intent.putExtra("scale", scale);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("color", color);
        intent.putExtra("bgColor", bgColor);
        startActivityForResult(intent, requestCode);
    }
}
