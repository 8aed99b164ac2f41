// Stand-in for the U.are.U SDK: the error that its calls throw.
package com.digitalpersona.uareu;

public class UareUException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UareUException(String message)
	{
		super(message);
	}
}
