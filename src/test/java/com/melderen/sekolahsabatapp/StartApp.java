package com.melderen.sekolahsabatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import java.io.FileOutputStream;

/**
 * The start (README): Robolectric as the app's host. It starts the replacement server, launches
 * the manifest's launcher activity the way Android does, does the syncs the app requested as
 * Android's sync manager would, and opens the app again as its user would (the lesson screen
 * reads the lessons when it is shown). Then it writes the screen to a PNG and prints the texts
 * on it. Not a test: surefire runs it only when asked by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The launcher activity is read from the manifest, as Android's launcher does; with none,
        // launch is null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melderen.sekolahsabatapp");
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The server starts before any activity, so requests made at launch find it.
        StubServer.start();
        ActivityController<? extends Activity> first = Robolectric.buildActivity(main, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSyncContentResolver.performSyncs();
        // The first instance ends the way a user leaving would; the second launch shows what the
        // syncs stored.
        first.pause().stop().destroy();
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Laid out by hand at the display size the qualifiers give: 411 by 731 dp at xhdpi (2x) is
        // 822 by 1462 px.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getMeasuredWidth(), screen.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // -Dscreenshot=path changes the output file; the file's folder must already exist.
        String png = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + png);
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // Hidden and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            String page = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            // Script elements are cut so their code isn't printed as text; without DOTALL, .*?
            // only matches a script on one line.
            System.out.println("  " + Html.fromHtml(page.replaceAll("<script>.*?</script>", "")).toString().trim());
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
