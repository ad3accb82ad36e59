/*
 * Builds a dial code that sends credit to another number: the user types a phone number and an
 * amount, picks one of four network radio buttons and presses the action button. onClick keeps the
 * radio buttons mutually exclusive by hand and, for the action button, calls DialNetwork and then
 * tries to show an interstitial ad. DialNetwork checks all three inputs, joins the chosen
 * network's prefix with the number and the amount, and opens the dialer. The prefixes are set in
 * setupUI, which onCreate calls after the ad setup.
 */
package com.solralix.maximum;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class RechargeOthersActivity extends AppCompatActivity implements View.OnClickListener {

    RadioButton etisalatBtn, vodafoneBtn, orangeBtn, weBtn;
    Button doItBtn;
    /**
     * phoneNumber and moneyAmount keep the last non-empty input across presses; dialedCode is
     * dialed only when all three checks pass.
     */
    String phoneNumber, moneyAmount, etisalatNum, orangeNum, vodafoneNum, weNum, dialedCode;
    EditText phoneNum, moneyTransfer;
    boolean checked;
    TextView title1,title2,title3;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recharge_others);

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

        setupUI();
    }


    @Override
    public void onClick(View v) {
        // Each network click unchecks the other three, so at most one is checked when DialNetwork
        // runs its if-else chain.
        switch (v.getId()) {
            case R.id.etisalatButton:

                 checked = etisalatBtn.isChecked();
                 vodafoneBtn.setChecked(false);
                 orangeBtn.setChecked(false);
                 weBtn.setChecked(false);

                break;

            case R.id.vodafoneButton:

                 checked = vodafoneBtn.isChecked();
                 etisalatBtn.setChecked(false);
                 orangeBtn.setChecked(false);
                 weBtn.setChecked(false);

                break;

            case R.id.orangeButton:

                 checked = orangeBtn.isChecked();
                 etisalatBtn.setChecked(false);
                 vodafoneBtn.setChecked(false);
                 weBtn.setChecked(false);

                break;

            case R.id.weButton:

                 checked = weBtn.isChecked();
                 etisalatBtn.setChecked(false);
                 vodafoneBtn.setChecked(false);
                 orangeBtn.setChecked(false);

                break;

            case R.id.doIt:

                DialNetwork();
                // The ad attempt follows the dial attempt on every press, whether or not a number
                // was dialed.
                ShowInterstitialAd();

                break;
        }
    }

    private void DialNetwork() {

        // All three flags must be true to dial; any missing input produces the same errorText
        // toast.
        boolean validPhoneNum = false, validMoney = false, validNetwork = false;

        // Only emptiness is checked; the text is used as typed, including any spaces.
        if (!phoneNum.getText().toString().isEmpty()) {

            phoneNumber = String.valueOf(phoneNum.getText());
            validPhoneNum = true;
        }

        if (!moneyTransfer.getText().toString().isEmpty()) {

            moneyAmount = String.valueOf(moneyTransfer.getText());
            validMoney = true;
        }

        try {

            // The first checked button wins. Example: prefix "*557*", number "0100" and amount
            // "10" give "*557*0100*10#"; the orangeBtn branch ends with "*0*#" instead of "#".
            if (etisalatBtn.isChecked()) {

                dialedCode = etisalatNum + phoneNumber + "*" + moneyAmount + "#";
                validNetwork = true;
            } else if (vodafoneBtn.isChecked()) {

                dialedCode = vodafoneNum + phoneNumber + "*" + moneyAmount + "#";
                validNetwork = true;

            } else if (orangeBtn.isChecked()) {

                dialedCode = orangeNum + phoneNumber + "*" + moneyAmount + "*0*#";
                validNetwork = true;
            } else if (weBtn.isChecked()) {

                dialedCode = weNum + phoneNumber + "*" + moneyAmount + "#";
                validNetwork = true;
            }
        } catch (Exception e) {

        }

        if (!(validPhoneNum && validMoney && validNetwork)) {
            Toast.makeText(this, getString(R.string.errorText), Toast.LENGTH_LONG).show();
        } else {
             // The dialer opens with the code filled in, and the user still places the call.
             Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", dialedCode, null));
            startActivity(intent);
        }

    }

    private void ShowInterstitialAd() {

        // Interstitial (Full screen ad)
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    public void setupUI() {

        Typeface fontFamily = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

        phoneNum = findViewById(R.id.phoneNum);
        phoneNum.setTypeface(fontFamily);

        moneyTransfer = findViewById(R.id.moneyTransfer);
        moneyTransfer.setTypeface(fontFamily);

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

        title1 = findViewById(R.id.title1);
        title1.setTypeface(fontFamily);

        title2 = findViewById(R.id.title2);
        title2.setTypeface(fontFamily);

        title3 = findViewById(R.id.title3);
        title3.setTypeface(fontFamily);

        // Prefixes read by DialNetwork, which adds the phone number directly after each one.
        etisalatNum = "*557*";
        vodafoneNum = "*868*2*";
        orangeNum = "#101*1*";
        weNum = "*551*";

        doItBtn = findViewById(R.id.doIt);
        doItBtn.setTypeface(fontFamily);

        doItBtn.setOnClickListener(this);

        dialedCode=null;

    }

}
