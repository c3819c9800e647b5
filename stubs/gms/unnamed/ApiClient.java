// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

import java.io.PrintWriter;

public class ApiClient {
    public final String name;

    public ApiClient(String name) {
        this.name = name;
    }

    public void dump(String prefix, PrintWriter printWriter) {
        printWriter.append(prefix).append("client=").println(name);
    }
}
