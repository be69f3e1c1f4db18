/*
 * Robolectric tests that drive MainActivity through its course-count spinner, its per-row unit and
 * grade spinners and its score boxes, then check the rows, the GPA text and the shared text. Each
 * test gets a fresh activity from open(). Every change is followed by draining the main looper, so
 * the checks see the list and GPA after the activity has reacted.
 */
package com.dalverix.smashgp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ListView list;

    @Before
    public void open() {
        // A person touches the screen: in touch mode ListView keeps no selected row to move focus to.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup() takes the activity through create, start and resume, so its views are attached
        // before the looper is drained.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list_courses);
        // Drains work posted during start-up so the ListView has laid out its row children before
        // any test reads them.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(View spinner, int position) {
        ((Spinner) spinner).setSelection(position);
        idle();
    }

    private View view(int row, int id) {
        // getChildAt counts laid-out children, not adapter positions; the two match here only
        // because the few rows all fit on screen unscrolled.
        return list.getChildAt(row).findViewById(id);
    }

    private EditText score(int row) {
        return (EditText) view(row, R.id.score);
    }

    private Object selected(int row, int id) {
        return ((Spinner) view(row, id)).getSelectedItem();
    }

    private int background(int row) {
        // The cast holds only while the row background is set as a plain colour drawable.
        return ((ColorDrawable) view(row, R.id.item_back).getBackground()).getColor();
    }

    private String gpa() {
        return ((TextView) activity.findViewById(R.id.gp_sol)).getText().toString();
    }

    /** Two courses: row 1 at unit index unit1 with grade index grade1, row 2 likewise. */
    private void twoCourses(int unit1, int grade1, int unit2, int grade2) {
        // Course-count position 1 gives two rows, as the second test shows when it shrinks from
        // three rows to two.
        select(activity.findViewById(R.id.num_course), 1);
        select(view(0, R.id.unit), unit1);
        select(view(0, R.id.grade), grade1);
        select(view(1, R.id.unit), unit2);
        select(view(1, R.id.grade), grade2);
    }

    @Test
    public void opensWithOneCourseOfGradeA() {
        assertEquals(1, list.getChildCount());
        assertEquals("1", ((TextView) view(0, R.id.num)).getText().toString());
        assertEquals("1", selected(0, R.id.unit));
        assertEquals("A", selected(0, R.id.grade));
        assertEquals("70-100", score(0).getText().toString());
        assertEquals("5.0", gpa());
    }

    @Test
    public void courseCountSetsRowsAndEvenRowsGetTheAlternateColour() {
        select(activity.findViewById(R.id.num_course), 2);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), ((TextView) view(i, R.id.num)).getText().toString());
        }
        assertEquals(Color.WHITE, background(0));
        // The second row (S/N 2, index 1) takes the alternate colour, while rows at index 0 and 2
        // stay white.
        assertEquals(activity.getResources().getColor(R.color.alt_row_back), background(1));
        assertEquals(Color.WHITE, background(2));

        select(activity.findViewById(R.id.num_course), 1);
        assertEquals(2, list.getChildCount());
        // Checking the adapter count as well shows the third row is removed from the data, not
        // just hidden.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", ((TextView) view(1, R.id.num)).getText().toString());
    }

    @Test
    public void unitsAndGradesWeighTheGpaAndAGradeShowsItsRange() {
        twoCourses(2, 0, 1, 2);
        assertEquals("4.2", gpa());
        assertEquals("50-59", score(1).getText().toString());
    }

    @Test
    public void typedScoreChoosesTheGradeAndAnEmptyBoxGoesBackToA() {
        twoCourses(2, 0, 1, 2);
        // Focus comes from touch, as a user would give it, before text is typed.
        score(0).requestFocusFromTouch();
        score(0).setText("45");
        idle();
        assertEquals("D", selected(0, R.id.grade));
        assertEquals("45", score(0).getText().toString());
        // Turning the first course from A to D lowers the GPA from 4.2 to 2.4.
        assertEquals("2.4", gpa());

        score(0).setText("abc");
        idle();
        // Text that is not a number leaves the last grade in place, and 150 does too.
        assertEquals("D", selected(0, R.id.grade));
        score(0).setText("150");
        idle();
        assertEquals("D", selected(0, R.id.grade));

        score(0).setText("");
        // The box is emptied, and only moving focus to the second row's box restores A and the
        // earlier 4.2.
        score(1).requestFocusFromTouch();
        idle();
        assertEquals("A", selected(0, R.id.grade));
        assertEquals("4.2", gpa());
    }

    @Test
    public void shareSendsTheTableAndGpaAsText() {
        twoCourses(2, 0, 0, 5);
        activity.findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The expected text reuses the shown GPA, so the shared GPA must match the screen.
        assertEquals("S/N  Unit  Grade\n"
                + "1.        3        A\n"
                + "2.        1        F\n"
                + "GPA = " + gpa() + "\n"
                + "From market://details?id=com.dalverix.smashgp",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Units 3 and 1 at A (5.0) and F (0) give (3×5 + 1×0) / 4 = 3.75.
        assertEquals("3.75", gpa());
    }

    @Test
    public void gpaIsRoundedHalfUpToTwoPlaces() {
        twoCourses(4, 0, 2, 5);
        // An F course adds units but no points, so the mean of this pair needs rounding to two
        // places.
        assertEquals("3.13", gpa());
    }
}
