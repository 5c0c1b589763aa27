/*
 * Checks the consent window that the launcher opens: its size and the coloured, clickable notice
 * text, the agreement pages it opens through view intents, and the two ways out. Consent is kept
 * in the scc_yinsi_info preferences under isfirstYS. Agreeing writes it and starts the game, and
 * once it is stored, later launches forward to the game and finish at once. Disagree and the back
 * control exit the process without writing it, so the next launch shows the window again.
 * Robolectric gives each test fresh preferences, so every test starts as a first launch.
 */
package com.elvovia.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElvoViaYinsiActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("scc_yinsi_info", Context.MODE_PRIVATE);

    private ElvoViaYinsiActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.elvovia.h5");
        // The launcher entry must be the consent window, not the game.
        assertEquals(ElvoViaYinsiActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ElvoViaYinsiActivity.class, intent).setup().get();
    }

    /**
     * Finds a span of the given type that covers exactly the first occurrence of the word; a wider
     * or narrower span doesn't count, and when none matches the test fails.
     */
    private static <T> T span(TextView view, String word, Class<T> type) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(word);
        for (T span : text.getSpans(start, start + word.length(), type)) {
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + word.length()) {
                return span;
            }
        }
        throw new AssertionError(type.getSimpleName() + " missing on " + word);
    }

    private static CharSequence label(ElvoViaYinsiActivity activity, int button) {
        // Each button is a group whose first child is the TextView carrying its label.
        return ((TextView) ((ViewGroup) activity.findViewById(button)).getChildAt(0)).getText();
    }

    @Test
    public void firstLaunchShowsCenteredNoticeWithLinksAndButtons() {
        ElvoViaYinsiActivity activity = launch();
        assertFalse(activity.isFinishing());
        // The floating window wraps the box, which is sized from the screen.
        assertEquals(Gravity.CENTER, activity.getWindow().getAttributes().gravity);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams box = activity.findViewById(R.id.sch5_activity_yinsi_LL).getLayoutParams();
        // Box size is a share of the screen, with integer division first: a width of 320 gives
        // 320/3 = 106, times 2.45 = 259.7, cut to 259; a height of 470 gives 156 × 1.7 = 265.2,
        // cut to 265.
        assertEquals((int) (screen.widthPixels / 3 * 2.45), box.width);
        assertEquals((int) (screen.heightPixels / 3 * 1.7), box.height);

        TextView notice = activity.findViewById(R.id.sch5_activity_yinsi_tv);
        assertTrue(notice.isShown());
        // All four marked phrases share one opaque colour, but only the two agreement titles are
        // also clickable.
        for (String word : new String[]{"《服务协议》", "《隐私协议》", "存储权限", "电话权限"}) {
            assertEquals(0xFFEB4174, span(notice, word, ForegroundColorSpan.class).getForegroundColor());
        }
        span(notice, "《服务协议》", ClickableSpan.class);
        span(notice, "《隐私协议》", ClickableSpan.class);
        assertTrue(activity.findViewById(R.id.sch5_activity_yinsi_back).isShown());
        assertEquals("同意并继续", label(activity, R.id.sch5_activity_yinsi_tv_agree));
        assertEquals("不同意并退出", label(activity, R.id.sch5_activity_yinsi_tv_disagree));
    }

    @Test
    public void agreementLinksOpenTheAgreementsOutside() {
        ElvoViaYinsiActivity activity = launch();
        TextView notice = activity.findViewById(R.id.sch5_activity_yinsi_tv);

        // Each title opens its own page through an ACTION_VIEW intent handed to the system instead
        // of loading it in the window.
        span(notice, "《服务协议》", ClickableSpan.class).onClick(notice);
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertEquals("https://sdk.sample-vendor.example//api/protocol_as_user/1001.do", service.getDataString());

        span(notice, "《隐私协议》", ClickableSpan.class).onClick(notice);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://sdk.sample-vendor.example//api/protocol_as_yinsi/1001.do", privacy.getDataString());
    }

    @Test
    public void agreeStoresConsentAndLaterLaunchesGoStraightToTheGame() {
        ElvoViaYinsiActivity activity = launch();
        // Agreeing stores false under isfirstYS, starts the game and closes the window.
        activity.findViewById(R.id.sch5_activity_yinsi_tv_agree).performClick();
        assertFalse(prefs.getBoolean("isfirstYS", true));
        assertEquals(ElvoViaH5Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With consent stored, a new launch forwards to the game and finishes without waiting for
        // input.
        ElvoViaYinsiActivity again = launch();
        assertEquals(ElvoViaH5Activity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void disagreeOrBackExitsWithoutStoringConsent() {
        // Both exits are checked the same way, each from a fresh launch.
        for (int id : new int[]{R.id.sch5_activity_yinsi_tv_disagree, R.id.sch5_activity_yinsi_back}) {
            ElvoViaYinsiActivity activity = launch();
            View button = activity.findViewById(id);
            // The click calls System.exit; ExitTrap turns it into an exception so the asserts
            // after it still run.
            ExitTrap.expectExit(button::performClick);
            assertTrue(activity.isFinishing());
            // No consent is written, so the next launch stays open on the notice.
            assertFalse(prefs.contains("isfirstYS"));
            assertFalse(launch().isFinishing());
        }
    }
}
