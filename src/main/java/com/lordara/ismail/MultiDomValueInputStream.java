/*
 * Presents one quote-delimited value from a shared underlying stream as its own stream. Unless
 * told the opening quote was already consumed, it first skips input up to the first single quote.
 * It then returns bytes until a closing quote or an '&', reporting which one stopped it. A caller
 * reads segments in turn by creating a new instance with isFindStartValue true after each '&'.
 */
package com.lordara.ismail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MultiDomValueInputStream extends InputStream{
	InputStream pIns = null;
	
	boolean isFindStartValue = false;
	
	boolean isFindMultiValue = false;
	
	boolean isFindEndValue = false;
	
	boolean isClosed = false;
	
	int filteredReadCount = 0;
	public MultiDomValueInputStream(InputStream ins, boolean isFindStartValue){
		pIns = ins;
		this.isFindStartValue = isFindStartValue;
	}
	
	@Override
	public int read() throws IOException{
		if(isClosed ) return -1;
		
		int bit;
		if(!isFindStartValue){
			while(true){
				bit = pIns.read();
				// End of input also ends the search, and the next read then returns -1 as well.
				if(bit == '\'' || bit == -1){
					isFindStartValue = true;
					break;
				}
			}
		}
		
		bit = pIns.read();
		if(bit == '\\'){
			// A backslash drops the following byte and returns the one after it; input \'x yields
			// x, which is still tested as a terminator.
			pIns.read();
			bit = pIns.read();
		}
		
		if(bit == '\''){
			// Once closed, reads return -1 without touching the underlying stream, leaving it
			// positioned just after the terminator for the next instance.
			isClosed = true;
			isFindEndValue = true;
			bit = -1;						//종료 문자열
		}else if(bit == '&'){
			isClosed = true;
			isFindMultiValue = true;
			bit = -1;
		}
		
		if(bit != -1){
			filteredReadCount++;
		}
		return bit;
	}
	
	public boolean isFindEndValue(){
		return isFindEndValue;
	}
	
	public boolean isFindMultiValue(){
		return isFindMultiValue;
	}
	
	public int getReadedCount(){
		return filteredReadCount;
	}
	
	public static void main(String argv[]) throws Exception{
		ByteArrayInputStream bais = new ByteArrayInputStream("VALUE='&abc&defg'".getBytes());
		
		InputStream ins = null;
		String value = null;
		boolean cont = false;
		while(true){
			// For VALUE='&abc&defg' this prints an empty value with count 0, then abc with 3, then
			// defg with 4, stopping at the closing quote.
			ins = new MultiDomValueInputStream(bais, cont);
			value = IOUtils.toString(ins);
			
			System.out.println("Value("+((MultiDomValueInputStream)ins).getReadedCount()+") : " + value);
			
			
			if(((MultiDomValueInputStream)ins).isFindEndValue()){
				break;
			}
			cont = true;
		}
	}
}
