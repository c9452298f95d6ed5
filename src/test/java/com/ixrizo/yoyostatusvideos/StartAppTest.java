/*
 * Seeds two text posts, opens DashboardActivity on a fixed 360x640 dp mdpi screen with native
 * graphics, and waits for the Latest tab's loading view to be gone before it reads anything.
 * shownTexts collects the visible texts, which the test prints and then checks for the tabs, the
 * second post and the bottom bar. writePng captures the window. The drawer is read through the
 * activity's private result field, opened without animation, then read and captured the same way.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


/**
 * Starts the app as a person would open it: the backend stand-in runs on a free local port, the
 * app is pointed at it (yoyostatus.server), and the launcher activity opens. Prints the texts its
 * screen shows (and those of the opened drawer) and writes target/dashboard.png and
 * target/dashboard-drawer.png. Run alone with: mvn -q test -Dtest=StartAppTest
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartAppTest extends AppTest {

    @Test
    public void launcherShowsTabsDrawerAndBottomBar() throws Exception {
        String author = newUser("Asha", "9100000001").getUserId();
        // The first post sends its tags as a JSON array string and the second sends empty tags, so
        // both forms pass through the list.
        call("add_text_entry", "user_id", author, "post_type", "text", "bgcolor", "#3F51B5",
                "description", "Good morning #sunrise", "tags", "[\"sunrise\"]");
        call("add_text_entry", "user_id", author, "post_type", "text", "bgcolor", "#009688",
                "description", "Status of the day", "tags", "");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // loading may not exist until the tab's layout is inflated, hence the null check; GONE
        // marks that the tab has handled its answer.
        waitUntil("the Latest tab's answer", () -> activity.findViewById(R.id.loading) != null
                && activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        View root = activity.getWindow().getDecorView();

        List<String> texts = shownTexts(root);
        System.out.println("Dashboard (backend " + server.getBaseUrl() + ") shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Each expected text must be visible and on screen, because shownTexts leaves out anything
        // else.
        assertTrue("home tab Latest", texts.contains("Latest"));
        assertTrue("home tab Following", texts.contains("Following"));
        assertTrue("the latest post", texts.contains("Status of the day"));
        assertTrue("bottom bar", activity.findViewById(R.id.space) instanceof SpaceNavigationView);
        assertTrue(activity.findViewById(R.id.space).isShown());

        // The field is private, so it is read by reflection; renaming it in DashboardActivity
        // makes this throw NoSuchFieldException.
        Field field = DashboardActivity.class.getDeclaredField("result");
        field.setAccessible(true);
        Drawer drawer = (Drawer) field.get(activity);
        assertNotNull("drawer", drawer);
        assertNotNull(drawer.getDrawerLayout());
        // Captured before the drawer opens, so the first image shows the plain dashboard.
        writePng(root, "dashboard.png");

        // With animation off, a single idle of the main looper is enough for the drawer to count
        // as open.
        drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen());
        // Only the slider is walked, so texts of the dashboard behind the drawer are not counted
        // here.
        List<String> drawerTexts = shownTexts(drawer.getSlider());
        System.out.println("Drawer shows:");
        for (String text : drawerTexts) {
            System.out.println("  " + text);
        }
        assertTrue("drawer items", drawerTexts.size() > 0);
        writePng(root, "dashboard-drawer.png");
    }

    /** Texts of the text views that are shown and at least partly on the screen, in layout order. */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // getGlobalVisibleRect gives false for a view that lies wholly outside the window,
            // such as a slid-out panel, so its text is dropped even though it is shown.
            if (!text.isEmpty() && view.getGlobalVisibleRect(new Rect())) {
                texts.add(text);
            }
        }
        // Buttons are TextViews too and are collected; the walk is depth-first, so a parent's text
        // comes before its children's.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static void writePng(View root, String name) throws Exception {
        // The root must already be laid out, because createBitmap throws IllegalArgumentException
        // for a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
