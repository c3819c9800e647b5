/*
 * Unit checks for small helper classes. They cover StyledArrayAdapter's per-row backgrounds, the
 * field order of SavedState in a Parcel, and LottieThreadFactory's names and priority. They also
 * drive ConnectionManager through its connect, suspend and disconnect states and its dump output,
 * and check how GmsServiceConnection sets and clears the broker proxy on the stub client `a`. Most
 * collaborators are bare stubs passed only to fill constructor slots.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.view.AbsSavedState;
import android.widget.FrameLayout;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.internal.a;

@RunWith(RobolectricTestRunner.class)
public class HelperPiecesTest {

    @Test
    public void styledAdapterGivesOnlyTheMatchingRowItsBackground() {
        SpinnerStyleConfig style = new SpinnerStyleConfig();
        // Only the row whose text equals "Two" gets a background: row 1 gets a ColorDrawable, and
        // row 0 gets none.
        style.text = "Two";
        style.backgroundColor = Color.BLUE;
        StyledArrayAdapter adapter = new StyledArrayAdapter(style, RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"One", "Two"});
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertTrue(adapter.getView(1, null, parent).getBackground() instanceof ColorDrawable);
        assertNull(adapter.getView(0, null, parent).getBackground());

        // Once a text colour is set, updateColorStates must give the matching row a
        // RippleDrawable, with a tint list defaulting to the style's blue background.
        style.textColor = ColorStateList.valueOf(Color.WHITE);
        adapter.updateColorStates();
        assertTrue(adapter.getView(1, null, parent).getBackground() instanceof RippleDrawable);
        assertEquals(Color.BLUE, adapter.tintList.getDefaultColor());
    }

    @Test
    public void savedStateReadsBackInTheWrittenOrder() {
        SavedState state = new SavedState(AbsSavedState.EMPTY_STATE);
        state.text = "text";
        state.zoomLevel = 1.5f;
        state.expanded = true;
        state.label = "label";
        state.scrollPosition = 42;
        state.width = 320;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so the parcel is rewound before reading. It is
        // rewound again to read the same bytes through the constructor rather than CREATOR.
        parcel.setDataPosition(0);
        SavedState read = SavedState.CREATOR.createFromParcel(parcel);
        assertEquals("text", read.text);
        assertEquals(1.5f, read.zoomLevel, 0f);
        assertTrue(read.expanded);
        assertEquals("label", read.label);
        assertEquals(42, read.scrollPosition);
        assertEquals(320, read.width);
        parcel.setDataPosition(0);
        SavedState restored = new SavedState(parcel);
        assertEquals("text", restored.text);
        assertEquals(320, restored.width);
        parcel.recycle();
    }

    @Test
    public void lottieThreadsAreNamedNonDaemonAtTopPriority() {
        LottieThreadFactory factory = new LottieThreadFactory();
        Thread first = factory.newThread(() -> { });
        Thread second = factory.newThread(() -> { });
        // The thread number counts from 1 per factory, so the second thread ends in "2".
        assertTrue(first.getName().matches("lottie-\\d+-thread-1"));
        assertEquals(factory.namePrefix + "2", second.getName());
        assertFalse(first.isDaemon());
        assertEquals(Thread.MAX_PRIORITY, first.getPriority());
        // assertNotSame compares references, so it shows only that each factory builds its own
        // prefix string, not that the texts differ.
        assertNotSame(new LottieThreadFactory().namePrefix, factory.namePrefix);
    }

    @Test
    public void connectionManagerConnectsDisconnectsAndDumpsItsClients() {
        ClientHolder holder = new ClientHolder();
        ArrayList<ClientHolder> holders = new ArrayList<>();
        holders.add(holder);
        CompactMap clients = new CompactMap();
        CompactMap apiOptions = new CompactMap();
        // The key's name "Messaging" becomes the dump heading. Its key "messaging" picks the
        // ApiClient in clients, which prints "client=messaging-client" under a two-space prefix.
        apiOptions.put(new ClientKey("Messaging", "messaging"), null);
        clients.put("messaging", new ApiClient("messaging-client"));
        ConnectionManager manager = new ConnectionManager(RuntimeEnvironment.getApplication(), new ConnectionHelper(), new ReentrantLock(),
                Looper.getMainLooper(), new ApiAvailability(), clients, new ClientSettings(), apiOptions, new ListenerRegistry(), holders, new ClientListener());
        // The constructor registers itself on every holder in the list it is given.
        assertSame(manager, holder.connectionManager);
        assertFalse(manager.isConnected());

        manager.connect();
        assertTrue(manager.isConnected());
        // A pending result is added so the later disconnect can be seen to empty the map.
        manager.pendingResults.put("call", "result");
        // A suspension drops the manager back to idle, and onConnected restores the connected
        // state.
        manager.onConnectionSuspended(1);
        assertFalse(manager.isConnected());
        manager.onConnected(null);
        assertTrue(manager.isConnected());
        manager.disconnect();
        assertFalse(manager.isConnected());
        assertTrue(manager.pendingResults.isEmpty());

        StringWriter out = new StringWriter();
        manager.dump("", null, new PrintWriter(out), new String[0]);
        assertTrue(out.toString().startsWith("mState=unnamed.IdleState"));
        assertTrue(out.toString().contains("Messaging:\n  client=messaging-client"));

        clients.clear();
        // With clients emptied, the lookup for "messaging" finds nothing and dump throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> manager.dump("", null, new PrintWriter(new StringWriter()), new String[0]));
    }

    @Test
    public void serviceConnectionSetsAndClearsTheBrokerProxy() {
        a client = new a(Looper.getMainLooper());
        GmsServiceConnection connection = new GmsServiceConnection(client, 3);
        Binder binder = new Binder();
        // A plain Binder is wrapped in a proxy whose asBinder is that binder, and a message with
        // what 7 is posted on the client's handler.
        connection.onServiceConnected(null, binder);
        assertSame(binder, client.m.asBinder());
        assertTrue(client.j.hasMessages(7));

        // A same-process broker is reused
        GmsServiceBrokerProxy local = new GmsServiceBrokerProxy(binder);
        // With the descriptor attached, queryLocalInterface returns local, so the connection
        // reuses it instead of wrapping the binder.
        binder.attachInterface(local, "com.google.android.gms.common.internal.IGmsServiceBroker");
        connection.onServiceConnected(null, binder);
        assertSame(local, client.m);

        // Disconnecting clears the proxy and posts a message with what 6.
        connection.onServiceDisconnected(null);
        assertNull(client.m);
        assertTrue(client.j.hasMessages(6));

        // A null binder takes the failure path: the flag is set and the proxy is cleared.
        connection.onServiceConnected(null, null);
        assertTrue(client.connectionFailed);
        assertNull(client.m);
    }

    @Test
    public void smallPiecesDoWhatTheirCodeSays() {
        Binder binder = new Binder();
        assertSame(binder, new ServiceProxy(binder, "descriptor").asBinder());
        ConfigOwner owner = new ConfigOwner() { };
        OwnerList list = new OwnerList(owner);
        assertTrue(list.entries.isEmpty());
        assertSame(owner, list.owner);
        WorkRequestBuilder builder = DefaultWorkRequestFactory.createDefault();
        // Each createDefault call gives a new builder, but all share Defaults.DEFAULT. The encoder
        // rejects a String event with ClassCastException and a null event with
        // NullPointerException.
        assertNotSame(builder, DefaultWorkRequestFactory.createDefault());
        assertSame(Defaults.DEFAULT, builder.defaults);
        assertThrows(ClassCastException.class, () -> MessagingEventEncoder.INSTANCE.encode("event", null));
        assertThrows(NullPointerException.class, () -> MessagingEventEncoder.INSTANCE.encode(null, null));
    }
}
