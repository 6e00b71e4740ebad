/*
 * Works out which lecture to play and fetches its details before opening PlayerActivity. onCreate
 * requires a mobile or Wi-Fi connection, takes lectureID and courseID from a VIEW intent's URI
 * query or uses fixed defaults, builds readURL and starts CallLectureInfoThread. That thread
 * downloads the XML reply line by line, reads its result code, and posts to pHandler: 0 for
 * success, after storing the title and path; 1 when the code is not 1; and 2 on any exception.
 * pHandler then opens the player after 3 s or shows an error dialog that closes the screen.
 */
package com.lorvavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity{
	
	private static String xmlURL = "http://media.example:80/cms/xml.asp";  //xml API URL
	/**
	 * Static and built in onCreate before the thread starts; the thread reads it from there.
	 */
	private static String readURL = "";
	/**
	 * Holds each line of the HTTP reply for the parser lookups.
	 */
	ArrayList<String> returnXML;  // XML data List 관리.	
	
	private String req_courseID = "";
	private String req_lectureID = "";
	private String lectureTitle = "";
	private String vedioPath = "";
	
	private String userPhone = ""; 
	private String userDeviceId = ""; 
	
	/**
	 * Stays -1 until the worker thread parses the result code.
	 */
	int apiResult = -1;
	
    private ProgressDialog mProgress;
                                      
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.splash); 
        
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// isConnectedOrConnecting also counts a connection that is still being set up.
		boolean isMobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting(); 
		boolean isWifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

		if( isMobile || isWifi ) 
		{	
			mProgress = ProgressDialog.show(SplashActivity.this, "", "네트워크 연결중...");
								
			// ProgressDialog 위치를 하단으로, 배경 흐림 해제
			Window window = this.mProgress.getWindow();
			// Moves the progress dialog to the bottom and turns off the dimming behind it.
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.BOTTOM;
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);
		
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
			// Both values are forwarded as extras when PlayerActivity is started.
			userPhone = tm.getLine1Number();
			userDeviceId = tm.getDeviceId();				
			
			/*
			 *	전달인자 수신 
			 */
			Intent intent = getIntent();			
			// For a VIEW intent, the IDs come from the URI query. A missing parameter becomes ""
			// so that URLEncoder.encode gets a string.
			if(Intent.ACTION_VIEW.equals(intent.getAction())) {
				
				Uri uri = intent.getData();				
				try {										
					req_lectureID = uri.getQueryParameter("lectureID");
					req_courseID = uri.getQueryParameter("courseID");
					if (req_lectureID == null) { req_lectureID = ""; }
					if (req_courseID == null) { req_courseID = ""; }
				}
				catch (Exception e)	{
					// An exception here, such as a null data URI, shows the dialog and returns
					// before the fetch thread starts.
					AlertDialog.Builder networkAD = new AlertDialog.Builder(this);
					String title = "네트워크 오류";
		        	String message = "네트워크 접속이 지연되고 있습니다.\n네트워크 상태를 확인 후에 다시 시도해주세요.";
		        	String buttonName = "확인";
			        networkAD.setTitle(title);
			        networkAD.setMessage(message);	        
			        networkAD.setNeutralButton(buttonName, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {			            	
			            	mProgress.dismiss();
			                finish();
			            }
			        });
			        networkAD.show();						
			        return;
				}	
			}
			else{				
				//기본 강의ID와 코스ID
				req_lectureID = "10000034";
				// Any other launch uses fixed default IDs.
				req_courseID = "10000003";
			}						
		       
		    readURL = xmlURL+"?lectureID="+URLEncoder.encode(req_lectureID)+"&courseID="+URLEncoder.encode(req_courseID); 
		    		        
			// The network request runs off the main thread; its result comes back only through
			// pHandler messages.
			CallLectureInfoThread thread = new CallLectureInfoThread();
		thread.start();
		}
		else
		{
			//인터넷이 접속이 안되었으면..
			AlertDialog.Builder networkAD = new AlertDialog.Builder(this);
			String title = "인증 오류";
	        String message = "요청하신 데이터가 존재하지 않습니다.\n확인 후에 다시 시도해주세요.";
	        String buttonName = "확인";
	        networkAD.setTitle(title);
	        networkAD.setMessage(message);	        
	        networkAD.setNeutralButton(buttonName, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {			            	
	            	// mProgress is created only on the connected branch, so it is null on this
	            	// path.
	            	if (mProgress != null) {
	            		mProgress.dismiss();
	            	}
	                finish();
	            
	            }
	        });
	        networkAD.show();
		}
    }
    
    class CallLectureInfoThread extends Thread
	 {
		 public void run() 
		{
			 try 
			 {
				 URL url = new URL(readURL);
				 HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
	    	 
				 // The reply is read as UTF-8, one line per list entry.
				 BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream(),"UTF-8"));
				 String temp;
				 returnXML = new ArrayList<String>();
				 while ((temp = br.readLine()) != null) 
				 {
					returnXML.add(temp);
				 } 
				 br.close();
				 urlConn.disconnect();
				
				String resultCode = WizSafeParser.xmlParser_String(returnXML,"<RESULT_CD>");
				// A result code that is not numeric makes parseInt throw, which the catch reports
				// as message 2.
				apiResult = Integer.parseInt(resultCode);
				if(apiResult == 1)
				{         															
					// Written on the worker thread before the message is sent; the handler reads
					// them only after message 0 arrives.
					lectureTitle = WizSafeParser.xmlParser_String(returnXML,"<lectureTitle>");
					vedioPath = WizSafeParser.xmlParser_String(returnXML,"<vedioPath>");														
					pHandler.sendEmptyMessage(0);   // 재생 화면으로 이동
				}
				else
				{		        			
					pHandler.sendEmptyMessage(1);    // 인증 문제
				} 
	     }
	      catch (Exception e)
	      {		     
	    	  pHandler.sendEmptyMessage(2);       // Network 접속문제시  
	      }
	   }
	 }
   
    /**
     * Created during construction on the main thread, so the dialogs and the timer scheduling run
     * there.
     */
    Handler pHandler = new Handler()
    { 
        @Override
        public void handleMessage(Message msg)
        {
        	 if(msg.what == 0)
        	 {      
        		 // Timer runs the task once on its own background thread after 3000 ms; cancel
        		 // then ends that thread.
        		 Timer timer = new Timer();			  
        		 TimerTask myTask = new TimerTask() 
        		 { 
        			 public void run() 
        			 {
        				 
        				 mProgress.dismiss();
        					
        				 Intent intent = new Intent(SplashActivity.this, PlayerActivity.class);
        				 intent.putExtra("lectureID", req_lectureID);
        				 intent.putExtra("courseID", req_courseID);
        				 intent.putExtra("lectureTitle", lectureTitle);
        				 intent.putExtra("vedioPath", vedioPath);
        				 intent.putExtra("userPhone", userPhone);
        				 intent.putExtra("userDeviceId", userDeviceId);
        							        							 
        				 // CLEAR_TOP removes activities above an existing PlayerActivity instead
        				 // of stacking another copy.
        				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        				 startActivity(intent);
        				 timer.cancel();
        				 
        			 }
        			};		  
        			 //지연시간을 준다. 3000ms = 3s
        				 timer.schedule(myTask, 3000);
                    		   		
        	 }
        	 else if(msg.what == 1)
        	 {		
        		AlertDialog.Builder ad = new AlertDialog.Builder(SplashActivity.this); 
        		String title = "인증오류";
            	String message = "요청하신 데이터가 존재하지 않습니다.\n확인 후에 다시 시도해주세요.";
            	String buttonName = "확인";
            	ad.setTitle(title);
            	ad.setMessage(message);
            		        	 
            	ad.setNeutralButton(buttonName,
            		    new DialogInterface.OnClickListener() {
            			    public void onClick(DialogInterface dialog, int which) {
            			     	// Closes the progress dialog, sends the task to the background and
            			     	// finishes the splash screen.
            			     	mProgress.dismiss();
            			    	moveTaskToBack(true);
            			    	finish(); 
            			    }
                      });	 
                ad.show();
        		        	 
        	 }
        	 else if(msg.what == 2)
        	 { 
        		 AlertDialog.Builder ad = new AlertDialog.Builder(SplashActivity.this); 
        		 String title = "네트워크 오류";
        		 String message = "네트워크 접속이 지연되고 있습니다.\n네트워크 상태를 확인 후에 다시 시도해주세요.";
        		 String buttonName = "확인";
        		 ad.setTitle(title);
        		 ad.setMessage(message);
        		 ad.setNeutralButton(buttonName, new DialogInterface.OnClickListener() {
        			 public void onClick(DialogInterface dialog, int which) {
        				 // Same shutdown steps as the other error dialog, used here for network or
        				 // parse failures.
        				 mProgress.dismiss();
        				 moveTaskToBack(true);
        				 finish(); 
        			 }
        		 });	 
        		 ad.show();               	 
        	}    
        }
    };
     
}
