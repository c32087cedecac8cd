/*
 * Robolectric tests check SettingsParcel's round trip through a Parcel and when SignalsCollector
 * sets itself up. Its initLatch reads 0 when set-up ran in the constructor, and 1 while set-up
 * waits on the shared executor ch0.a. holdExecutor blocks that executor with a task waiting on a
 * latch, so a test can see the pending state and then release it. Calls to d, a and b are recorded
 * and read back as one string through g, e and c. The D1 flag in oq.c() moves set-up to the
 * executor and is reset after each test.
 */
package lanrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.internal.ads.ch0;
import com.google.android.gms.internal.ads.oq;
import com.google.android.gms.internal.ads.wg0;
import com.google.android.gms.internal.ads.zu;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanrivelTest {
    private static final Context CONTEXT = RuntimeEnvironment.getApplication();

    @After
    public void flags() {
        // Without this reset, a test that sets D1 to true would leave executor set-up on for the
        // tests after it.
        oq.c().set(zu.D1, false);
    }

    private static SettingsParcel roundTrip(SettingsParcel settings) {
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // Reading has to start at position 0, where writeToParcel began writing, or
        // createFromParcel would read from the end of the data.
        parcel.setDataPosition(0);
        SettingsParcel read = (SettingsParcel) SettingsParcel.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once the copy is read.
        parcel.recycle();
        return read;
    }

    @Test
    public void settingsComeBackFromAParcel() {
        SettingsParcel read = roundTrip(new SettingsParcel(true, false, "unit-1", true, 2.5f, 320, false, true, true));
        assertTrue(read.showAds);
        assertFalse(read.testMode);
        assertEquals("unit-1", read.adUnit);
        assertTrue(read.bannerEnabled);
        assertEquals(2.5f, read.density, 0f);
        assertEquals(320, read.width);
        assertFalse(read.autoRefresh);
        assertTrue(read.allowZoom);
        assertTrue(read.trackImpressions);
        // The eight-argument constructor, which takes no ad unit, still carries width 320 through
        // the parcel.
        assertEquals(320, roundTrip(new SettingsParcel(true, false, true, 2.5f, 320, false, true, true)).width);
    }

    // keeps the SDK's executor busy until the latch is counted down
    private static CountDownLatch holdExecutor() {
        CountDownLatch gate = new CountDownLatch(1);
        ch0.a.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    private static MotionEvent touch(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void offTheMainThreadTheSignalsAreSetUpAtOnceAndHandedEachCall() throws Exception {
        // Built on a separate thread, off Robolectric's main thread, so set-up runs inside the
        // constructor and initLatch is already at zero.
        Future<SignalsCollector> made = Executors.newSingleThreadExecutor().submit(() -> new SignalsCollector(CONTEXT, new wg0("unit", false)));
        SignalsCollector collector = made.get();
        assertEquals(0, collector.initLatch.getCount());
        collector.d(touch(1, 2));
        collector.a(3, 4, 5);
        View view = new View(CONTEXT);
        view.setId(7);
        collector.b(view);
        // Each call is recorded as its name and arguments, joined by ';'. e puts the given string
        // and a colon in front, and c puts 'view:' in front.
        assertEquals("d(1.0,2.0);a(3,4,5);b(7)", collector.g(CONTEXT));
        assertEquals("ad:d(1.0,2.0);a(3,4,5);b(7)", collector.e(CONTEXT, "ad", view));
        assertEquals("view:d(1.0,2.0);a(3,4,5);b(7)", collector.c(CONTEXT, view, null));
    }

    @Test
    public void onTheMainThreadTheSignalsAreSetUpOnTheExecutorAndEarlierTouchesAreQueuedInOrder() {
        CountDownLatch gate = holdExecutor();
        // Built on the test thread, which is Robolectric's main thread, so set-up waits behind the
        // held task and initLatch stays at 1 while the three calls are made.
        SignalsCollector collector = new SignalsCollector(CONTEXT, new wg0("unit", false));
        collector.d(touch(1, 1));
        collector.a(2, 2, 2);
        collector.d(touch(3, 3));
        assertEquals(1, collector.initLatch.getCount());
        gate.countDown();
        // Once the gate opens, g reports the calls made before set-up, in the order they were
        // made.
        assertEquals("d(1.0,1.0);a(2,2,2);d(3.0,3.0)", collector.g(CONTEXT));
    }

    @Test
    public void whenAsyncIsAllowedTheSignalsAreSetUpOnTheExecutorFromAnyThread() throws Exception {
        // With D1 on, even a collector built off the main thread has initLatch at 1, unlike the
        // first signals test.
        oq.c().set(zu.D1, true);
        CountDownLatch gate = holdExecutor();
        SignalsCollector collector = Executors.newSingleThreadExecutor()
                .submit(() -> new SignalsCollector(CONTEXT, new wg0("unit", false))).get();
        assertEquals(1, collector.initLatch.getCount());
        collector.d(touch(1, 1));
        gate.countDown();
        // The touch made while set-up waited is still reported after the release.
        assertEquals("d(1.0,1.0)", collector.g(CONTEXT));
    }
}
