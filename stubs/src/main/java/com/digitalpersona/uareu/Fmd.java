// Stand-in for the U.are.U SDK: a fingerprint template (FMD) in one of its formats.
package com.digitalpersona.uareu;

import com.machinezoo.sourceafis.FingerprintTemplate;

public class Fmd
{
	public enum Format { ANSI_378_2004, ISO_19794_2_2005, DP_PRE_REG_FEATURES, DP_VER_FEATURES, DP_REG_FEATURES }

	// the template that the data was written from, for the engine to match
	final FingerprintTemplate template;
	private final byte[] data;

	Fmd(FingerprintTemplate template, byte[] data)
	{
		this.template = template;
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}
}
