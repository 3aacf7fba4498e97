package com.cyvirio.logging.android;

import android.app.Activity;

/**
 * Subclasses get a page-view log each time they become visible, since onStart runs again after
 * returning from the background.
 */
public class AutoLoggingActivity extends Activity {
	// Activty가 시작 될때 호출되는 onStart를 overriding 한다.
	// Activity에서 View가 시작되는 부분에서 회원수집 수신함수를 호출한다.
	@Override
	protected void onStart() {
		super.onStart();
		
		// AMZLogEventAPI 를 생성한다.
		AMZLogEventAPI log = AMZLogEventAPI.getInstance(this);
		
		// AMZLogEventAPI의 ViewPages 함수를 통해 로그전송
		log.onViewPages(this);
	}
}
