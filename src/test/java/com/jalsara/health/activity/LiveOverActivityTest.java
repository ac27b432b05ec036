/*
 * Checks the screen shown to the host when a live ends: it reads the lecturer's name and viewer
 * count from the intent extras and closes on tap.
 */
package com.jalsara.health.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jalsara.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's screen after the live. */
@RunWith(RobolectricTestRunner.class)
public class LiveOverActivityTest {

    @Test
    public void showsTheLecturerAndTheViewersAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveOverActivity.class)
                .putExtra("lecturerImg", "").putExtra("lecturerName", "王建国").putExtra("peopleNum", "12");
        LiveOverActivity a = Robolectric.buildActivity(LiveOverActivity.class, intent).setup().get();
        assertEquals("王建国", ((TextView) a.findViewById(R.id.tv_lecturer_name)).getText().toString());
        assertEquals("观看人数12人", ((TextView) a.findViewById(R.id.tv_people_num)).getText().toString());
        a.findViewById(R.id.tv_close).performClick();
        assertTrue(a.isFinishing());
    }
}
