/*
 * Holds and serializes the status entry for one certificate. It covers the certificate ID, a good,
 * revoked or unknown status, revocation time and optional reason, thisUpdate, optional nextUpdate
 * and optional extensions. decode fills these fields from an ASN.1 sequence in that order, and
 * encode writes them back in the same order. The setters mark the object modified. The Date
 * getters and setters work on copies, so callers never share the stored Date instances.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;

import java.util.Date;

/**
 * This class represents the OCSP <code>SingleResponse</code>, which holds the
 * status of a single certificate.
 * 
 */
public class SingleResponse extends ASN1Object
{
	/** Certificate is good. */
	public final static int good = 0;
	/** Certificate was revoked. */
	public final static int revoked = 1;
	/** Certificate's status is not known. */
	public final static int unknown = 2;
	private final static byte[] decodeTable = {8,-42,-124,-37,-37,11,-12,1,-5,
		10,-10,-1,15,-9,-6,84,-51,-33,19,-19,15,-25,9,-19,8,11,2,-17,15,1,68
		,-84,19,-6};
	/**
	 * Context tags in status order: [0] primitive (128) for good, [1] constructed (161) for
	 * revoked, [2] primitive (130) for unknown.
	 */
	private static int[] statusTags =
	{ 128, 161, 130 };
	/**
	 * Decides whether encode writes the [0] reason inside the revoked sequence; revocationReason
	 * alone cannot tell a missing reason from reason 0.
	 */
	private boolean hasReason;
	private CertID certID = new CertID();
	private int status = good;
	private Date revocationTime = null;
	private int revocationReason = 0;
	private Date thisUpdate = null;
	private Date nextUpdate = null;
	private Extensions extensions = new Extensions();

	/**Decodes an encoded string from the decode table.
	 * @param flag Selects the string length.
	 * @param tag Selects the start offset in the decode table.
	 * @param len Selects the first character.
	 */
	private static String decodeString(int flag, int tag, int len)
	{
		// Length, start offset and first byte are linear in the arguments; after that, each byte
		// is the previous one minus the next table entry.
		int l = 18 - (flag * 4), i = 21 - (tag * 17), t = 85 - (len * 12);
		byte[] data = decodeTable;
		byte[] buf = new byte[l];
		int last = l - 1;
		int c = 0;
		if (data == null)
			t = -last + i++;
		while (true)
		{
			buf[c] = (byte)t;
			if(c == last) break;
			t -= data[i++];
			c++;
		}
		return new String(buf, 0);
	}

