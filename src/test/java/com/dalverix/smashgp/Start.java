package com.dalverix.smashgp;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity as the launcher would, with Robolectric as the Android host,
 * and prints what the screen shows. Not run by a plain `mvn test`; run it with
 * `mvn -q -B -ntp test -Dtest=Start`, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Spinner courses = activity.findViewById(R.id.num_course);
        System.out.println("Courses: " + courses.getSelectedItem());
        System.out.println("S/N  Unit  Score  Grade");
        ListView list = activity.findViewById(R.id.list_courses);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.num)).getText() + "    "
                    + ((Spinner) row.findViewById(R.id.unit)).getSelectedItem() + "     "
                    + ((EditText) row.findViewById(R.id.score)).getText() + "  "
                    + ((Spinner) row.findViewById(R.id.grade)).getSelectedItem());
        }
        System.out.println("GPA: " + ((TextView) activity.findViewById(R.id.gp_sol)).getText());
    }
}
