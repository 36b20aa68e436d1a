package com.lordara.license.crypto;

final class CharSubstitution {
	private static final byte[] byteTable = {
		107, 122, 115, 118, -32, -32, -32, -32, -32, -32, -32, -32, -32, -39, -32, -32, 
		-32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, 
		-32, -32, -32, -32, -32, -32, -32, -38, -32, -32, -32, -32, -32, -32, -32, -32, 
		-32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, 
		-32, -32, -32, 58, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, -32, 
		-32, -32, -32, -42, -32, -32, -32, -32, -32, -32, -58, -32, -32, -32, -32, -32, 
		-58, -32, -32, -32 };
	private char[] alphabet;
	private char[] permutedChars;
	
	// 인코딩된 테이블로부터 94개 문자로 된 문자열을 복원한다.
	private static String decodeString(int s, int e, int n) {
		byte[] st = CharSubstitution.byteTable;
		byte[] ca = new byte[94];
		int c = 48;
		int pos = 4;
		int i;
		if (st == null) {
			pos++;
			c = 4 - c - 31;
			i = 0;
		} else {
			i = 0;
		}
		do {
			ca[i++] = (byte) c;
			if (i == 94) {
				break;
			}
			c = c - st[pos++] - 31;
		} while(true);
		return new String(ca, 0);
	}

	/**
	 * 주어진 시드로 문자 치환표를 만드는 인스턴스 생성
	 */
	CharSubstitution(int seed) {
		// 문자 매핑표에 사용될 알파벳 집합
		alphabet = decodeString(0, 0, 0).toCharArray();

		// 94개 문자의 순열
		permutedChars = new char[94];
		shuffleAlphabet(seed);
	}

	/**
	 * 주어진 랜덤수를 기반으로 임의의 문자들의 순열을 생성해낸다.
	 * @param seed 
	 */
	private void shuffleAlphabet(int seed){
		// 유사랜덤비트생성기 E2ERandom을 초기화
		E2ERandom random = new E2ERandom();
		random.init(seed);

		int[] count = {10, 26, 26, 32}; // 치환대상이 되는 문자의 종류별 개수

		int index;
		int offset = 0;
		String candidates = decodeString(0, 0, 0);

		// 대상 문자들의 일부를 random 값에 의해 index로 선택하고(index) 선택된 문자를 candidates에서 제외시킨다(candidates).
		// 문자가 한번 선택되면 candidates에서 제외되므로 중복문자가 발생하지 않는다.
		for(int countIndex=0; countIndex< count.length; countIndex++){
			// 주어진 문자 종류별로 모두 사용할 수 있는 문자의 순열을 구한다.
			int total = count[countIndex];
			for(int j=0; j< total; j++){
				index = random.next() % count[countIndex];
				permutedChars[offset++] = candidates.charAt(index);
				count[countIndex]--;
				candidates = candidates.substring(0, index) + candidates.substring(index+1);
			}
		}
	}

	/**
	 * <code>shuffleAlphabet()</code>에 의해 결정된 랜덤 대체 문자의 배열을 이용하여 주어진 문자열 <code>str</code>을 치환하여 반환한다.
	 * <p>대상(대체될 문자)에 포함되지 않는 문자는 '\0' 문자로 치환된다.
	 * @param s 치환대상 문자열
	 */
	final String translate(String s){
		// 입력 문자열 s가 null이거나 길이가 0이면 그대로 반환
		if( s != null && s.length() != 0){
			StringBuffer buf = new StringBuffer();
			// 첫번째 문자부터 마지막 문자까지 순환
			for(int i=0; i< s.length(); i++){
				// 대체 준비가 된 문자 집합(permutedChars) 중에서 현재 문자와 일치하는 것이 있는지 검사
				int j;
				for(j=0; j< permutedChars.length; j++){
					// 일치하는 문자를 찾았다면, 그와 인덱스를 같이하는 알파벳(alphabet)을 결과 문자열 버퍼에 추가
					if(permutedChars[j] == s.charAt(i)){
						buf.append(alphabet[j]);
						break;
					}
				}
				// 현재 문자에 대한 대체 문자가 없다면, 대체되지 않은 문자('\0')를 추가
				if(j == permutedChars.length)
					buf.append('\0');
			}
			s = buf.toString();
		}
		return s;
	}
}
