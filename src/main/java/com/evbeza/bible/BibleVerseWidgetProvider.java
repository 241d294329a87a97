/*
 * Fills every instance of the home-screen verse widget with one verse from a fixed in-code pool,
 * picked from the current day of year and hour at the moment the system calls onUpdate. The chosen
 * VerseItem supplies both the text shown on the widget and the book, chapter and verse extras of
 * the tap intent. Tapping launches MainActivity, which reads those extras and asks the loaded web
 * page to jump to that verse. No state is kept between updates: the verse is worked out again from
 * the clock on each call.
 */
package com.evbeza.bible;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Daily Verse Widget for The WAY.
 *
 * Shows a different verse each hour, cycling through a built-in pool of
 * classic verses. Tapping the widget opens The WAY to that exact verse.
 */
public class BibleVerseWidgetProvider extends AppWidgetProvider {

    /** A small struct for the widget's verse pool. */
    public static class VerseItem {
        /**
         * Label shown in the widget's reference line. The tap intent carries the book, chapter and
         * verse fields below, not this string.
         */
        public final String ref;
        public final String text;
        /**
         * Lowercase key with no spaces and any leading digit kept, as in "1corinthians".
         * MainActivity passes it to the page's onWidgetJumpToVerse as a string argument without
         * changing it.
         */
        public final String book;
        public final int chapter;
        public final int verse;
        public VerseItem(String ref, String text, String book, int chapter, int verse) {
            this.ref = ref; this.text = text; this.book = book;
            this.chapter = chapter; this.verse = verse;
        }
    }

    // Classic verses. Each maps to a real book/chapter/verse so taps open
    // the right spot inside the reader.
    public static final VerseItem[] VERSES = new VerseItem[] {
        new VerseItem("John 1:1",      "In the beginning was the Word, and the Word was with God, and the Word was God.",     "john",       1,  1),
        new VerseItem("Romans 8:28",   "And we know that for those who love God all things work together for good, for those who are called according to his purpose.", "romans", 8, 28),
        new VerseItem("John 17:3",     "And this is eternal life, that they know you, the only true God, and Jesus Christ whom you have sent.", "john", 17, 3),
        new VerseItem("Romans 12:12",  "Rejoice in hope, be patient in tribulation, be constant in prayer.",                  "romans",     12, 12),
        new VerseItem("Philippians 4:13","I can do all things through him who strengthens me.",                              "philippians", 4, 13),
        new VerseItem("Galatians 2:20","I have been crucified with Christ. It is no longer I who live, but Christ who lives in me.", "galatians", 2, 20),
        new VerseItem("Matthew 6:33",  "But seek first the kingdom of God and his righteousness, and all these things will be added to you.", "matthew", 6, 33),
        new VerseItem("Matthew 11:28", "Come to me, all who labor and are heavy laden, and I will give you rest.",            "matthew",    11, 28),
        new VerseItem("John 14:6",     "Jesus said to him, 'I am the way, and the truth, and the life. No one comes to the Father except through me.'", "john", 14, 6),
        new VerseItem("John 3:16",     "For God so loved the world, that he gave his only Son, that whoever believes in him should not perish but have eternal life.", "john", 3, 16),
        new VerseItem("Romans 12:2",   "Do not be conformed to this world, but be transformed by the renewal of your mind.",   "romans",     12, 2),
        new VerseItem("1 Corinthians 13:13", "So now faith, hope, and love abide, these three; but the greatest of these is love.", "1corinthians", 13, 13),
        new VerseItem("Hebrews 11:1",  "Now faith is the assurance of things hoped for, the conviction of things not seen.",   "hebrews",    11, 1),
        new VerseItem("James 1:22",    "But be doers of the word, and not hearers only, deceiving yourselves.",                "james",      1,  22),
        new VerseItem("1 John 4:19",   "We love because he first loved us.",                                                   "1john",      4,  19),
        new VerseItem("Revelation 21:4","He will wipe away every tear from their eyes, and death shall be no more.",           "revelation", 21, 4),
        new VerseItem("Ephesians 2:8", "For by grace you have been saved through faith. And this is not your own doing; it is the gift of God.", "ephesians", 2, 8),
        new VerseItem("Colossians 3:2","Set your minds on things that are above, not on things that are on earth.",            "colossians", 3, 2),
        new VerseItem("2 Timothy 1:7", "For God gave us a spirit not of fear but of power and love and self-control.",         "2timothy",   1, 7),
        new VerseItem("1 Peter 5:7",   "Casting all your anxieties on him, because he cares for you.",                          "1peter",     5, 7),
        new VerseItem("Mark 10:27",    "With man it is impossible, but not with God. For all things are possible with God.",   "mark",       10, 27),
        new VerseItem("Luke 1:37",     "For nothing will be impossible with God.",                                              "luke",       1,  37),
        new VerseItem("Acts 1:8",      "But you will receive power when the Holy Spirit has come upon you.",                    "acts",       1,  8),
        new VerseItem("John 8:12",     "I am the light of the world. Whoever follows me will not walk in darkness.",           "john",       8,  12),
        new VerseItem("Matthew 28:20", "And behold, I am with you always, to the end of the age.",                             "matthew",    28, 20),
    };

    /**
     * Every widget id passed in gets the same verse, because the index is computed once, before
     * the loop.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Pick the verse for this hour (deterministic)
        Calendar cal = Calendar.getInstance();
        // Day of year runs from 1 to 366 and hour from 0 to 23, so this value lies between 24 and
        // 8807 and is never negative. Example: 2 January at 03:00 gives 2*24+3 = 51.
        int hourOfYear = (cal.get(Calendar.DAY_OF_YEAR) * 24) + cal.get(Calendar.HOUR_OF_DAY);
        // With 25 verses in the pool, 51 % 25 = 1, which selects Romans 8:28. Because 24 is one
        // less than 25, the same clock hour on the next day lands one entry earlier in the pool.
        int idx = Math.abs(hourOfYear % VERSES.length);
        VerseItem v = VERSES[idx];

        for (int appWidgetId : appWidgetIds) {
            // A fresh RemoteViews is built for each id. The widget_verse layout must contain the
            // three view ids set below.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_verse);
            views.setTextViewText(R.id.widget_verse_ref, v.ref);
            // The verse text is wrapped in literal double quotes for display; the reference is
            // shown without them.
            views.setTextViewText(R.id.widget_verse_text, "\"" + v.text + "\"");

            // Tap → open MainActivity with jump-to extras
            Intent openIntent = new Intent(context, MainActivity.class);
            // These keys must match the ones MainActivity.handleWidgetJump reads. There, the
            // presence of "book" alone decides whether a jump happens.
            openIntent.putExtra("book", v.book);
            openIntent.putExtra("chapter", v.chapter);
            openIntent.putExtra("verse", v.verse);
            // NEW_TASK lets the launch start from the widget host rather than from an activity.
            // CLEAR_TOP removes any activities above an existing MainActivity in its task.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and the same target, all widgets resolve to one PendingIntent,
            // and FLAG_UPDATE_CURRENT replaces its extras with this verse's. That holds together
            // because every widget shows the same verse. FLAG_IMMUTABLE is added only from API 23,
            // the level that introduced it.
            PendingIntent pi = PendingIntent.getActivity(
                context, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
            );
            // The click target is the root view, so a tap anywhere on the widget opens the verse.
            views.setOnClickPendingIntent(R.id.widget_root, pi);

            // Nothing changes on screen until this call pushes the finished views to this widget
            // id.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
