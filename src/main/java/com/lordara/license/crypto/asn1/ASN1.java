package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

public abstract class ASN1 {
		private static final short[] stringTable = {
		110, -109, 106, -80, 14568, -19860, 19861, -9, 71, -2, 15, -49, 44, -2, 3, -1, 
		-1, -9, 9, 6, -51, 51, -76, 65, 5, 6, -75, -18093, 18084, -13920, -752, 
		3720, -2968, 13920, -15062, -661, -4077, 28, 19786, 45, 5, -10, 1, 1, 3, 5, 
		-5, 11, -15, -39, 39, 12, -1, 5, 1, -2, 3, -18, 17, -15, -1, -38, 
		18, -5, -29, 29, 33, 5, -11, -3, 3, -4, 13, -82, -14844, -3276, 18120, -17412, 
		1217, 16221, -26, 14568, -19860, 19861, -9, 67, 12, 6, -7, 6, -49, 44, -2, 
		3, -1, -1, -9, 9, 6, -1, -75, 1, -18093, 18084, -13920, -752, 3720, 
		-2968, 13920, -15062, -661, -4077, 28, 19786, 14568, -19860, 19861, -9, 65, 3, 0, 
		-33, 44, -2, 3, -1, -1, -9, 9, 6, -76, 1, -18093, 18084, -13920, 
		-752, 3720, -2968, 13920, -15062, -661, -4077, 28, 19786, 29, -29 };
	private static int seed = 191;
		protected ASN1Type TYPE;

		boolean indefinite = false;
		boolean constructed = false;
		boolean encodeFlag = false;
		private ASN1Notifier [] notifiers;
		private int notifyArg;

		/**
		 * <p>주어진 노티파이어를 등록하고, 노티파이어 호출 시 전달될 인자 값을 설정한다.</p>
		 * <p> 이미 등록되어 있는 노티파이어가 있다면 이들 역시 그대로 유지된다.</p>
		 * 
		 * @param notifier 등록될 노티파이어
		 * @param arg 노티파이어 호출 시 함께 전달될 인자 값
		 * 
		 */
		 public void addNotifier(ASN1Notifier notifier, int arg) {
		  notifyArg = arg;
		  if (notifiers == null) {
		   notifiers = new ASN1Notifier[1];
		   notifiers[0] = notifier;
		  } else {
		   ASN1Notifier [] newValue = (ASN1Notifier []) Array.newInstance(
		     notifiers.getClass().getComponentType(),
		     notifiers.length + 1);

		   System.arraycopy(notifiers, 0, newValue, 0,
		     Math.min(newValue.length, notifiers.length));
		   notifiers = newValue;
		   notifiers[notifiers.length - 1] = notifier;
		  }
		 }

		 /**
		  * <p>인자로 전달되는 스트림으로부터 이 객체를 디코딩한다.</p>
		  * 
		  * @param in 디코딩할 데이터를 담고 있는 스트림
		  * @param len 디코딩될 데이터의 길이
		  * @exception ASN1Exception 입력 받은 스트림을 이용하여 객체를 초기화 하는데 실패한 경우
		  * @exception IOException 스트림으로부터 데이터를 읽는데 실패한 경우
		  */
		 protected abstract void decode(InputStream in, int len)
		   throws ASN1Exception, IOException;

		 protected abstract void encode(OutputStream out)
		   throws IOException;

		 /** 
		  * Calls every registered notifier and then encodes this object to the <tt>output</tt>.
		  *
		  * @param output Stream to be written the encoded data
		  * @param encodeLen flag stored for the encoding
		  * @exception IOException If an I/O error or a notifier error occurs
		  */
		 public void encodeTo(OutputStream output, boolean encodeLen)
		  throws IOException {
		  // call notifier on each encode time
		  if (notifiers != null) {
		   try {
		    for (int nIdx = 0; nIdx < notifiers.length; nIdx++)
		     notifiers[nIdx].callNotified(this, notifyArg);
		   } catch (ASN1Exception e) {
		    throw new IOException(decodeString(seed & 0x7a, stringTable[58], stringTable[58] | 0xffffc6ee)
		     + e.toString());
		   }
		  }

		  // call abstract encode method
		  this.encodeFlag = encodeLen;
		  encode(output);
		 }
		 
