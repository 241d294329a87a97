/*
 * Checks that every placed verse widget shows the verse chosen for the current hour and that
 * tapping it starts the reader at that verse. The test computes the expected entry itself from the
 * clock and the provider's VERSES table. It then creates two widgets through Robolectric's widget
 * manager and inspects each widget's rendered view and launch intent.
 */
package com.evbeza.bible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BibleVerseWidgetProviderTest {

    @Test
    public void everyWidgetShowsTheVerseOfTheHourAndATapOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        Calendar now = Calendar.getInstance();
        // Hour of year is day-of-year times 24 plus the hour, so day 3 at 05:00 gives 77; with ten
        // verses, 77 % 10 picks entry 7.
        int hourOfYear = now.get(Calendar.DAY_OF_YEAR) * 24 + now.get(Calendar.HOUR_OF_DAY);
        BibleVerseWidgetProvider.VerseItem expected = BibleVerseWidgetProvider.VERSES[hourOfYear % BibleVerseWidgetProvider.VERSES.length];

        for (int id : widgets.createWidgets(BibleVerseWidgetProvider.class, R.layout.widget_verse, 2)) {
            View widget = widgets.getViewFor(id);
            assertEquals(expected.ref, ((TextView) widget.findViewById(R.id.widget_verse_ref)).getText().toString());
            // The verse text is expected wrapped in literal double quotes, while the reference is
            // shown unchanged.
            assertEquals("\"" + expected.text + "\"",
                ((TextView) widget.findViewById(R.id.widget_verse_text)).getText().toString());

            // Clicking the root fires the widget's pending intent, so the next started activity on
            // the application is the tap's intent.
            widget.findViewById(R.id.widget_root).performClick();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(expected.book, tap.getStringExtra("book"));
            // A default of -1 makes a missing chapter or verse extra fail the comparison instead
            // of passing silently.
            assertEquals(expected.chapter, tap.getIntExtra("chapter", -1));
            assertEquals(expected.verse, tap.getIntExtra("verse", -1));
        }
    }
}
