/*
 * Hosts the app's main screen: a tab host with three activity tabs, driven by a custom row of four
 * image buttons instead of the stock tab strip. onCreate clears a pending notification, records
 * the screen density, builds the tabs, wires the buttons through init, and may start the
 * auto-clean service. onClick switches the tab and restyles all four buttons together, so the
 * highlighted button always matches the visible tab. The options menu and the fourth button lead
 * to settings, store pages or a feedback mail, and the back key needs two presses to close the
 * screen.
 */
package com.calrarex.optimizemaster;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.optimizemaster.view.SystemOptimizeView;
import com.millennialmedia.android.BasicMMAdListener;
import com.millennialmedia.android.MMAdView;
import com.nordetix.adlayout.ad.AdLayout;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends TabActivity implements View.OnClickListener{

    TabHost tabHost;
    FrameLayout container;
    /**
     * These buttons and the titles below act as the visible tab bar; they hold no state of their
     * own, and onClick and init set them all at once.
     */
    private ImageButton system,process,cache,tool;
    private TextView so_title,pm_title,cm_title,tool_title;
    /**
     * Static so other classes can read it without an instance; it stays 0 until onCreate has run
     * once.
     */
    public static float screendensity;
    String adSpace = "One Touch Optimize FullScreen";
    int timeout = 5000;
    /**
     * Both refer to the private "optimizer_settings" file, which the settings screen presumably
     * shares.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// The notification was posted with a drawable id as its notification id, so the same id
		// cancels it; the flag is cleared so a later onCreate does not cancel it again.
		if(SystemOptimizeActivity.notify_Flag){
			SystemOptimizeActivity.notificationManager.cancel(R.drawable.process_press);
			SystemOptimizeActivity.notify_Flag = false;
		}
		
		// Density is, for example, 1.5 on a 240 dpi screen; it is read before super.onCreate so it
		// is set before any tab activity is created.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screendensity = dm.density;
        
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
        tabHost = getTabHost();
        
        // The tags "tab1" to "tab3" are the keys that init and onClick use to select tabs, so they
        // must stay in step.
        TabHost.TabSpec tabSpec=tabHost.newTabSpec("tab1");
        tabSpec.setIndicator(getText(R.string.systemoptimize),getResources().getDrawable(R.drawable.btn_system));
        tabSpec.setContent(new Intent(this,SystemOptimizeActivity.class));
        tabHost.addTab(tabSpec);
        
        tabSpec=tabHost.newTabSpec("tab2");
        tabSpec.setIndicator(getString(R.string.processmanager),getResources().getDrawable(R.drawable.btn_process));
        tabSpec.setContent(new Intent(this,ProcessManagerActivity.class));
        tabHost.addTab(tabSpec);
        
        tabSpec=tabHost.newTabSpec("tab3");
        tabSpec.setIndicator(getString(R.string.cachemanager),getResources().getDrawable(R.drawable.btn_cache));
        tabSpec.setContent(new Intent(this,CacheManagerActivity.class));
        tabHost.addTab(tabSpec);
        
        // Must follow the addTab calls, because init selects "tab1" and that tab has to exist.
        init();
        
        sp = getSharedPreferences("optimizer_settings", Context.MODE_PRIVATE);
        editor = sp.edit();
        
        // An absent key counts as true, so on a fresh install the service starts until the user
        // turns it off.
        if(sp.getBoolean("auto_clean", true)){
        	startService(new Intent(MainActivity.this,AutoCleanService.class));
        }
       
    }
	
	/**
	 * Looks up the button bar, registers this activity as its click listener, and sets the first
	 * tab as selected, matching the styling the "system" branch of onClick applies.
	 */
	private void init(){
    	 system = (ImageButton) findViewById(R.id.system);
    	 process = (ImageButton) findViewById(R.id.process);
    	 cache = (ImageButton) findViewById(R.id.cache);
    	 tool = (ImageButton)findViewById(R.id.tool);
    	 
    	 so_title = (TextView) findViewById(R.id.system_title);
    	 pm_title = (TextView) findViewById(R.id.process_title);
    	 cm_title= (TextView) findViewById(R.id.cache_title);
    	 tool_title= (TextView) findViewById(R.id.tool_title);
    	 
    	 system.setOnClickListener(this);
    	 process.setOnClickListener(this);
    	 cache.setOnClickListener(this);
    	 tool.setOnClickListener(this);
    	 
    	 // The selected title gets the highlight colour and the others white.
    	 so_title.setTextColor(Color.parseColor("#07a3d6"));
    	 pm_title.setTextColor(Color.WHITE);
    	 cm_title.setTextColor(Color.WHITE);
    	 
    	 system.setImageResource(R.drawable.system_press);
    	 process.setImageResource(R.drawable.process_normal);
    	 cache.setImageResource(R.drawable.cache_normal);
    	 tool.setImageResource(R.drawable.tool_normal);
    	 
    	 system.setBackgroundResource(R.drawable.tab_on);
    	 // Passing null removes the background, so only the active button shows the tab_on image.
    	 process.setBackgroundDrawable(null);
    	 cache.setBackgroundDrawable(null);
    	 tool.setBackgroundDrawable(null);
    	 
    	 tabHost.setCurrentTabByTag("tab1");		    	
    }
	
	/**
	 * Builds a full-screen ad view and fetches it; the listener shows the ad only if caching
	 * succeeds, so a failed fetch shows nothing.
	 */
	public void showMMa(){
		
		MMAdView mmAdView = new MMAdView(MainActivity.this, "YOUR_MM_APID", "MMFullScreenAdTransition", true, null);
		mmAdView.setId(1897808289);
		mmAdView.fetch();
		mmAdView.setListener(new BasicMMAdListener() {
			@Override
			public void MMAdCachingCompleted(MMAdView adview, boolean success) {
				if(success) {
					adview.display();
				}
		    }
		});
	}


	
	@Override
	public void onClick(View view) {
		// Each branch selects one tab and then restyles every button and title, not just the
		// clicked one, so that no earlier highlight remains.
		if (view.getId() == R.id.system) {
			tabHost.setCurrentTabByTag("tab1");
				so_title.setTextColor(Color.parseColor("#07a3d6"));
				pm_title.setTextColor(Color.WHITE);
				cm_title.setTextColor(Color.WHITE);
				tool_title.setTextColor(Color.WHITE);
				
				system.setImageResource(R.drawable.system_press);
				process.setImageResource(R.drawable.process_normal);
				cache.setImageResource(R.drawable.cache_normal);
				tool.setImageResource(R.drawable.tool_normal);
				
				system.setBackgroundResource(R.drawable.tab_on);
				process.setBackgroundDrawable(null);
				cache.setBackgroundDrawable(null);
				tool.setBackgroundDrawable(null);

				Map<String, String> params = new HashMap<String, String>();
				params.put("eventId", "1"); 
				params.put("activityName", getPackageName() + "." + this.getClass().getSimpleName());
				System.out.println("=================="+"is:" + getPackageName() + "." + this.getClass().getSimpleName());
				
			} else if (view.getId() == R.id.process) {
				tabHost.setCurrentTabByTag("tab2");
				pm_title.setTextColor(Color.parseColor("#07a3d6"));
				so_title.setTextColor(Color.WHITE);
				cm_title.setTextColor(Color.WHITE);
				tool_title.setTextColor(Color.WHITE);
				
				system.setImageResource(R.drawable.system_normal);
				process.setImageResource(R.drawable.process_press);
				cache.setImageResource(R.drawable.cache_normal);
				tool.setImageResource(R.drawable.tool_normal);
				
				system.setBackgroundDrawable(null);
				process.setBackgroundResource(R.drawable.tab_on);
				cache.setBackgroundDrawable(null);
				tool.setBackgroundDrawable(null);
			
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("eventId", "2");
				params1.put("activityName", getPackageName() + "." + this.getClass().getSimpleName());
			} else if (view.getId() == R.id.cache) {
				tabHost.setCurrentTabByTag("tab3");	
				cm_title.setTextColor(Color.parseColor("#07a3d6"));
				pm_title.setTextColor(Color.WHITE);
				so_title.setTextColor(Color.WHITE);
				tool_title.setTextColor(Color.WHITE);
				
				system.setImageResource(R.drawable.system_normal);
				process.setImageResource(R.drawable.process_normal);
				cache.setImageResource(R.drawable.cache_press);
				tool.setImageResource(R.drawable.tool_normal);
				
				system.setBackgroundDrawable(null);
				process.setBackgroundDrawable(null);
				cache.setBackgroundResource(R.drawable.tab_on);
				tool.setBackgroundDrawable(null);
			
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("eventId", "3"); 
				params2.put("activityName", getPackageName() + "." + this.getClass().getSimpleName());

			} else if (view.getId() == R.id.tool) {
				// The fourth button opens the store search instead of switching tabs, so the bar's
				// highlight stays on the current tab.
				startMore();
			}
		
	}
	@Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
	protected void onPause() {
    	super.onPause();
	}
    	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.system_optimize_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.more:
			startMore();
			break;
		case R.id.feedback:
			feedback();
			break;
		case R.id.score:
			// Opens this app's own store page by package id.
			Uri u = Uri.parse("market://details?id=com.calrarex.optimizemaster");
			Intent it = new Intent(Intent.ACTION_VIEW, u);
			// As in startMore, a phone without a market app only logs the failure.
			try {
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens a store search for the publisher's apps; with no app to handle the market: scheme,
	 * startActivity throws and the failure is only logged.
	 */
	private void startMore() {
		Uri uri = Uri.parse("market://search?q=pub:\"Example+Publisher\"");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Asks before sending feedback; the negative button has an empty listener, so it only
	 * dismisses the dialog.
	 */
	private void feedback() {
		AlertDialog dialog;
		AlertDialog.Builder ab = new AlertDialog.Builder(this)
				.setTitle(getText(R.string.feedback))
				.setMessage(getText(R.string.feedback_info))
				.setPositiveButton(getText(R.string.feedback_send),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								feedbackSend();
							}
						})
				.setNegativeButton(getText(R.string.feedback_close),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
		dialog = ab.create();
		dialog.show();
	}

	/**
	 * ACTION_SENDTO with a mailto: URI limits the choice to mail apps and fills in the recipient.
	 */
	private void feedbackSend() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("mailto:feedback@mail.example");
		intent.setData(uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, "SystemOptimize feedback");
		StringBuffer bodyBuffer = new StringBuffer();
		// The first line of the body reads model_sdk_release, for example "X1_10_2.3.3", followed
		// on the next line by the declaration text.
		bodyBuffer.append(Build.MODEL).append("_");
		bodyBuffer.append(Build.VERSION.SDK).append("_");
		bodyBuffer.append(Build.VERSION.RELEASE);
		bodyBuffer.append("\n");
		bodyBuffer.append(getText(R.string.feedback_declaration));
		intent.putExtra(Intent.EXTRA_TEXT, bodyBuffer.toString());
		// A phone without a mail app only logs the failure.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True until the first back or home press; nothing in this class sets it back to true.
	 */
	public Boolean quit_flag = true;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {      
      
		// The first press only shows the "touch again" toast and clears the flag; any later press
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {      	
			if(quit_flag){
				quit_flag = false;
				Toast.makeText(this, R.string.touchagain, Toast.LENGTH_SHORT).show();
			}else{
				finish();
			}
        }
        
        return false;
    }
	
	@Override
	protected void onDestroy() {  
	    super.onDestroy(); 
	    AdLayout.exit();  
	}

	
}
