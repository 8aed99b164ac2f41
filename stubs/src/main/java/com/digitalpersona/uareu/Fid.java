// Stand-in for the U.are.U SDK: a captured fingerprint image.
package com.digitalpersona.uareu;

public class Fid
{
	public enum Format { ISO_19794_4_2005 }

	// the bytes of the image file (PNG, JPEG or BMP)
	final byte[] data;

	Fid(byte[] data)
	{
		this.data = data;
	}
}
