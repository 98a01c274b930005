/*
 * Registers itself with the default proximity sensor as soon as it is constructed, sorts each
 * reading into far or near for subclasses, and on unregSensor stops updates and then runs the
 * subclass cleanup hook.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.alternate.page_sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class ProximitySensor implements SensorEventListener {
	private Context       mCtx;
	private SensorManager mSensorManager;
	private Sensor        mProximinySensor;
	
	public ProximitySensor(Context context) {
		mCtx = context;
		initSensor();
		regSensor();
	}
	
	private void initSensor() {
		mSensorManager = (SensorManager) mCtx.getSystemService(Context.SENSOR_SERVICE);
		mProximinySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}
	
	private void regSensor() {
		mSensorManager.registerListener(this, mProximinySensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public final void unregSensor() {
		mSensorManager.unregisterListener(this);
		unregHook();
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float v = event.values[0];
		// A reading at or above the sensor's maximum range counts as far, anything below it as
		// near; e.g. with a maximum of 5, a reading of 5 is far and 0 is near.
		if (v >= mProximinySensor.getMaximumRange()) {
			//远处
			farProc();
		} else {
			//近处
			nearProc();
		}
	}
	
	public abstract void  farProc();//远处处理
	public abstract void  nearProc();//近处处理
	public abstract void  unregHook();
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
