// Stand-in for the U.are.U SDK: the readers plugged in. The one reader here is
// the folder that the system property uareu.reader names, while it exists.
package com.digitalpersona.uareu;

import java.io.File;
import java.util.ArrayList;

public class ReaderCollection extends ArrayList<Reader>
{
	private static final long serialVersionUID = 1L;

	public void GetReaders() throws UareUException
	{
		clear();
		String folder = System.getProperty("uareu.reader");
		if (folder != null && new File(folder).isDirectory())
			add(new Reader(new File(folder)));
	}
}
