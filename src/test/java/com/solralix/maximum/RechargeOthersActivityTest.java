/*
 * Checks the balance-transfer screen: its launcher entry and title, which USSD code each network
 * radio button dials, and that incomplete input only produces toasts. dialed() takes the next
 * intent the activity started, checks that it is a dial intent and rebuilds its "scheme:number"
 * text, so each call uses up one intent.
 */
package com.solralix.maximum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeOthersActivityTest {

    private RechargeOthersActivity activity;

    @Before
    public void openTransferScreen() {
        activity = Robolectric.buildActivity(RechargeOthersActivity.class).setup().get();
    }

    private String dialed() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // Returns null-safe text only if an intent was started; with none, getNextStartedActivity
        // returns null and the assertion above throws.
        return intent.getData().getScheme() + ":" + intent.getData().getSchemeSpecificPart();
    }

    @Test
    public void transferScreenOpensFromItsOwnLauncherEntry() {
        assertTrue(activity.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).stream()
                .anyMatch(entry -> entry.activityInfo.name.equals(RechargeOthersActivity.class.getName())));
        assertEquals("تحويل الرصيد", activity.getTitle().toString());
    }

    @Test
    public void transferDialsTheCheckedNetworksCode() {
        ((EditText) activity.findViewById(R.id.phoneNum)).setText("01012345678");
        ((EditText) activity.findViewById(R.id.moneyTransfer)).setText("10");
        activity.findViewById(R.id.orangeButton).performClick();
        activity.findViewById(R.id.doIt).performClick();
        // Orange puts the phone number and the amount between fixed fields:
        // #101*1*01012345678*10*0*#.
        assertEquals("tel:#101*1*01012345678*10*0*#", dialed());

        activity.findViewById(R.id.vodafoneButton).performClick();
        // The network buttons are radio buttons, so checking Vodafone must uncheck Orange.
        assertFalse(((RadioButton) activity.findViewById(R.id.orangeButton)).isChecked());
        activity.findViewById(R.id.doIt).performClick();
        // Vodafone uses a different layout with no trailing fields: *868*2*01012345678*10#.
        assertEquals("tel:*868*2*01012345678*10#", dialed());
    }

    @Test
    public void missingNetworkOrAmountOnlyToasts() {
        ((EditText) activity.findViewById(R.id.phoneNum)).setText("01012345678");
        ((EditText) activity.findViewById(R.id.moneyTransfer)).setText("10");
        // No network is checked yet, so this click must toast instead of dialing.
        activity.findViewById(R.id.doIt).performClick();

        activity.findViewById(R.id.weButton).performClick();
        ((EditText) activity.findViewById(R.id.moneyTransfer)).setText("");
        // A network is now checked but the amount is empty, which also gives only a toast.
        activity.findViewById(R.id.doIt).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // One toast for each refused click. Robolectric clears the toast record between tests, so
        // the count starts at zero.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.errorText), ShadowToast.getTextOfLatestToast());
    }
}
