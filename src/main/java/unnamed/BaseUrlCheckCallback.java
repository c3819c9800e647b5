/*
 * OkHttp callback whose answer is ignored; both outcomes are accepted without any further action.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of the base URL HEAD check: only the connection warm-up matters.
 */
public final class BaseUrlCheckCallback implements Callback {
    @Override
    public final void onFailure(Call call, IOException e) {
        // Not critical
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // Closing the response releases its connection for reuse.
        response.close();
    }
}
