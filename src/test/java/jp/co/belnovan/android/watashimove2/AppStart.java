package jp.co.belnovan.android.watashimove2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandIns;

/**
 * The start command (README): brings up the server stand-in, starts the app from the manifest's
 * launcher activity and prints the screen it reaches, its visible texts and a screenshot's path.
 *
 *   mvn -q test -Dtest=AppStart [-Dstart.member=ID:PASSWORD] [-Dstart.companion=READINGS]
 *       [-Dstart.steps="button_app_agree"]
 *
 * start.member registers a member (with a filled-in profile) on the server stand-in first.
 * start.companion installs the companion app's stand-in holding the readings given (CompanionApp).
 * start.steps lists what the user does next, in order, separated by commas: an id name taps that
 * view, and a shown text taps a view without an id (a tab); id=text types the text into that field;
 * back presses the back key. After each step the screen is printed again.
 * Not a test: surefire's default names leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = QueuedJobs.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.start();
        String member = System.getProperty("start.member", "");
        if (member.contains(":")) {
            String[] idAndPassword = member.split(":", 2);
            StandIns.store().addUser(idAndPassword[0], idAndPassword[1]).setProfile("19850703", 1, 171.5f, 13);
        }
        String companion = System.getProperty("start.companion");
        if (companion != null) {
            CompanionApp.install(companion);
        }
        StartDriver app = new StartDriver();
        app.launch();
        report(app, 0);
        String steps = System.getProperty("start.steps", "").trim();
        int shot = 1;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            int eq = step.indexOf('=');
            if (eq > 0) {
                app.type(step.substring(0, eq).trim(), step.substring(eq + 1));
                continue;
            }
            if (step.trim().equals("back")) {
                System.out.println("== back");
                app.back();
            } else {
                System.out.println("== tap " + step.trim());
                app.tap(step.trim());
            }
            report(app, shot++);
        }
    }

    private static void report(StartDriver app, int n) throws Exception {
        System.out.println("== screen: " + app.describe());
        for (String text : app.visibleTexts()) {
            System.out.println("   " + text);
        }
        File png = app.screenshot(new File("target/start/screen-" + n + ".png"));
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
