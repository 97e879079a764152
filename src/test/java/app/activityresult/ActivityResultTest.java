/*
 * Robolectric tests of ResultRegistry, with the test class acting as its own LifecycleOwner and
 * driven by hand. Launches are read back from ShadowActivity and answered by calling
 * dispatchResult as onActivityResult would. Further tests cover parcel round trips and toString of
 * ActivityResult and IntentSenderRequest, plus PermissionHelper.hasAllPermissions. JUnit builds a
 * fresh instance per test, so each test gets a new activity, registry and lifecycle.
 */
package app.activityresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import activity.ResultRegistry;
import com.galdeza.PermissionHelper;
import compat.ResultContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest implements LifecycleOwner {
    /**
     * createUnsafe skips main-thread checks, and the state moves only when a test sends an event.
     */
    private final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);
    /**
     * A fully set-up activity, so its shadow records every startActivityForResult call.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ResultRegistry registry = new ResultRegistry(activity);
    /**
     * The callback appends here, so tests check both the parsed values and how many arrived.
     */
    private final List<Object> results = new ArrayList<>();

    /** Starts the input intent; its result is the code and the returned "book" extra. */
    private final ResultContract contract = new ResultContract() {
        @Override
        public Intent createIntent(Context context, Object input) {
            // A non-Intent input fails this cast, which the failing-launch test relies on.
            return (Intent) input;
        }

        @Override
        public Object parseResult(Intent data, int resultCode) {
            // RESULT_OK is -1, so an OK result with book b1 parses to "-1:b1".
            return resultCode + ":" + (data == null ? null : data.getStringExtra("book"));
        }
    };

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Moves to STARTED first. A LifecycleRegistry replays events to a new observer up to its
     * current state, so the observer from register starts there too.
     */
    private ActivityResultLauncher register() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        return registry.register("pick", this, contract, results::add);
    }

    /** Launches, and answers as the started activity would, through the activity's onActivityResult. */
    private void launchAndAnswer(ActivityResultLauncher launcher) {
        launcher.launch(new Intent("com.galdeza.PICK"));
        // Consumes the recorded launch, whose request code is the one the registry chose for pick.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.galdeza.PICK", started.intent.getAction());
        // True means the code mapped back to a key, and the contract then sees RESULT_OK and the
        // book extra.
        assertTrue(registry.dispatchResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("book", "b1")));
    }

    @Test
    public void launchedResultReachesTheCallbackParsed() {
        launchAndAnswer(register());
        assertEquals(List.of("-1:b1"), results);
        // 999 belongs to no key, so nothing is delivered and results keep a single entry.
        assertFalse(registry.dispatchResult(999, Activity.RESULT_OK, null));

        IntentSender sender = new IntentSender(new Binder());
        // The request code is given directly, and an IntentSenderRequest takes the intent-sender
        // path instead of createIntent.
        registry.dispatch(7, contract, new IntentSenderRequest(sender, new Intent("fill"), 2, 3));
        ShadowActivity.IntentSenderRequest sent = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(sender, sent.intentSender);
        assertEquals(7, sent.requestCode);
        assertEquals("fill", sent.fillInIntent.getAction());
        assertEquals(3, sent.flagsValues);
    }

    @Test
    public void resultWhileStoppedIsHeldUntilStartAndDeliveredOnce() {
        ActivityResultLauncher launcher = register();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // After ON_STOP no binding remains, so from now on a result cannot reach the callback
        // directly.
        assertTrue(registry.keyToBinding.isEmpty());
        launchAndAnswer(launcher);
        // The answer was parked in savedState rather than delivered.
        assertTrue(results.isEmpty());
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Delivered at the first ON_START only; the second stop and start still leave one entry.
        assertEquals(List.of("-1:b1"), results);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Once destroyed, pick has no request code, because dispatchResult had already taken it
        // out of launchedKeys, which unregister checks.
        assertFalse(registry.keyToRequestCode.containsKey("pick"));
    }

    @Test
    public void unregisteredKeysCannotLaunchAndFailedLaunchesLeaveNoMark() {
        ActivityResultLauncher launcher = register();
        // Unregisters pick through a second launcher object, after which the first launcher must
        // refuse to launch.
        new ActivityResultUnregisterLauncher(registry, "pick", contract).unregister();
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> launcher.launch(new Intent()));
        assertTrue(error.getMessage().contains("unregistered ActivityResultLauncher"));

        // A second key, which gets the next request code.
        ActivityResultLauncher failing = registry.register("fail", this, contract, results::add);
        // An ArrayList is no Intent, so the cast in createIntent throws out of launch.
        assertThrows(ClassCastException.class, () -> failing.launch(new ArrayList<>()));
        // The throw left no key marked as launched.
        assertTrue(registry.launchedKeys.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds so the creator reads from where writeToParcel began.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void resultsAndSenderRequestsSurviveParcels() {
        ActivityResult withData = roundTrip(new ActivityResult(new Intent("done").putExtra("book", "b1"), 5), ActivityResult.CREATOR);
        assertEquals(5, withData.resultCode);
        assertEquals("b1", withData.data.getStringExtra("book"));
        assertNull(roundTrip(new ActivityResult(null, 0), ActivityResult.CREATOR).data);
        assertEquals("ActivityResult{resultCode=RESULT_OK, data=null}", new ActivityResult(null, -1).toString());
        assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=null}", new ActivityResult(null, 0).toString());
        // Codes other than -1 and 0 print as plain numbers.
        assertTrue(new ActivityResult(null, 5).toString().startsWith("ActivityResult{resultCode=5,"));

        IntentSender sender = new IntentSender(new Binder());
        IntentSenderRequest request = roundTrip(new IntentSenderRequest(sender, new Intent("fill"), 2, 3), IntentSenderRequest.CREATOR);
        assertEquals(sender, request.sender);
        assertEquals("fill", request.fillInIntent.getAction());
        assertEquals(3, request.flagsValues);
        assertNull(roundTrip(new IntentSenderRequest(sender, null, 0, 0), IntentSenderRequest.CREATOR).fillInIntent);
    }

    @Test
    public void permissionsAreAllGrantedOrNot() {
        Application app = RuntimeEnvironment.getApplication();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // An empty list counts as all granted, while one of the two granted below is not enough.
        assertTrue(PermissionHelper.hasAllPermissions(app, new String[0]));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(PermissionHelper.hasAllPermissions(app, both));
        shadowOf(app).grantPermissions(both);
        assertTrue(PermissionHelper.hasAllPermissions(app, both));
    }
}