	public void addExtension(Extension x)
	{
		modified = true;
		extensions.add(x);
	}
	public void clearExtensions()
	{
		modified = true;
		extensions.clear();
	}
	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
		{
		// The order is fixed: certID, then status, then thisUpdate, then optional [0] nextUpdate,
		// then optional [1] extensions, each read in sequence.
		int old = dec.decodeSequence();
		certID.decode(dec);

		int type = dec.decodeChoice(statusTags);

		if (type == good)
		{
			// This is an error, status tags can't be zero.
			int index = decodeTable[7];
			throw new ASN1Exception(decodeString(index, (int)(index - 1), (int)(index - 1)));
		}
		else if (type == statusTags[0]) // good
		{
			dec.nextIsImplicit(type);
			dec.decodeNull();
			status = good;
		}
		else if (type == statusTags[1]) // revoked
		{
			dec.nextIsImplicit(type);
			int seq = dec.decodeSequence();
			revocationTime = dec.decodeGeneralizedTime();
			// A true result means the optional [0] reason is absent, so the reason resets to 0 and
			// is not re-encoded.
			if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
			{
				hasReason = false;
				revocationReason = 0;
			}
			else
			{
				int reason = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
				revocationReason = dec.decodeEnumeration();
				hasReason = true;
				dec.endOf(reason);
			}
			dec.endOf(seq);
			status = revoked;
		}
		else
		{ // unknown
			dec.nextIsImplicit(type);
			dec.decodeNull();
			status = unknown;
		}

		thisUpdate = dec.decodeGeneralizedTime();
		// Resetting here keeps a nextUpdate from an earlier decode on this instance from surviving
		// when the new input omits it.
		nextUpdate = null;
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
		{
			int next = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
			nextUpdate = dec.decodeGeneralizedTime();
			dec.endOf(next);
		}

		// Extensions are cleared for the same reason, so a decode replaces them rather than adding
		// to them.
		extensions.clear();
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
		{
			int data = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
			extensions.decode(dec);
			dec.endOf(data);
		}

		dec.endOf(old);
		}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
		{
		int pos = enc.encodeSequence();
		certID.encode(enc);

		// The status constant doubles as the tag number: good 0 gives [0] NULL, unknown 2 gives
		// [2] NULL, and revoked 1 gives [1] and a sequence.
		if (status == good || status == unknown)
		{ // good or unknown
			enc.nextIsImplicit(ASN1Tag.makeContextTag(status));
			enc.encodeNull();
		}
		else if (status == revoked)
		{ // revoked
			enc.nextIsImplicit(ASN1Tag.makeContextTag(status));
			int seq = enc.encodeSequence();
			enc.encodeGeneralizedTime(revocationTime);
			if (hasReason)
			{
				int exp =
					enc.encodeExplicit(ASN1Tag.makeContextTag(0));
				enc.encodeEnumeration(revocationReason);
				enc.endOf(exp);
			}
			enc.endOf(seq);
		}
		else
		{
			// Only reachable when setStatus stored a value outside 0 to 2.
			int index = decodeTable[7];
			throw new ASN1Exception(decodeString(index - 1, decodeTable[7], decodeTable[7]));
		}

		// A missing thisUpdate takes the current time and keeps it, so later encodes and
		// getThisUpdate return that same instant.
		if (thisUpdate == null) thisUpdate = new Date();
		enc.encodeGeneralizedTime(thisUpdate);
		if (nextUpdate != null)
		{
			int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
			enc.encodeGeneralizedTime(nextUpdate);
			enc.endOf(exp);
		}

		// An empty extension list is omitted entirely rather than written as an empty [1].
		if (extensions.size()>0)
		{
			int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
			extensions.encode(enc);
			enc.endOf(exp);
		}

		enc.endOf(pos);
		}

	public CertID getCertID()
	{
		return certID;
	}
	public byte[] getExtensionValue(String oid)
	{
		Extension x = extensions.getExtension(oid);
		if (x != null) return x.getExtValue();
		else return null;
	}
	public Date getNextUpdate()
	{
		if (nextUpdate == null) return null;
		else return new Date(nextUpdate.getTime());
	}
	public int getRevocationReason()
	{
		return revocationReason;
	}
	public Date getRevocationTime()
	{
		// A revocation time set earlier stays stored after a status change, but it is returned
		// only while the status is revoked.
		if (status == revoked && revocationTime != null)
			return new Date(revocationTime.getTime());
		else return null;
	}
	public Date getThisUpdate()
	{
		return new Date(thisUpdate.getTime());
	}
	public boolean isStatusGood()
	{
		return (status == good);
	}
	public boolean isStatusRevoked()
	{
		return (status == revoked);
	}
	public boolean isStatusUnknown()
	{
		return (status == unknown);
	}
	public void removeExtension(String oid)
	{
		modified = true;
		extensions.remove(oid);
	}
	public void setCertID(CertID id)
	{
		modified = true;
		certID = id;
	}
	public void setNextUpdate(Date updt)
	{
		modified = true;
		// A null date throws NullPointerException from getTime.
		nextUpdate = new Date(updt.getTime());
	}
	public void setStatus(int status)
	{
		modified = true;
		this.status = status;
	}
	public void setStatusGood()
	{
		modified = true;
		status = good;
	}
	public void setStatusRevoked(Date time)
	{
		setStatusRevoked(time, 0);
		// The two-argument overload sets hasReason to true, so it is cleared afterward to leave
		// the reason out of the encoding.
		hasReason = false;
	}
	public void setStatusRevoked(Date time, int reason)
	{
		modified = true;
		revocationTime = new Date(time.getTime());
		revocationReason = reason;
		hasReason = true;
		status = revoked;
	}
	public void setStatusUnknown()
	{
		modified = true;
		status = unknown;
	}
	public void setThisUpdate(Date updt)
	{
		modified = true;
		thisUpdate = new Date(updt.getTime());
	}
}
