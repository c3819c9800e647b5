package unnamed;

/**
 * Background warm-up: loads the WebView classes before the first page.
 */
public final class d2 implements Runnable {
    public final int variant;

    public d2(int variant) {
        this.variant = variant;
    }

    @Override
    public final void run() {
        try {
            Class.forName("android.webkit.WebView");
            Class.forName("android.webkit.CookieManager");
        } catch (Exception e) {
            // Not critical
        }
    }
}
