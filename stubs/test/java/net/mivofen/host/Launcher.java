/*
 * The start, standing in for the device's home screen: it registers the Play Store billing
 * stand-in for the billing bind intent, has Robolectric create OOMainApplication and
 * OOMainActivity from the manifest and take the activity to resumed, with the log on stdout, and
 * prints the views that the activity shows. Run it with: mvn -q test -Dtest=Launcher
 */
package net.mivofen.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;

import net.mivofen.common.OOMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {


    /** The bind intent of the Play Store's billing service. */
    public static Intent billingIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    public static void registerBilling(InAppBillingService store) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billingIntent(),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
    }

    @Test
    public void start() throws Exception {
        InAppBillingService store = new InAppBillingService(RuntimeEnvironment.getApplication());
        store.addProduct("gem100", "100 gems", "$0.99");
        store.addProduct("gem500", "500 gems", "$3.99");
        registerBilling(store);
        OOMainActivity activity = Robolectric.buildActivity(OOMainActivity.class).setup().get();
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden") + (view.hasFocus() ? " focused" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
