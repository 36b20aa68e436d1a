// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.GeneralName, written from its
// callers' use: the GeneralName CHOICE. A directoryName holds a Name, an otherName an AnotherName, the other forms
// a small holder; toString() gives the bare value (a URI as it is, a directoryName as its DN string).
package com.lordara.asn1.useful;

import java.net.InetAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Locale;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;

public class GeneralName extends ASN1Object
{
	private GeneralNameInterface value;

	public GeneralName()
	{
	}

	public GeneralName(GeneralNameInterface name)
	{
		set(name);
	}

	public void set(GeneralNameInterface name)
	{
		value = name;
		modified = true;
	}

	/** Sets a name of the given CHOICE number from its text (a DN for 4, a dotted OID for 8, an address for 7). */
	public void set(int type, String text)
	{
		if (type == 4)
			set(new Name(text));
		else if (type == 1 || type == 2 || type == 6 || type == 8)
			set(new Simple(type, type == 8 ? new ASN1OID(text).get() : text, null));
		else if (type == 7)
		{
			try
			{
				set(new Simple(7, null, InetAddress.getByName(text).getAddress()));
			}
			catch (java.net.UnknownHostException e)
			{
				throw new IllegalArgumentException(e.toString());
			}
		}
		else
			throw new IllegalArgumentException("GeneralName type " + type + " cannot be set from text");
	}

	public void setNull()
	{
		value = null;
		modified = true;
	}

	public boolean isNullName()
	{
		return value == null;
	}

	public int getType()
	{
		return value == null ? -1 : value.getType();
	}

	public GeneralNameInterface getGeneralNameInterface()
	{
		return value;
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		byte[] tlv = dec.decodeAnyAsByteArray();
		int tag = tlv[0] & 0xFF, type = tag & 0x1F;
		DERDecoder d = new DERDecoder(tlv);
		if (type == 4)
		{
			Name n = new Name();
			int exp = d.decodeExplicit(tag);
			n.decode(d);
			d.endOf(exp);
			value = n;
		}
		else if (type == 0)
		{
			AnotherName n = new AnotherName();
			d.nextIsImplicit(tag);
			n.decode(d);
			value = n;
		}
		else
		{
			d.nextIsImplicit(tag);
			if (type == 1 || type == 2 || type == 6)
				value = new Simple(type, d.decodeIA5String(), null);
			else if (type == 7)
				value = new Simple(type, null, d.decodeOctetString());
			else if (type == 8)
				value = new Simple(type, d.decodeObjectIdentifier().get(), null);
			else
				value = new Simple(type, null, tlv);
		}
		modified = false;
		encoded = tlv;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int type = getType();
		if (type < 0) throw new ASN1Exception("empty GeneralName");
		if (type == 4)
		{
			int exp = enc.encodeExplicit(ASN1Tag.makeExplicitTag(4));
			((Name) value).encode(enc);
			enc.endOf(exp);
			return;
		}
		Simple s = type == 0 ? null : (Simple) value;
		if (type == 3 || type == 5)
		{
			enc.encodeAny(s.bytes);
			return;
		}
		enc.nextIsImplicit(type == 0 ? ASN1Tag.makeExplicitTag(0) : ASN1Tag.makeContextTag(type));
		if (type == 0)
			((AnotherName) value).encode(enc);
		else if (type == 7)
			enc.encodeOctetString(s.bytes);
		else if (type == 8)
			enc.encodeObjectIdentifier(new ASN1OID(s.text));
		else
			enc.encodeIA5String(s.text);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof GeneralName)
		{
			GeneralNameInterface v = ((GeneralName) o).value;
			return value == null ? v == null : value.equals(v);
		}
		return value != null && o instanceof GeneralNameInterface && value.equals(o);
	}

	@Override
	public int hashCode()
	{
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString()
	{
		return value == null ? "" : value.toString();
	}

	public String toString(boolean full)
	{
		return toString();
	}

	/** rfc822Name (1), dNSName (2), URI (6) and registeredID (8) as text; iPAddress (7) and the others as bytes. */
	static final class Simple implements GeneralNameInterface
	{
		final int type;
		final String text;
		final byte[] bytes;

		Simple(int type, String text, byte[] bytes)
		{
			this.type = type;
			this.text = text;
			this.bytes = bytes;
		}

		@Override
		public int getType()
		{
			return type;
		}

		/** The host part a constraint applies to: the domain of a mailbox, the host of a URI. */
		private String host()
		{
			String t = text.toLowerCase(Locale.ROOT);
			if (type == 1) return t.substring(t.indexOf('@') + 1);
			if (type == 6)
			{
				try
				{
					String h = new URI(text).getHost();
					if (h != null) return h.toLowerCase(Locale.ROOT);
				}
				catch (Exception e)
				{
					// not a URI: taken as a host
				}
			}
			return t;
		}

		/** True if a (a name) lies within the subtree b (a host, or ".domain", or for DNS a parent domain, or empty). */
		private static boolean within(Simple a, Simple b)
		{
			if (a.type == 7)
			{
				int n = a.bytes.length;
				if (b.bytes.length != 2 * n) return false;
				for (int i = 0; i < n; i++)
					if ((a.bytes[i] & b.bytes[n + i]) != (b.bytes[i] & b.bytes[n + i])) return false;
				return true;
			}
			String name = a.host(), base = b.text.toLowerCase(Locale.ROOT);
			if (base.isEmpty()) return true; // an empty base holds every name of its form (RFC 5280 4.2.1.10)
			if (a.type == 1 && base.indexOf('@') >= 0) return false;
			if (base.startsWith(".")) return name.endsWith(base);
			if (a.type == 2) return name.endsWith("." + base);
			return name.equals(base);
		}

		@Override
		public int constrains(GeneralNameInterface other)
		{
			if (!(other instanceof Simple) || ((Simple) other).type != type) return -1;
			Simple o = (Simple) other;
			if (equals(o)) return 0;
			if (type == 1 || type == 2 || type == 6 || type == 7)
			{
				if (within(this, o)) return 1;
				if (within(o, this)) return 2;
			}
			return 3;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof Simple) || ((Simple) o).type != type) return false;
			Simple s = (Simple) o;
			return text != null ? (type == 1 || type == 2 ? text.equalsIgnoreCase(s.text) : text.equals(s.text))
				: Arrays.equals(bytes, s.bytes);
		}

		@Override
		public int hashCode()
		{
			return type ^ (text != null ? text.toLowerCase(Locale.ROOT).hashCode() : Arrays.hashCode(bytes));
		}

		@Override
		public String toString()
		{
			if (text != null) return text;
			if (type == 7 && (bytes.length == 4 || bytes.length == 16))
			{
				try
				{
					return InetAddress.getByAddress(bytes).getHostAddress();
				}
				catch (java.net.UnknownHostException e)
				{
					// cannot happen for 4 or 16 bytes
				}
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		}
	}
}
