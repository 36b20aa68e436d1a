/*
 * Fetches a certificate revocation list from a distribution-point URL and parses it into an
 * X509CRL. Each certificate, CRL, provider or I/O failure is passed to Debug.handleException and
 * then wrapped in a TransportException. The no-argument getCRL turns the inherited cdpUrl string
 * into a URL and hands it to getCRL(URL), which branches on the lowercased protocol: one protocol
 * is fetched through URLConnection, and any other ends in an UnsupportedOperationException. Each
 * protocol name, header name, factory type, provider name and message piece is rebuilt at run time
 * by decodeString from the shared encodedData table, so the indices passed in decide which text
 * comes back.
 */
package com.lordara.core.wrapper.cpv;

import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.crl.fetcher.impl.AbstractCRLDataTransporter;
import com.lordara.cpv.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class HttpTransporter extends AbstractCRLDataTransporter {

    /**
     * Shared by every decodeString call, which reads its deltas from here. Several call sites also
     * take their seed arguments from entries of this same table, so changing one entry can alter
     * several rebuilt strings at once.
     */
    private static final byte[] encodedData =
    {94, 7, 64, 17, 35, -7, 9, -17, -4, 3,
            -44, 5, -7, 7, 71, 8, -85, 76, -1, 3,
            -86, 81, 0, -7, -2, -3, 1, 0, -17, -3,
            -70, 87, -22, 13, -72, 10, -2, -6, 1, 42,
            -3, 4, -17, 7, 4, -73, 69, 3, -11, -13,
            71, 8, -85, 76, -1, 3, -86, 81, 0, -7,
            -2, -3, 1, 0, -17, -3, -56, 10, -2, -6,
            32, -5, 3, -7, -14, 10, -5, -78};
    /**
     * Combined with a bitwise AND into some call-site arguments. It is not final, so those
     * arguments depend on its current value.
     */
    private static int seed = 119;

    // Rebuilds an obfuscated string by accumulating deltas from encodedData.
    private static String decodeString(final int lengthSeed, final int indexSeed,
            final int valueSeed) {
        // The output length is 22 - lengthSeed, the first byte is 104 - valueSeed, and 70 -
        // indexSeed is the encodedData position that holds the first delta. For example,
        // lengthSeed 20 gives a two-byte result that uses exactly one table entry.
        final int length = 22 - lengthSeed;
        final int start = 104 - valueSeed;
        final byte[] data = HttpTransporter.encodedData;
        int acc = 70 - indexSeed;
        final byte[] out = new byte[length];
        final int last = length - 1;
        decode: {
            int delta;
            int pos;
            int index;
            if (data == null) {
                delta = start;
                pos = 0;
                index = acc;
            } else {
                final int first = 0;
                out[first] = (byte) start;
                pos = first + 1;
                // A one-byte result stops here, before any table entry is read.
                if (first == last) {
                    break decode;
                }
                delta = data[acc];
                index = acc;
                acc = start;
            }
            while (true) {
                index++;
                final int current = pos;
                // Each further byte is the previous one plus the current delta plus 2, truncated
                // to a byte. Deltas are read from consecutive positions, so an n-byte result uses
                // n - 1 entries starting at the first delta index.
                acc = acc + delta + 2;
                out[current] = (byte) acc;
                pos = current + 1;
                if (current == last) {
                    break;
                }
                delta = data[index];
            }
        }
        // The two-argument String(byte[], int) constructor uses 0 as the high byte, so each byte b
        // becomes the char b & 0xff with no charset involved.
        return new String(out, 0);
    }

    public HttpTransporter(final String cdpUrl) {
        super(cdpUrl);
    }

    public HttpTransporter(final String cdpUrl, final String crlformat) {
        super(cdpUrl, crlformat);
    }

    public HttpTransporter(final URL cdpUrl) {
        super(cdpUrl);
    }

    public HttpTransporter(final URL cdpUrl, final String crlformat) {
        super(cdpUrl, crlformat);
    }

    @Override
    public X509CRL getCRL() throws TransportException {
        try {
            // A malformed cdpUrl is logged and wrapped. A TransportException from the fetch is
            // logged here as well and rethrown as is.
            return this.getCRL(new URL(this.cdpUrl));
        } catch (final MalformedURLException e) {
            Debug.handleException(e);
            throw new TransportException(e);
        } catch (final TransportException e) {
            Debug.handleException(e);
            throw e;
        }
    }

    public X509CRL getCRL(final URL url) throws TransportException {
        final String protocol = url.getProtocol();
        // The match is case-insensitive only because the URL's protocol is lowercased first, so
        // the rebuilt name must itself be lowercase to ever match.
        if (protocol.toLowerCase().equals(HttpTransporter.decodeString(
                HttpTransporter.seed & 26,
                HttpTransporter.encodedData[9], HttpTransporter.encodedData[22]))) {
            InputStream inputStream = null;
            try {

                final URLConnection con = url.openConnection();
                // A null crlformat sends no extra header. Otherwise its value goes into the
                // request property named by the rebuilt string. This must happen before
                // getInputStream, because URLConnection rejects request properties once it is
                // connected.
                if (this.crlformat != null) {
                    final byte x3 = HttpTransporter.encodedData[35];
                    con.setRequestProperty(HttpTransporter.decodeString(
                            x3, x3 | 21, 173 & HttpTransporter.seed),
                            this.crlformat);
                }
                inputStream = con.getInputStream();
                // Both the factory type and the provider name are rebuilt. An unknown provider
                // surfaces as NoSuchProviderException and an unknown type as CertificateException,
                // and both are wrapped below.
                return (X509CRL) CertificateFactory.getInstance(
                        HttpTransporter.decodeString(
                                HttpTransporter.encodedData[3], 60, 16),
                        HttpTransporter.decodeString(15, 458 & HttpTransporter.seed,
                                HttpTransporter.encodedData[70] - 1)).generateCRL(
                        inputStream);

            } catch (final CertificateException e) {
                Debug.handleException(e);
                throw new TransportException(e);
            } catch (final CRLException e) {
                Debug.handleException(e);
                throw new TransportException(e);
            } catch (final NoSuchProviderException e) {
                Debug.handleException(e);
                throw new TransportException(e);
            } catch (final IOException e) {
                Debug.handleException(e);
                throw new TransportException(e);
            } finally {
                // The stream is still null if openConnection or getInputStream failed. Close
                // errors are swallowed so they never replace the returned CRL or the exception
                // already in flight.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final Exception e) {
                    }
                }
            }
        } else if (url.getProtocol().toLowerCase().equals(HttpTransporter.decodeString(
                HttpTransporter.encodedData[3],
                HttpTransporter.encodedData[4], HttpTransporter.encodedData[22]))) {
            // The second recognised protocol is rejected rather than fetched. Its message is the
            // shared rebuilt prefix, then the caller's protocol in its original case, then a
            // suffix that differs from the fallback branch.
            throw new UnsupportedOperationException(
                    HttpTransporter.decodeString(
                            HttpTransporter.encodedData[33],
                            HttpTransporter.encodedData[22], HttpTransporter.encodedData[22] | 24) + protocol + HttpTransporter.decodeString(
                            HttpTransporter.encodedData[22],
                            -HttpTransporter.encodedData[66], -HttpTransporter.encodedData[34]));
        } else {
            // Any other protocol gets the same prefix and protocol but a different rebuilt suffix,
            // so the two rejections can be told apart only by their messages.
            throw new UnsupportedOperationException(
                    HttpTransporter.decodeString(
                            HttpTransporter.encodedData[33],
                            HttpTransporter.encodedData[22], HttpTransporter.encodedData[22] | 24) + protocol + HttpTransporter.decodeString(
                            HttpTransporter.encodedData[41],
                            HttpTransporter.encodedData[41] | 16, -HttpTransporter.encodedData[34]));
        }
    }

}
