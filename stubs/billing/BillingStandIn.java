// Stand-in for the app store's billing service (not available here). It lists the one product
// with its price, and nothing can be bought: every purchase answers "not purchased", on the main
// thread, as the store's callback does.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingStandIn {
    /** The ad-free subscription. */
    public static final String PRODUCT_AD_FREE = "pip_ad_free";

    public interface PurchaseListener {
        void onPurchaseResult(boolean purchased);
    }

    public static String getPrice(String productId) {
        return PRODUCT_AD_FREE.equals(productId) ? "$1.99 / month" : "";
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(false));
    }
}
