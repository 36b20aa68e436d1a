// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.BEREncoder, written from its callers'
// use: the ASN1Encoder writing each outermost element to a stream when it is complete (definite lengths, which
// are valid BER).
package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

public class BEREncoder extends ASN1Encoder
{
	private final OutputStream out;

	public BEREncoder(OutputStream out)
	{
		this.out = out;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return out;
	}

	@Override
	protected void elementDone() throws ASN1Exception
	{
		try
		{
			out.write(buf, 0, size);
			size = 0;
		}
		catch (IOException e)
		{
			throw new ASN1Exception("cannot write ASN.1 output: " + e);
		}
	}
}
