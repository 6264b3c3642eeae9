package com.dalvelio.apkextractor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apk.extractor.ActivityHelper;
import apk.extractor.AppInfo;
import apk.extractor.AppListAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fonction qui affiche la liste des applications installées sur le device :)
 */
public class Main extends Activity {

	public String apkDir="/APK";
    public String selectedSourceDir = "";
	public String selectedFileName = "";
	public int selectedIndex = -1;

    public ListView appListView;
    public List<AppInfo> appList;
    public LinearLayout mainLayout;
    public LinearLayout splashLayout;
    public LinearLayout listLayout;
    public LinearLayout selectLayout;
    public Button shareButton;
    public ActivityHelper animationHelper;

	public AdView adView;

    /**
     * Waits about two seconds off the UI thread and then swaps the splash screen for the main
     * screen.
     */
    public class SplashTask extends AsyncTask<URL, Integer, String> {
    	
    	// Set the activity's context
    	public SplashTask(Activity context) { this.activity = context; }
    	
    	public Activity activity;
    	public int delaySteps = 4;
    	public String result = "ok";
    	
        @Override
        public String doInBackground(URL... urls) {
    		// With 4 steps of 500 ms each, the splash lasts about 2000 ms.
    		for(int iStep = 0; iStep < delaySteps; ++iStep )
    		{
    			try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// An interrupt only logs and moves on to the next step, so the delay can be
					// shorter but the task still finishes.
					e.printStackTrace();
				}
    		}
    		return result;
        }
        
        @Override
        public void onProgressUpdate(Integer... progress) {
        	super.onProgressUpdate(progress);
        }

        @Override
        public void onPostExecute(String result) {
        	super.onPostExecute(result);
        	
			// This runs on the UI thread after the delay, so the app list is built and bound here
			// and not in onCreate.
			initViewsAfterSplash();
            // The main layout is made visible before the animation so it has something to slide
            // in.
            mainLayout.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.INVISIBLE);
        	
