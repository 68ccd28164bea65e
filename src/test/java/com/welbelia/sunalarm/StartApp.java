/*
 * Starts MainActivity under Robolectric and prints a text picture of the main screen to standard
 * output. It prints the title, the location and time zone lines, one line per alarm row with its
 * on or off switch and next alarm time, and the visible drawer items. It asserts nothing; it only
 * fails if a view is missing or has an unexpected type.
 */
package com.welbelia.sunalarm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README "Start the app"): boots SunAlarmApp and MainActivity under Robolectric and prints what the
 * main screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Idling the main looper after setup lets posted work fill the list and the text views
        // before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("\n=== " + activity.getSupportActionBar().getTitle() + " ===\n");
        out.append(text(activity, R.id.text_location)).append(" | ").append(text(activity, R.id.text_timezone)).append('\n');
        RecyclerView list = activity.findViewById(R.id.recycler_view_alarms);
        // getChildCount counts only the rows currently laid out as child views, not every item in
        // the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(((CompoundButton) row.findViewById(R.id.active_switch)).isChecked() ? "[on]  " : "[off] ")
                    .append(text(row, R.id.event_name)).append(" | ").append(text(row, R.id.event_value))
                    .append(" | next alarm: ").append(text(row, R.id.next_alarm_value)).append('\n');
        }
        if (list.getChildCount() == 0) {
            out.append("(no alarms; the + button adds one)\n");
        }
        out.append("Drawer:");
        Menu menu = ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden menu items are skipped.
            if (menu.getItem(i).isVisible()) {
                out.append(i == 0 ? " " : ", ").append(menu.getItem(i).getTitle());
            }
        }
        System.out.println(out);
    }

    /**
     * Reads a TextView's text from either a View or an Activity; any other parent type throws
     * ClassCastException, as does a view id that is not a TextView.
     */
    private static CharSequence text(Object parent, int id) {
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) v).getText();
    }
}
