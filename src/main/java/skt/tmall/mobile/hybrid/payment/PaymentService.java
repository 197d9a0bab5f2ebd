/*
 * Service that only logs its lifecycle, at error level. It cannot be bound: onBind returns null,
 * so clients get no interface.
 */
package skt.tmall.mobile.hybrid.payment;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import skt.tmall.mobile.dialog.AppLogger;

public class PaymentService extends Service {

	
	@Override
	public IBinder onBind(Intent intent) {

		// intent.toString() is called directly, so this line relies on a non-null intent.
		AppLogger.logError("11st-PaymentService", "onBind " + intent.toString());
		
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {		
		
		AppLogger.logError("11st-PaymentService", "onUnbind " + intent.toString());
		
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		AppLogger.logError("11st-PaymentService", "onCreate");
				
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		AppLogger.logError("11st-PaymentService", "onDestroy");
		
		super.onDestroy();
	}	
}