        	// Animate main window
            animationHelper.animateViews(
            		activity.getApplicationContext(),
            		mainLayout,
            		splashLayout, 
					R.anim.in_from_left,
					R.anim.out_to_right);
            
        }        
        
        @Override
        public void onPreExecute() {
        	super.onPreExecute();
        }
        
    }    
    
    /**
     * Initialisation de l'état d'origine de l'activité
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		TextView splashText = findViewById(R.id.TextView_Loading_Msg);
		splashText.getPaint().setFakeBoldText(true);
		
		splashText = findViewById(R.id.TextView_Loading_Msg2);
		splashText.getPaint().setFakeBoldText(true);
		
		// Instantiation de l'animation manager
		animationHelper = new ActivityHelper(this);

        // Vérifie si on a le droit d'écrire
        animationHelper.requestStoragePermission(this);

        mainLayout = findViewById(R.id.LinearLayout_Main);
        splashLayout = findViewById(R.id.LinearLayout_SplashScreen);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Create ad request.
		adView = findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

        // Started last, once mainLayout and splashLayout are assigned, because onPostExecute uses
        // both.
        new SplashTask(this).execute();
        
	} 
	
	/**
	 * Initialisation des controles après le splash
	 */
	public final void initViewsAfterSplash()
	{
        // Création du dossier APK
        File fileRoot = new File(Environment.getExternalStorageDirectory().toString() + apkDir);
        // mkdir creates only the last folder level and does nothing if it already exists; its
        // result is not checked.
        fileRoot.mkdir();

		// Loads the list of all installed app
		appListView = findViewById(R.id.ListView_ListApp);
        // The list must exist before loadApps, which fills it only when it is not null.
        appList = new ArrayList<AppInfo>();
        
        loadApps();
        
        AppListAdapter adapter = new AppListAdapter(this, appList);
        appListView.setAdapter(adapter);
        
        // Handler les clics sur les items
        // Affiche la zone de partage
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
        	/**
        	 * Ajout de la notion du onClickItem de la listview.
        	 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row position indexes appList directly, because the adapter was built on this
				// same list.
				AppInfo app = appList.get(position);
				
				selectedSourceDir = app.getSourcePath();
                // With label "Foo" and version "1.2" this gives "Foo_v1.2.apk", or "Foo_v.apk"
                // when the version is empty.
                selectedFileName = app.getLabel() + "_v" + app.getVersionName() + ".apk";
				
				// Tapping the row that is already selected hides the panel and clears the
				// selection.
				if(selectedIndex == position)
				{
					selectLayout.setVisibility(View.GONE);
					selectedIndex =-1;
				}
				else
				{
                    // Affichage du nom de l'application et du package
					ImageView appIcon = findViewById(R.id.ImageView_Select_AppIcon);
					TextView appName = findViewById(R.id.TextView_Select_AppName);
					TextView packageName = findViewById(R.id.TextView_Select_PackageName);
					appIcon.setImageDrawable(app.getIcon());
					appName.setText(app.getLabel());
		            packageName.setText(app.getPackageName());
		            
					// Vérifie si la layout de sélection/partage est visible
					if(selectedIndex == -1)
					{
			            // Affiche la layout de sélection du programme/partage
			            selectLayout.setVisibility(View.VISIBLE);
			            
	                    // Lance l'animation du slide du haut lorsque la selection est apparue
	                    animationHelper.animateViews(view.getContext(), selectLayout, listLayout, R.anim.in_from_top, R.anim.out_to_bottom);
					}
					
					// The selected row is stored after the check above, because that check reads
					// the previous value.
					selectedIndex = position;
				}
			}
        });


        shareButton = findViewById(R.id.button_Share);
        // Click sur le boutton pour partager l'app
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                // Vérifie qu'un fichier a bien été sélectionné
                if(selectedSourceDir.length()!=0 && selectedFileName.length()!=0)
                {
                    // These are passed through static fields, so they must be set before
                    // ShareActivity starts.
                    ShareActivity.sourcePath = selectedSourceDir;
                    ShareActivity.fileName = selectedFileName;
                    ShareActivity.apkDir = apkDir;
                    
                    Intent intent = new Intent(view.getContext(), ShareActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });   
        
        listLayout = findViewById(R.id.LinearLayout_ListApp);
        // Assigned after the click listener is registered, but before any click can reach it.
        selectLayout = findViewById(R.id.LinearLayout_Select);
        // Starts hidden to match selectedIndex being -1.
        selectLayout.setVisibility(View.GONE);		
	}	
	
	/**
	 * Chargement de la liste des applications.
	 * Comparateur par défaut permet de s'affranchir d'un dernier tri.
	 */
    public void loadApps()
    {
        PackageManager pkManager = getPackageManager();
        
        // Création de l'intent
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        
        // On récupère la liste des packages et on les trie par ordre alphabétique
        List<ResolveInfo> activities = pkManager.queryIntentActivities( i, PackageManager.GET_UNINSTALLED_PACKAGES );
        // Sorting by display label here lets the adapter show the list in this order with no
        // further sort.
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(pkManager));
        
        // The field must already be non-null or nothing is loaded.
        if(this.appList != null)
        {
            this.appList.clear();
            for (ResolveInfo ri : activities) 
            {
            	// Chargement de l'image représentant l'application
                Drawable icon 		= ri.loadIcon(pkManager);
                
                // Récupération du nom de l'application
                String label 		= ri.loadLabel(pkManager).toString();
                
                // Récupération du nom du package
                String packageName 	= ri.activityInfo.packageName;
                
                // Récupération du chemin du package
                String sourcePath	= ri.activityInfo.applicationInfo.publicSourceDir;
                String versionName = "";
                // Any lookup failure leaves the version empty, so the app still appears in the
                // list.
                try {
                	versionName = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
                } catch (Exception e) {
                	versionName = "";
                } 
            	
                // Création de l'objet AppInfo qui est lié à l'application
                AppInfo newInfo = new AppInfo();
                newInfo.setIcon(icon);
                newInfo.setLabel(label);
                newInfo.setPackageName(packageName);
                newInfo.setSourcePath(sourcePath);
                // The version name later goes into the apk name.
                newInfo.setVersionName(versionName);
                
                // Ajout de l'application dans la liste
                this.appList.add(newInfo);
            }
        }
    }

    /**
     * Termine l'activity et nettoie la publicité
     */
    @Override
    public void onDestroy() {
		// Destroy the Google Ad!
		if(adView != null) {
			// Ad resources are released before the activity is torn down.
			adView.destroy();
		}
		super.onDestroy();
    }   
	
	/**
	 * Pause l'activité
	 */
	@Override
	public void onPause() {
		// The ad is paused before super and resumed after it, mirroring each other.
		if(adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Resume une activity suivant sur onPause
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(adView != null) {
			adView.resume();
		}
	}
}