		 /**
		  * 이 객체의 하부에 컴퍼넌트 객체를 추가한다. 
		  * <p>이 클래스에서는 지원되지 않으며 항상 예외가 발생한다.</p>
		  * 
		  * @param component 추가될 컴퍼넌트 객체
		  * @exception ASN1Exception 항상
		  */
		 public void addComponent(ASN1 component)
		   throws ASN1Exception {
		  throw new ASN1Exception(TYPE.getName() + decodeString(stringTable[0], stringTable[37], stringTable[120])); 
		 }
		 
		 /**
		  * 이 타입의 소유한 컴퍼넌트 객체의 수를 반환한다.
		  * 
		  * @return 소유한 컴퍼넌트 객체의 수
		  * @exception ASN1Exception 인터페이스를 지원하지 않는 객체에 대해서 호출된 경우
		  */
		 public int countComponents()
		   throws ASN1Exception {
		  throw new ASN1Exception(TYPE.getName() + decodeString(77, seed & 0x5f, stringTable[120])); 
		 }

		 /**
		  * 주어진 인덱스의 컴퍼넌트 객체를 반환한다.
		  * 
		  * @param index 컴퍼넌트 객체의 인덱스
		  * @return 컴퍼넌트 객체
		  * @exception ASN1Exception 인터페이스를 지원하지 않는 객체에 대해서 호출된 경우
		  */
		 public ASN1 getComponentAt(int index)
		   throws ASN1Exception {
		  throw new ASN1Exception(TYPE.getName() + decodeString(stringTable[120], stringTable[66], stringTable[120])); 
		 }

		 /**
		  * 이 객체의 값을 반환한다.
		  * 
		  * @return 이 객체의 값
		  */
		 public abstract Object getValue();

		 /**
		  * 이 ASN.1 객체의 타입을 반환한다.
		  * 
		  * @return the type
		  */
		 public ASN1Type getAsn1Type() {
		  return TYPE;
		 }
		 
		 /**
		  * 주어진 타입이 <code>ASN1Type.ConSpec</code>이면 이 객체가 <code>ConSpec</code>인지를,
		  * 그렇지 않으면 이 객체의 타입과 같은지를 반환한다.
		  * @param  t 비교될 타입
		  * @return 일치하면 true
		  */
		 public boolean instanceOf(ASN1Type t) {
		  if (t.equals(ASN1Type.ConSpec))
		   return this instanceof ConSpec;
		  return this.TYPE.equals(t);
		 }

		 /**
		  * <p> 이 ASN.1 타입이 CONSTRUCTED타입인지의 여부</p>
		  * 
		  * @return  <code>true</code> constructed
		  */ 
		 public boolean isConstructed() {
		  return constructed;
		 }

		 /**
		  * <p> 이 ASN.1 객체가 부정길이 방법으로 인코딩 되었는가 아닌가를 결정한다.</p>
		  * @return <code>true</code> indefinite 
		  */
		 public boolean isIndefinite() {
		  return indefinite;
		 }

		 /**
		  * 주어진 값을 이 객체에 설정한다.
		  * @param value new value
		  */
		 public abstract void setValue(Object value);

		 public void setIndefinite(boolean indef) {
		  this.indefinite = indef;
		 }

		 @Override
		 public String toString() {
		  StringBuffer str = new StringBuffer();
		  str.append(TYPE.getName());
		  if (constructed) {
		   str.append(decodeString(seed & 0x6e, -stringTable[41], -14588));
		  }

		  if (indefinite) {
		   str.append(decodeString(seed & 0x63, stringTable[18], -14588));
		  }

		  return(str.append(decodeString(seed & 0x3cc, stringTable[120], stringTable[120] | 0xffffc720)).toString());
		 }
		
		// 인코딩된 문자열 테이블로부터 문자열을 복원한다.
		private static String decodeString(int s, int e, int n) {
			short[] st = ASN1.stringTable;
			int c = -14528 - n;
			int pos = s + 4;
			int length = e + 3;
			char[] ca = new char[length];
			int i = 0;
			if (st == null) {
				pos++;
				i = 0;
				c = length + c;
			}
			do {
				ca[i++] = (char) c;
				if (i == length) {
					break;
				}
				c += st[pos++];
			} while(true);
			return new String(ca);
		}
		
}
