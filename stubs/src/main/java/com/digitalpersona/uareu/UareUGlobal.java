// Stand-in for the U.are.U SDK: the entry points to its readers and its engine.
package com.digitalpersona.uareu;

public class UareUGlobal
{
	public static ReaderCollection GetReaderCollection() throws UareUException
	{
		return new ReaderCollection();
	}

	public static Engine GetEngine()
	{
		return new Engine();
	}
}
