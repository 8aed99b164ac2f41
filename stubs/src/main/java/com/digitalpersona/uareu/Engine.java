// Stand-in for the U.are.U SDK: the engine that makes FMDs, on SourceAFIS.
// ANSI and ISO FMDs are written in those standard formats; DigitalPersona's own
// DP formats are SourceAFIS's serialized template here.
package com.digitalpersona.uareu;

import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.util.ArrayList;
import java.util.List;

public class Engine
{
	// SourceAFIS's usual score from which two templates are of one finger
	private static final double MATCH_THRESHOLD = 40;

	public interface EnrollmentCallback
	{
		PreEnrollmentFmd GetFmd(Fmd.Format format);
	}

	public static class PreEnrollmentFmd
	{
		public Fmd fmd;
		public int view_index;
	}

	public Fmd CreateFmd(Fid fid, Fmd.Format format) throws UareUException
	{
		try
		{
			return toFmd(new FingerprintTemplate(new FingerprintImage(fid.data, new FingerprintImageOptions().dpi(500))), format);
		}
		catch (RuntimeException e)
		{
			throw new UareUException("no features extracted: " + e);
		}
	}

	// Takes FMDs from the callback until it returns null; null when it gave none or two of them
	// do not match, else the view that matches the others best, in the format asked for.
	public Fmd CreateEnrollmentFmd(Fmd.Format format, EnrollmentCallback callback) throws UareUException
	{
		List<FingerprintTemplate> views = new ArrayList<>();
		for (PreEnrollmentFmd view = callback.GetFmd(format); view != null; view = callback.GetFmd(format))
			views.add(view.fmd.template);

		FingerprintTemplate best = null;
		double bestScore = -1;
		for (FingerprintTemplate view : views)
		{
			FingerprintMatcher matcher = new FingerprintMatcher(view);
			double score = 0;
			for (FingerprintTemplate other : views)
			{
				if (other == view)
					continue;
				double s = matcher.match(other);
				if (s < MATCH_THRESHOLD)
					return null;
				score += s;
			}
			if (score > bestScore)
			{
				best = view;
				bestScore = score;
			}
		}
		return best == null ? null : toFmd(best, format);
	}

	private static Fmd toFmd(FingerprintTemplate template, Fmd.Format format)
	{
		switch (format)
		{
			case ANSI_378_2004:
				return new Fmd(template, FingerprintCompatibility.exportTemplates(TemplateFormat.ANSI_378_2004, template));
			case ISO_19794_2_2005:
				return new Fmd(template, FingerprintCompatibility.exportTemplates(TemplateFormat.ISO_19794_2_2005, template));
			default:
				return new Fmd(template, template.toByteArray());
		}
	}
}
