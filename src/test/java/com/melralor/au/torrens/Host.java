package com.melralor.au.torrens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.app.Constants;
import com.melralor.au.torrens.app.SplashScreen;
import com.melralor.au.torrens.course.CourseActivity;
import com.melralor.zubron.ZubronFactory;
import com.microsoft.aad.adal.AuthenticationContext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import stub.BackendServer;
import stub.MailServer;

/**
 * Does the host's part for the start and the tests: starts the stand-ins, points the app's
 * settings at them, launches activities under Robolectric, follows the ones they start, and waits
 * for replies that arrive on other threads.
 */
public class Host {
    public static final String STUDENT = "ana.lopez@student.university.example";
    public static BackendServer backend;
    public static MailServer mail;

    /** Starts the backend stand-in and signs the ADAL stand-in in as the given user (null: none). */
    public static void startStandIns(String adalUser) throws Exception {
        if (backend != null) backend.stop();
        if (mail != null) mail.stop();
        backend = new BackendServer();
        mail = new MailServer();
        System.setProperty(ZubronFactory.SERVER_PROPERTY, backend.getUrl());
        if (adalUser == null) System.clearProperty(AuthenticationContext.USER_PROPERTY);
        else System.setProperty(AuthenticationContext.USER_PROPERTY, adalUser);
        // The core library keeps the preferences of the application it first met; each test has
        // a new application.
        Context app = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[]{MelralorTask.class, ActivityMelralor.class}) {
            Field user = type.getDeclaredField("user");
            user.setAccessible(true);
            user.set(null, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE));
        }
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(Constants.OFFICE365_URL, mail.getUrl()).commit();
        // Each test is a new process to the app: its module caches start from their files, and the
        // file provider finds the new test's folders.
        Field providerPaths = FileProvider.class.getDeclaredField("sCache");
        providerPaths.setAccessible(true);
        ((java.util.Map<?, ?>) providerPaths.get(null)).clear();
        for (String model : MODELS) {
            Class<?> type = Class.forName("com.melralor.au.torrens." + model);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static final String[] MODELS = {"course.model.CourseModel", "grades.model.GradesModel",
            "historicalacademic.model.HistoricalAcademicModel", "messagebb.model.MessageBBModel",
            "announcement.model.AnnouncementModel", "participant.model.ParticipantModel", "schedule.model.ScheduleModel",
            "searchclassroom.model.SearchClassroomModel", "social.model.SocialModel", "contactus.model.ContactUsModel",
            "survey.model.SurveyModel", "survey.model.SurveyQuestionModel", "profile.model.ProfileModel",
            "office365.model.Office365Model", "office365.network.PendingRequestManager", "file.model.FileModel",
            "publicinfo.model.HowToLoginModel"};

    /** Launches the app as the launcher does and returns the screen that SplashScreen opens. */
    public static Activity startApp() throws Exception {
        Activity splash = launch(SplashScreen.class);
        waitFor("the splash screen to finish", splash::isFinishing);
        return follow(splash);
    }

    /** Signs the student (or the given user) in through the public screens; returns the dashboard. */
    public static Activity signIn() throws Exception {
        return signIn(STUDENT);
    }

    public static Activity signIn(String user) throws Exception {
        startStandIns(user);
        Activity welcome = startApp();
        welcome.findViewById(R.id.sign_in).performClick();
        Activity terms = follow(welcome);
        terms.findViewById(R.id.login_layout).performClick();
        Activity login = follow(terms);
        waitFor("the backend's sign-in reply", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }

    /** Signs in, opens the subjects tile and taps the row (4: BUS101, 2: ACC103) of the list. */
    public static CourseActivity openSubject(int row) throws Exception {
        Activity home = signIn();
        home.findViewById(R.id.dash_subject_container).performClick();
        CourseActivity subjects = follow(home);
        ListView list = subjects.findViewById(R.id.course_list);
        waitFor("the subjects", () -> list.getAdapter().getCount() == 6);
        shadowOf(list).performItemClick(row);
        return subjects;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Launches the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds (replies come from worker threads). */
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A condition that can't be read yet (a view or a value not there yet) does not hold. */
    private static boolean holds(Condition condition) {
        try {
            return condition.holds();
        } catch (Exception | AssertionError e) {
            return false;
        }
    }

    /** Writes what the activity shows as a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
