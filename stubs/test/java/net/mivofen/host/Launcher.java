/*
 * The start, standing in for the device's home screen: it registers the Play Store billing
 * stand-in for the billing bind intent, has Robolectric create OOMainApplication and
 * OOMainActivity from the manifest and take the activity to resumed, with the log on stdout, and
 * prints the views that the activity shows. Run it with:
 * mvn -q test -Dtest=Launcher -Drobolectric.logging=stdout
 */
package net.mivofen.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;

import net.mivofen.common.OOMainActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Registers the billing stand-in for the billing bind intent, then creates the app and takes
     * its activity to resumed.
     */
    public static ActivityController<OOMainActivity> launch(InAppBillingService store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
        return Robolectric.buildActivity(OOMainActivity.class).setup();
    }

    /** The products that the host's Play Store sells. */
    public static void fillCatalog(InAppBillingService store) throws JSONException {
        store.addProduct("gem100", "100 gems", "$0.99");
        store.addProduct("gem500", "500 gems", "$3.99");
    }

    @Test
    public void start() throws Exception {
        InAppBillingService store = new InAppBillingService(RuntimeEnvironment.getApplication());
        fillCatalog(store);
        OOMainActivity activity = launch(store).get();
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
