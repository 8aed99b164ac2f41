/*
 * In registration mode, four captures of one finger enroll it, while four different fingers end in
 * onEnrollmentFailure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.machinezoo.sourceafis.FingerprintTemplate;

import org.junit.Test;

public class EnrollmentTest extends AppletPage
{
	@Test
	public void fourCapturesOfOneFingerEnrollItAndOfFourFingersFail() throws Exception
	{
		open(true);
		// Shifts of 0, 7, -7 and 5 pixels give four views of seed 3.
		place(finger(3, 0), finger(3, 7), finger(3, -7), finger(3, 5));
		captured(4);
		assertTrue(score(new FingerprintTemplate(fmd()), 3) >= 40);
		place(finger(1, 0), finger(2, 0), finger(3, 0), finger(4, 0));
		captured(4);
		assertEquals("onEnrollmentFailure", next());
	}
}
