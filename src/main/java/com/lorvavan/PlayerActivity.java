/*
 * Plays one lecture video whose stream path, title and IDs arrive as intent extras, and shows a
 * related web page below it. onCreate reads the extras, sizes the VideoView to a 16:9 box in
 * playVideo, wires the play/pause button and the seek bar, and loads the page through playWebView.
 * It then starts progressUpdater, which reposts itself every 200 ms to copy the playback position
 * into the seek bar and the time label. The static fields stopPosition and videoState hold the
 * resume position and the playing flag for the button, the lifecycle callbacks and the updater.
 * When an orientation change reaches onConfigurationChanged, landscape hides every control except
 * the video and attaches the stock MediaController, and portrait restores them.
 */
package com.lorvavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.net.URLEncoder;
import java.util.Calendar;

public class PlayerActivity extends Activity {

	private TextView homeTitle = null;		
	private VideoView mainVideo = null;
	private WebView detailView = null;
	private ImageButton bPlay = null;
	
	/**
	 * Created in playVideo but attached to the VideoView only while in landscape; portrait sets
	 * the controller to null again.
	 */
	private static MediaController mediaController = null;
	
	/**
	 * Millisecond position that playback resumes from. The pause button, seeks and onPause write
	 * it; resume and onResume read it. The updater hides the spinner once the current position
	 * passes it.
	 */
	private static int stopPosition= 0;
	private static int startPosition= 0;
	private static int screenWidth = 0;
	private static long screenHeight = 0;	
	private static int videoHeight = 0;	
	/**
	 * True while the video is meant to be playing. onPrepared and the button set it; the button
	 * and onCompletion clear it. onResume restarts playback only when it is true.
	 */
	private static boolean videoState = false;	
	
	/**
	 * Filled from the intent extras in onCreate and read by playVideo and the page URL.
	 */
	public static String vedioPath = null;
	public static String courseID = null;
	public static String lectureID = null;
	public static String detailURL = null;
	public static String lectureTitle = null;
	private AudioManager audio; 
	
