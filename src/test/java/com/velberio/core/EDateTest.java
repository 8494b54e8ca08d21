/*
 * Checks that an EDate set to year, month and day prints as "2010/12/05", and that both parse and
 * setValue read that text back to an equal date. setValue also writes the label onto the given
 * button.
 */
package com.velberio.core;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The date of the library's date pickers, read back from the text it writes. */
@RunWith(RobolectricTestRunner.class)
public class EDateTest {

	@Test
	public void aLabelReadsBackAsTheSameDate() {
		EDate december = new EDate();
		december.setYear(2010);
		// The month is zero-based here: 11 prints as 12.
		december.setMonth(11);
		december.setDay(5);
		assertEquals("2010/12/05", december.getLabel());

		EDate parsed = new EDate();
		parsed.parse("2010/12/05");
		assertEquals(0, december.compareTo(parsed));

		EDate set = new EDate();
		Button button = new Button(RuntimeEnvironment.getApplication());
		set.setValue("2010/12/05", button);
		assertEquals(0, december.compareTo(set));
		assertEquals("2010/12/05", button.getText().toString());
	}
}
