package host;

/*
 * Stand-in for the device that hosts the app: under Robolectric it launches an activity as the
 * system does, goes on to the activities the app itself starts (handing a result back to the
 * activity that asked for it), and runs the main thread while the servers' replies arrive.
 * The start command (AppStart) and the tests drive the app through it. A new AppHost is a new app
 * process: the content providers the manifest declares are created first, as the system does, and
 * the permissions granted at install are granted.
 */

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class AppHost {
    /** Intents the app started that no activity of its own answers (share, camera, gallery...). */
    public final List<Intent> outsideIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public AppHost() {
        try {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            for (ProviderInfo info : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // the manifest's install-time permissions; the others are asked for at run time
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent());
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> activity, Intent intent) {
        stack.add(Robolectric.buildActivity(activity, intent).setup());
        requestCodes.add(-1);
        run(200);
        return (T) current();
    }

    /** The device turns: the activity on top is made again from its saved state, as the system does. */
    public void rotate() {
        stack.get(stack.size() - 1).recreate();
        run(200);
    }

    /** The user leaves the app and comes back to it: the activity on top stops, then starts and resumes again. */
    public void leaveAndReturn() {
        stack.get(stack.size() - 1).pause().stop();
        stack.get(stack.size() - 1).restart().resume();
        run(200);
    }

    /** The activity on top. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main thread for the given time, following the activities the app starts. */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs the main thread until the condition holds, or the time is up; tells which. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (true) {
            // The device's clock runs with real time, so delayed messages and timers fall due.
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            follow();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private void follow() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
                start(activity, started.intent, started.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing())
                finish(i);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Activity caller, Intent intent, int requestCode) {
        Class<? extends Activity> activity = null;
        if (intent.getComponent() != null) {
            try {
                activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                activity = null;
            }
        }
        if (activity == null) {
            outsideIntents.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty())
                finish(stack.size() - 1);
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(activity, intent);
        // one started for a result knows who asked, as getCallingActivity tells it
        if (requestCode >= 0)
            shadowOf(started.get()).setCallingActivity(caller.getComponentName());
        stack.add(started.setup());
        requestCodes.add(requestCode);
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity finished = controller.get();
        if (!finished.isDestroyed())
            controller.pause().stop().destroy();
        if (index == stack.size() && index > 0) {
            ActivityController<? extends Activity> caller = stack.get(index - 1);
            if (requestCode >= 0)
                shadowOf(caller.get()).callOnActivityResult(requestCode,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            if (!caller.get().isFinishing())
                caller.resume();
        }
    }
}
