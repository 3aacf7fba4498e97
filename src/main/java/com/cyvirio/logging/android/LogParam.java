package com.cyvirio.logging.android;

/*
 * AMZLogEventAPI의 setParam함수에서 사용하는 파라미터
 * 
 * 회원수집 API를 통해 수집분석되는 항목을 정의
 */
public class LogParam {
	// SetParam의 각 항목중에 유료무료여부 항목에 해당하는 파라미터
	public static final int PAY_FREE = 0; // 무료
	/**
	 * Pay type is sent as an int, while the other items below are strings.
	 */
	public static final int PAY_FEE = 1;  // 유료
	
	// SetParam의 각 항목중에 성별 항목에 해당하는 파라미터
	public static final String GENDER_MAN = "man"; // 남성
	public static final String GENDER_WOMAN = "woman";	// 여성
	
	// SetParam의 각 항목중에 결혼여부 항목에 해당하는 파라미터
	public static final String MARRY_SINGLE = "single";	// 미혼
	public static final String MARRY_MARRIED = "married";   // 기혼
	
	// SetParam의 각 항목중에 제품 항목에 해당하는 파라미터
	public static final String PROD_BUY = "b";	// 구매
	public static final String PROD_INSERT = "i";	// 입력
	public static final String PROD_OUTPUT = "o";	// 출력
	public static final String PROD_EXTRACTALL = "x";	// 일괄추출
	public static final String PROD_VIEW = "v";	// 사용
	
	// SetParam의 각 항목중에 회원 항목에 해당하는 파라미터
	public static final String JOIN_JOIN = "join";	// 회원가입
	public static final String JOIN_WITHDRAW = "withdraw";	// 회원탈퇴
}
