/*
 * Wraps a buffered stream and caps how many bytes reads and skips may pass through, keeping the
 * count left in `remaining`: -1 means no cap, a positive value is the bytes still allowed, and 0
 * means the cap is used up so reads return -1. Mark and reset go to the wrapped stream and save
 * and restore the count along with its position. Closing drains whatever is left of the capped
 * region and does not close the wrapped stream.
 */
package com.lordara.core.ocsp.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream
{
    /**
     * markedRemaining holds the count saved by mark, so reset can restore it.
     */
    private long remaining = -1L, markedRemaining;
    private BufferedInputStream wrapped;

    /**
     * A size of 0 makes the stream report end of input from the first read.
     */
    public LimitedInputStream(BufferedInputStream raw, int size)
    {
        wrapped = raw;
        remaining = size;
    }

    public final void close() throws IOException
    {
        while(remaining > 0)
        {
            // The loop stops once neither a skip nor a single-byte read makes progress, so a
            // wrapped stream that ends early cannot keep it spinning. The single read covers
            // streams whose skip returns 0 before their end.
            if(skip(remaining) <= 0 && read() == -1)
            {
                break;
            }
        }
    }

    public final void mark(int readAmount)
    {
        wrapped.mark(readAmount);
        // Saving the count with the mark keeps position and cap in step; for example, marking with
        // 10 left, reading 4, then resetting restores 10.
        markedRemaining = remaining;
    }

    public final boolean markSupported()
    {
        return true;
    }

    public final int read() throws IOException
    {
        if(remaining > 0L)
        {
            // The count drops before the wrapped read, so a byte is charged even if the wrapped
            // stream returns -1.
            remaining -= 1L;
            return wrapped.read();
        }
        else if(remaining == -1L)
        {
            return wrapped.read();
        }
        return -1;
    }

    public final int read(byte[] array) throws IOException
    {
        return read(array, 0, array.length);
    }

    public final int read(byte[] array, int start, int length) throws IOException
    {
        if(remaining > 0L)
        {
            // For example, with 3 bytes left and a request for 10, only 3 are asked of the wrapped
            // stream.
            length = (length > remaining ? (int) remaining : length);
            int dataRead = wrapped.read(array, start, length);
            if(dataRead != -1)
            {
                remaining -= dataRead;
            }
            else
            {
                // On end of input the cap switches to -1 (uncapped), so later calls go straight to
                // the wrapped stream and report its own end.
                remaining = -1L;
            }
            return dataRead;
        }
        else if(remaining == -1L)
        {
            return wrapped.read(array, start, length);
        }
        // Reached when the cap is used up (0).
        return -1;
    }

    public final void reset() throws IOException
    {
        wrapped.reset();
        remaining = markedRemaining;
    }

    /**
     * The amount is cut to the cap before it is passed to the wrapped stream, and only a capped
     * stream deducts what was skipped.
     */
    public final long skip(long amount) throws IOException
    {
        if(remaining == 0L)
        {
            return 0L;
        }
        if(remaining > 0L && amount > remaining)
        {
            amount = remaining;
        }
        long skipped = wrapped.skip(amount);
        if(remaining > 0)
        {
            remaining -= skipped;
        }
        return skipped;
    }
}
