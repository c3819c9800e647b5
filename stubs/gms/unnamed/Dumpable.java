// Stand-in for a Google Play services internal that ConnectionManager / GmsServiceConnection call; only the members they use.
package unnamed;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface Dumpable {
    void dump(String prefix, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args);
}