	private SeekBar videoSeekBar;	// 탐색바
    private Handler handler;		// 핸들러
    private Runnable progressUpdater; 
	public TextView textView;  		// 동영상 재생바의 텍스트 뷰
	public ProgressBar progress;	// 대기창 및 프로그래스바  	
		
	    
    private static final int MSG_TIMER_EXPIRED = 1;				//메시지 번호 지정
    /**
     * Seconds allowed between two back presses; multiplied by MILLIS_IN_SEC this gives the 2000 ms
     * delay for the expiry message and the exit window.
     */
    private static final int BACKKEY_TIMEOUT = 2;				//백버튼 눌렀을 시 대기 시간
    private static final int MILLIS_IN_SEC = 1000;
    private boolean mIsBackKeyPressed = false;					//백버튼 눌린상태 구분 변수
    private long mCurrTimeInMillis = 0;

  
    /**
     * A delayed MSG_TIMER_EXPIRED clears mIsBackKeyPressed, so a second back press only counts
     * within the timeout.
     */
    private Handler mTimerHandler = new Handler() 
    {
        public void handleMessage(Message msg) 
        {
            switch(msg.what) 
            {
                case MSG_TIMER_EXPIRED : 
                {
                    mIsBackKeyPressed = false; 
                }
                break;
            }
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		//타이틀 미출력
		setContentView(R.layout.player_main);		
		
		/*
		 *	전달인자 수신 
		 */
				Bundle bundle = getIntent().getExtras(); 				
					// These keys must match the extras that SplashActivity puts into the intent.
					lectureID = bundle.getString("lectureID");
					courseID = bundle.getString("courseID");								
					vedioPath = bundle.getString("vedioPath");
					lectureTitle = bundle.getString("lectureTitle");
										
					// String.valueOf turns a null ID into the text "null", so the URL is always
					// built. An empty path only raises the closing alert, and onCreate still goes
					// on to build the screen.
					detailURL = "http://media.example/cms/playlist.asp?courseID="+URLEncoder.encode(String.valueOf(courseID))+"&lectureID="+URLEncoder.encode(String.valueOf(lectureID)); 
					
					// 동영상 재생을 위한 URL이 없을시 에러 처리.
					if (vedioPath == null || vedioPath.isEmpty()) 
					{							
						// 메시지 띄우고 입력받은 후에 어플리케이션 종료 처리.
						AlertShow("네트워크가 연결되지 않았거나 원활하지 않습니다. 네트워크 확인 후 다시 접속해 주세요!");
					}				
		
		
		/*  
		 *	Activity 화면 구성
		 */
			homeTitle = findViewById(R.id.title_home);		//상단 제목 부분 텍스트.
				homeTitle.setVisibility(View.VISIBLE);					
				homeTitle.setText(lectureTitle);
			
			progress = findViewById(R.id.videoPB); 		// 동영상 버퍼링에 사용할 프로그래스바
				progress.setVisibility(View.INVISIBLE);
						
			// playVideo needs progress to be looked up first, because both its body and its catch
			// block change the spinner's visibility.
			mainVideo = findViewById(R.id.videoView);		//동영상 재생 VideoView  
				playVideo();
			
			//음량 처리를 위한 객체 생성 > 하드키 음량 처리
			audio=(AudioManager)getSystemService(Service.AUDIO_SERVICE);  
					
			bPlay = findViewById(R.id.bPlay);			// 동영상 재생/정지 버튼
			textView = findViewById(R.id.textView1);		// 동영상 시간 부분 텍스트
			videoSeekBar = findViewById(R.id.videoSeekBar);	// 동영상 프로그래스바
			videoSeekBar.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {						
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}					
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) { 	
							// The spinner appears while the user drags; the updater hides it once
							// playback moves past stopPosition.
							progress.setVisibility(View.VISIBLE);
						}								
						@Override
						public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
							// Only user drags seek. The updater's own setProgress calls arrive
							// with fromUser false, so they never cause a seek.
							if(fromUser) {
								
								// 아래 코드는 SeekBar 이동시 동영상 위치 동기화를 위함
								mainVideo.seekTo((int)(((progress*1.0)/seekBar.getMax())* mainVideo.getDuration()));							
								// Maps the bar position to milliseconds. The updater sets max to
								// the duration, so for example progress 150000 of max 600000 gives
								// 0.25 × 600000 = 150000 ms. Before the first update the default
								// max is used, so 25 of 100 means 25% of the duration.
								stopPosition= (int)(((progress*1.0)/seekBar.getMax())*mainVideo.getDuration());
								// 아래 코드는 직접 SeekBar를 이동시키기 위함
								seekBar.setProgress(progress);								
							}
						}
					}
			);											
						
			bPlay.setOnClickListener(
					new View.OnClickListener() {						
						@Override
						public void onClick(View v)	{
							// Pausing records the position so that the next press seeks back to
							// it.
							if( videoState ) {
								mainVideo.pause();  
								bPlay.setImageResource(R.drawable.play);
								stopPosition = mainVideo.getCurrentPosition();
								videoState = false; 
							} else {								
								mainVideo.seekTo( stopPosition ); 
								mainVideo.start(); 
								videoState = true;  				
								progress.setVisibility(View.VISIBLE);
								// Refreshes the bar and label at once instead of waiting for the
								// next 200 ms tick.
								progressUpdater.run();				
								bPlay.setImageResource(R.drawable.pause);
								// Read again right after start, so the updater hides the spinner
								// only once the position moves beyond this point.
								stopPosition = mainVideo.getCurrentPosition();
							}														
						}	
					}
			);	
								
			detailView = findViewById(R.id.detailView);		// 상세 웹뷰 뷰어
				playWebView();
				detailView.loadUrl(detailURL);
		
		
		// 동영상 재생 시간과 프로그래스 동기화 관련 처리  
			handler = new Handler();
				// Runs on the main thread through handler and keeps itself scheduled until
				// onDestroy removes it.
				progressUpdater = new Runnable(){
					
					@Override
					public void run() {
						if( videoState ) {
							startPosition = mainVideo.getCurrentPosition();
							// Max is set to the duration on each tick, so progress values are
							// milliseconds.
							videoSeekBar.setMax( mainVideo.getDuration());
							videoSeekBar.setProgress( startPosition );
							textView.setText( getHmsTime( startPosition )  +"/"+ getHmsTime( mainVideo.getDuration()));
							// Once the position passes stopPosition, playback is advancing: the
							// spinner goes, and the layout switches to match-parent width and
							// wrap-content height, replacing the fixed 16:9 size from playVideo.
							if( startPosition >  stopPosition ) {
								progress.setVisibility(View.GONE);
								RelativeLayout.LayoutParams paramsVVL = (RelativeLayout.LayoutParams) mainVideo.getLayoutParams();
								paramsVVL.height = RelativeLayout.LayoutParams.WRAP_CONTENT;	//WRAP_CONTENT를 변경하면 동영상 화면 크기 조정 -> 동영상 화면 Layout과 연계됨.
								paramsVVL.width = RelativeLayout.LayoutParams.MATCH_PARENT; //MATCH_PARENT를 변경하면 동영상 화면 크기 조정 -> 동영상 화면 Layout과 연계됨.
								mainVideo.setLayoutParams(paramsVVL);
							}
						}
						// The repost happens even while paused, so the loop keeps running and
						// resumes updating as soon as videoState turns true.
						handler.postDelayed(this, 200); // 0.2초
					}
				};				
			// The first call starts the repeating chain.
			progressUpdater.run();		
	}	
	
	/**
	 * Formats minutes:seconds with no hour field; anything under one second shows as 00:01. For
	 * example, 75000 ms gives s=75, which is "01:15", and 3725000 ms gives "62:05".
	 */
	public String getHmsTime(long milis) {								
		//밀리세컨드 (milis)-> MM:SS  
		long s = milis / MILLIS_IN_SEC;	//sec
		if(s < 1){ s=1 ; }
	
		StringBuffer hhmm = new StringBuffer(50);
		//분:초
		hhmm.append(getRightString( s / 60 )).append(":");
		hhmm.append(getRightString( s % 60));
		
		return hhmm.toString();
	}
	
	/**
	 * Keeps at least two digits. For 5, "005" has length 3, and the substring from min(1,2)=1 is
	 * "05". For 62, "0062" starts at 2, giving "62". For 123, "00123" also starts at 2, giving
	 * "123".
	 */
	public String getRightString(long value) {
	
		String str = "00" + (int) value;
		int len = str.length();
	
		return str.substring(Math.min(len-2, 2), len);	
	}

	
	public void playVideo()
	{
		try 
		{				
			// 16:9 비율로 화면 너비에 맞춰 동영상 높이 계산
			Display display = getWindowManager().getDefaultDisplay();  
		        screenWidth = display.getWidth();  // deprecated API
		        // Integer math: a width of 1080 gives 1080×9/16 = 607.
		        screenHeight = ( screenWidth * 9 / 16); //  16:9 비율
		        videoHeight = (int)screenHeight;
			RelativeLayout.LayoutParams paramsVVL = (RelativeLayout.LayoutParams) mainVideo.getLayoutParams();
			paramsVVL.width = screenWidth;
			paramsVVL.height = videoHeight;
			mainVideo.setLayoutParams(paramsVVL);
				
			mediaController = new MediaController(this);			
			mediaController.setAnchorView(mainVideo);			
			// The controller stays detached here; onConfigurationChanged attaches it in landscape.
			mainVideo.setMediaController(null);										
			
			mainVideo.setVideoURI(Uri.parse(vedioPath));			
			mainVideo.setKeepScreenOn(true);
			progress.setVisibility(View.VISIBLE);  
					
			mainVideo.requestFocus();
			// Playback starts by itself once the stream is prepared, and videoState is set so the
			// updater begins to track it.
			mainVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mediaPlayer) {					
					if( mainVideo != null && !mainVideo.isPlaying() ) {								
						mainVideo.start(); 
						videoState = true;
					}
				}  
			}); 			
			
			// At the end of the video, videoState is cleared so the updater stops moving the bar.
			mainVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
				@Override
				public void onCompletion(MediaPlayer mp) {					
					progress.setVisibility(View.GONE);
					videoState = false;						
				}
			});

		} 		
		catch( Exception e ) 
		{
			// Any exception raised while setting up the view hides the spinner and reports it in a
			// toast.
			progress.setVisibility(View.GONE);
			Toast.makeText(this,  "Video Play Error :"+  e.toString(), Toast.LENGTH_SHORT).show();				
		}
	} 
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		// Returning false leaves touches on the activity unconsumed.
		return false; 
	}  
	
	@SuppressLint("SetJavaScriptEnabled")
	public void playWebView() {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		WebSettings webSettings = detailView.getSettings();
		// enabling form data saving and password saving feature 
		webSettings.setSaveFormData(true);									
		webSettings.setSavePassword(true);
		webSettings.setSupportZoom(false);		
		webSettings.setBuiltInZoomControls(false);
		
		webSettings.setJavaScriptEnabled(true);

		webSettings.setLoadsImagesAutomatically(true);					
		
		//캐쉬 사용 안함
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webSettings.setUseWideViewPort(true);
		
		webSettings.setBlockNetworkImage(false);
		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUserAgent(1);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setPluginsEnabled(true);
		
		//내부 web page 뷰어 overviewMode
		webSettings.setLoadWithOverviewMode(true);		
	}
	
	@Override
	public void onPause(){	
		super.onPause();
		// The position is saved before pausing so that onResume can seek back to it.
		stopPosition = mainVideo.getCurrentPosition();  
		mainVideo.pause();  
	}
	
	@Override
	public void onResume() { 
		super.onResume();		
		// The video always seeks back, but it restarts only if it was playing before the pause.
		mainVideo.seekTo( stopPosition ); 	
		if( videoState ) {
			mainVideo.start(); 
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the callbacks ends the 200 ms chain; otherwise it would keep posting and
		// touching views after destroy.
		handler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}	
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK: 
	        {
	    		// The first press arms the flag, records the time, shows a hint and starts the 2 s
	    		// expiry timer.
	    		if(mIsBackKeyPressed == false)
	    		{
	    			mIsBackKeyPressed = true;
	    			mCurrTimeInMillis = Calendar.getInstance().getTimeInMillis();
	    			Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르면 종료됩니다..", Toast.LENGTH_SHORT).show();
	    			startTimer(); 			
	    		} 		
	    		else
	    		{
	    			mIsBackKeyPressed = false;
	    			// A second press counts only if it comes within 2000 ms of the first; the exit
	    			// then moves the task back, finishes, and ends the process.
	    			if(Calendar.getInstance().getTimeInMillis() <= (mCurrTimeInMillis +  (BACKKEY_TIMEOUT * MILLIS_IN_SEC))) 
	    			{							   
	    				moveTaskToBack(true);
	    				finish(); 
	    				android.os.Process.killProcess(android.os.Process.myPid());
	    			}
	    		} 		
	        }
	        break;
		
			case KeyEvent.KEYCODE_VOLUME_UP:  
				// Volume keys change the music stream directly and show the system volume UI.
				audio.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI); 
			break;
			
			case KeyEvent.KEYCODE_VOLUME_DOWN:  
				audio.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI); 
			break;
		}
    	// Returns true for every key, so no key reaches the default handling.
    	return true;     
	}
	
	private void startTimer()
	{
		mTimerHandler.sendEmptyMessageDelayed(MSG_TIMER_EXPIRED, (BACKKEY_TIMEOUT * MILLIS_IN_SEC));
	}
	
	/**
	 * Shows a warning whose only button ends the activity and the process.
	 */
	private void AlertShow(String msg)
	{
		AlertDialog.Builder alert_internet_status = new AlertDialog.Builder(PlayerActivity.this); 
		alert_internet_status.setTitle("Warning");
		alert_internet_status.setMessage(msg);
		alert_internet_status.setPositiveButton("close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();						
				moveTaskToBack(true);
				finish(); 
				android.os.Process.killProcess(android.os.Process.myPid());				
			}				 
		});
		alert_internet_status.show();
	}
	
	//Screen Orientation Change (Land/Port)시 발생되는 이벤트 재정의
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		switch(newConfig.orientation){
		case Configuration.ORIENTATION_LANDSCAPE:	
			// Landscape leaves only the video and hands control to the MediaController.
			homeTitle.setVisibility(View.GONE);
			detailView.setVisibility(View.GONE);
			videoSeekBar.setVisibility(View.GONE);
			bPlay.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			mainVideo.setMediaController(mediaController);		
			
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			// Portrait shows the custom controls again and removes the MediaController.
			homeTitle.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.VISIBLE);
			videoSeekBar.setVisibility(View.VISIBLE);
			bPlay.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			mainVideo.setMediaController(null);							
			
			break;		
		}
	}

}
