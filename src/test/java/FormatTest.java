/*
 * The format button clicked before a capture sets the format of the FMD it yields, and the ISO and
 * DP FMDs must still match their finger.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintTemplate;

import org.junit.Test;

public class FormatTest extends AppletPage
{
	/**
	 * The click comes before placing, so the format holds for this capture.
	 */
	private byte[] capture(String format) throws Exception
	{
		click(format);
		place(finger(1, 0));
		captured(1);
		return fmd();
	}

	@Test
	public void selectedFormatIsTheFormatOfTheNextFmd() throws Exception
	{
		open(false);
		assertEquals(TemplateFormat.ANSI_378_2004, TemplateFormat.identify(capture("SelectFormatANSI")));
		byte[] iso = capture("SelectFormatISO");
		assertEquals(TemplateFormat.ISO_19794_2_2005, TemplateFormat.identify(iso));
		assertTrue(score(FingerprintCompatibility.importTemplate(iso), 1) >= 40);
		// DP data is a serialized template, so it is read directly rather than imported.
		assertTrue(score(new FingerprintTemplate(capture("SelectFormatDP")), 1) >= 40);
	}
}
