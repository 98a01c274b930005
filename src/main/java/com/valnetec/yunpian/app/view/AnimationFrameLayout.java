/*
 * Plays a seven-frame radar animation. init inflates a layout into this FrameLayout and keeps its
 * seven ImageViews. A background thread ticks every 200 ms and sends the next frame index to a
 * Handler, which shows that one image and hides the others on the thread that owns the Handler.
 * startAnimation starts the thread and stopAnimation ends it, and the thread can run only once for
 * each view.
 */
package com.valnetec.yunpian.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;

import java.lang.ref.SoftReference;

/** 
 * 
* @ClassName: AnimationFrameLayout 
* @Description: 帧布局动画，每张动画图片要有7张，达到动画放映的效果
*  
 */
public class AnimationFrameLayout extends FrameLayout {
	/**
	 * Indexed 0 to 6 in frame order; the Handler's loop expects exactly seven entries.
	 */
	private ImageView[] 		  m_imageVRadars;
	private SoftReference<Bitmap> m_bitmapRipple;
	private SearchWaveShow 		  waveShow ;
	
	public AnimationFrameLayout(Context context) {
		super(context);
		// Each constructor creates the thread without starting it, so nothing animates until
		// startAnimation is called.
		waveShow = new SearchWaveShow();
		init();
	}

	public AnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		waveShow = new SearchWaveShow();
		init();
	}
	
	public AnimationFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		waveShow = new SearchWaveShow();
		init();
	}
	
	private void init() {
		m_imageVRadars = new ImageView[7];	
		/* 将需要播放的动画资源文件叠加到本布局中 */	
		View v = LayoutInflater.from(getContext()).inflate(R.layout.radar_search_device_anima, this);
		m_imageVRadars[0] = (ImageView) v.findViewById(R.id.radar_ray_1);
		m_imageVRadars[1] = (ImageView) v.findViewById(R.id.radar_ray_2);
		m_imageVRadars[2] = (ImageView) v.findViewById(R.id.radar_ray_3);
		m_imageVRadars[3] = (ImageView) v.findViewById(R.id.radar_ray_4);
		m_imageVRadars[4] = (ImageView) v.findViewById(R.id.radar_ray_5);
		m_imageVRadars[5] = (ImageView) v.findViewById(R.id.radar_ray_6);
		m_imageVRadars[6] = (ImageView) v.findViewById(R.id.radar_ray_7);

	}

	
	//动画的转动是个耗时的操作，它的典型特征通常是在单位时间内不停重绘，因此属于UI更新。而android中更新UI的操作必须位于UI线程，而主线程（UI线程）不能被阻塞,因此通过Handler在UI线程中更新它。
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {   
        // what carries a frame index from 0 to 6, and after each message exactly one image is
        // visible.
        int index = msg.what;
        	for( int i=0;i<7;i++){
        		if( i==index )
        			m_imageVRadars[i].setVisibility(View.VISIBLE);
        		else 
        			m_imageVRadars[i].setVisibility(View.INVISIBLE);
        	}
        }
    };
     
     /** 
      * 
     * @ClassName: SearchWaveShow 
     * @Description: 播放动画的线程
     *  
      */
 private class SearchWaveShow extends Thread{
        private int cnt = 0;
     //running变量是否退出线程
        private volatile boolean running = true;
        //退出此线程
        public void exit(){
            running = false;
            cnt = 0;
        }
        @Override
        public void run() {
            // cnt starts at 0, so the first tick shows frame 1; frame 0 first appears on the
            // seventh tick, 1.4 s in.
            while(running){
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked again after the sleep so that a stop during the wait sends no further
                // frame.
                if(!running)
                    break;
                cnt ++;
                int index = cnt % 7;
                mHandler.sendEmptyMessage(index);
            }
        }
    }
	
 	public void stopAnimation(){
 		waveShow.exit();
 	}
 	
 	public void startAnimation(){
 		// A Thread can be started once: a second call, or a call after stopAnimation, throws
 		// IllegalThreadStateException.
 		waveShow.start();
 	}
 	
}
