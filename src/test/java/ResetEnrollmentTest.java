/*
 * Two captures of seed 4 before resetEnrollment are dropped, so only the four captures of seed 5
 * after it enroll that finger.
 */
import static org.junit.Assert.assertTrue;

import com.machinezoo.sourceafis.FingerprintTemplate;

import org.junit.Test;

public class ResetEnrollmentTest extends AppletPage
{
	@Test
	public void capturesBeforeTheResetDoNotCount() throws Exception
	{
		open(true);
		place(finger(4, 0), finger(4, 7));
		captured(2);
		click("resetEnrollment");
		place(finger(5, 0), finger(5, 7), finger(5, -7), finger(5, 5));
		captured(4);
		assertTrue(score(new FingerprintTemplate(fmd()), 5) >= 40);
	}
}
