/*
 * Gathers installed and running app packages, estimates their memory use, and kills them at a
 * chosen boost level, reporting how much memory was recovered. getInstalledPackages fills a list
 * and a package-keyed map of PackInfo. getRunningApps then fills runningPackages and records size
 * and pid on the map entries only. kill reads these structures under the whitelist and the package
 * filters. The constructor runs both loaders either inline or on an AsyncTask, and isReady holds
 * kill back until loading finishes.
 */
package com.talrora.taskkillerextremelite;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskUtil {

	Context cont;
	private ActivityManager actvityManager;
	PackageManager packageManager;
	SharedPreferences prefs;
	
	/**
	 * Keyed by package name. getRunningApps changes these entries, so only they carry size and
	 * pid; they are separate objects from those in installedPackages.
	 */
	private Map<String, PackInfo> installedPackagesMap =new HashMap<String, PackInfo>();
	/**
	 * Holds the same packages as the map, but as distinct PackInfo objects that getRunningApps
	 * never updates.
	 */
	private List<PackInfo> installedPackages = new ArrayList<PackInfo>();
	
	/**
	 * Holds package names only, each added at most once through contains checks. Their details are
	 * looked up in installedPackagesMap when needed.
	 */
	private List<String> runningPackages = new ArrayList<String>();
	
	List<ActivityManager.RecentTaskInfo> recentTaskInfoList = new ArrayList<ActivityManager.RecentTaskInfo>();
	List<ActivityManager.RunningTaskInfo> runningTaskInfoList = new ArrayList<ActivityManager.RunningTaskInfo>();
	List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	List<ActivityManager.RunningServiceInfo> runningServiceInfoList = new ArrayList<ActivityManager.RunningServiceInfo>();
	
	private List<String> whiteList = new ArrayList<String>();
	
	/**
	 * Raw whitelist string with entries joined by "##&##". kill() splits it into whiteList and
	 * spares only the packages named there in full.
	 */
	String mWhiliststr = "";
	
	/**
	 * Set to true once both loaders have run. While it is false, kill returns a loading message
	 * instead of killing anything.
	 */
	public boolean isReady = false;
	
	public TaskUtil(Context context, ActivityManager act,boolean isFromService)
	{
		cont = context;
		actvityManager = act;
		packageManager = cont.getPackageManager();
		
		prefs = cont.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		
		mWhiliststr = prefs.getString("whitelist", "");
		
		// From a service, the loaders run on the calling thread and isReady is true on return.
		// Otherwise they run on an AsyncTask, and isReady flips in onPostExecute on the main
		// thread.
		if(!isFromService){
			try {
				new DoBackgroundTask().execute();
			}catch (Throwable th) {
				isReady = false;
			}
		}else{
			getInstalledPackages();
			getRunningApps();
			isReady = true;
		}
	}
	
	private void popopulateWhiteList(){
		  try{
			  whiteList.clear();
		    	// split takes a regex, but this separator contains no regex metacharacters, so it
		    	// matches literally.
		    	List<String> lst = Arrays.asList(mWhiliststr.split("##&##"));
		    	for(int i = 0; i < lst.size(); i++){
		    		whiteList.add(lst.get(i));
		    	}
		    }catch(Exception p){}
	}
	
	/**
	 * Runs both loaders off the main thread. The URL parameter and the returned Long are not used.
	 */
	public class DoBackgroundTask extends AsyncTask< URL, Integer, Long >
	{

		@Override
		protected Long doInBackground(URL... arg0) {
			getInstalledPackages();
			getRunningApps();
			return 0L;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			isReady = true;
		}
		
	}
	
	
	
	
	public void getInstalledPackages() {
		installedPackages.clear();
		installedPackagesMap.clear();
		
		final List<PackageInfo> packages = cont.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
		
		for (int i = 0; i < packages.size(); i++) {
			// Each package has its own catch, so a failing label load drops only that package.
			try{
	            PackageInfo pack = packages.get(i);
	            
	            final String appName = pack.applicationInfo.loadLabel(cont.getPackageManager()).toString();
	            final String packageName = pack.packageName;
	            // Skips packages with an android. prefix and this app itself, so later map lookups
	            // for those names return null.
	            if (!packageName.startsWith("android.") && !packageName.equals(cont.getPackageName()))
	            {
	                final boolean system = isSystemPackage(pack);
	                final boolean hasact = pack.activities != null;
	                int kmb = -1;
	                // Two separate objects are built, so later updates to the map entry do not
	                // show through the list entry.
	                final PackInfo newInfo = new PackInfo(appName, packageName, null, kmb,0L, 0,false, system, hasact);
	                final PackInfo newInfo2 = new PackInfo(appName, packageName, null, kmb,0L, 0,false, system, hasact);
	                installedPackages.add(newInfo);
	                installedPackagesMap.put(packageName, newInfo2);
	            }
			}catch(Throwable th){}
        }
	}
	
	
	public static float getavailmem(ActivityManager activityManager) {
		float availr = -1;
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			// availMem is in bytes, and dividing by 1048576 gives MB; for example, 1610612736
			// bytes becomes 1536.0. The method returns -1 if the query throws.
			availr = mi.availMem / 1048576F;
		}catch (Exception localException) {}
		return availr;
	}
	
	
	/**
	 * Same computation as getavailmem; kill calls it to sample free memory after each kill.
	 */
	public  float getFreeMemory(ActivityManager activityManager) {
		float availmem = -1;
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			availmem = mi.availMem / 1048576F;
		}catch (Exception localException) {}
		return availmem;
	}
	
	public static float readTot() {
		String load = "/proc/meminfo";
		float positionTot = 0;
		try {
			FileReader fileReader = new FileReader(load);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// Only the first line is read, split on whitespace so index 1 holds the kB figure; for
			// example, 3901236 becomes 3809.
			String line = bufferedReader.readLine();
			String[] strSplit = line.split("\\s+");
			String strTot = strSplit[1];
			// MemTotal is given in kB, integer division yields MB
			long totMb = Integer.valueOf(strTot).intValue() / 1024;
			bufferedReader.close();
			positionTot = totMb;
		}catch (IOException | NumberFormatException ex) {
			// Any read or parse failure reports 0 MB.
			positionTot = 0;
		}
		return positionTot;
	}
	
	public float getUsedRam(ActivityManager ac)
	{
		// Both operands are in MB; for example, 3809 total minus 1200.5 free gives 2608.5.
		return (readTot() - getFreeMemory(ac));
	}
	
	
	/**
	 * Merges packages from tasks, recent tasks, processes and services, de-duplicating as it goes.
	 * Only the process, service and library passes record size and pid, also for a package first
	 * seen through a task, as long as it has no pid yet. Each item has its own catch, so a null
	 * field or a missing map entry skips only that item.
	 */
	public void getRunningApps() {
		try{	
            // All four queries run before any loop. If one of them throws, the outer catch ends
            // the whole scan.
            runningTaskInfoList = actvityManager.getRunningTasks(Integer.MAX_VALUE);
            recentTaskInfoList = actvityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);
            runningAppProcessInfoList = actvityManager.getRunningAppProcesses();
            runningServiceInfoList = actvityManager.getRunningServices(Integer.MAX_VALUE);
            
            for(int i = 0; i < runningTaskInfoList.size(); i++)
            {
            	try{
	                ActivityManager.RunningTaskInfo rti = runningTaskInfoList.get(i);
	                if(rti != null)
	                {
	                	final String packageName = rti.topActivity.getPackageName();
	                	if((!runningPackages.contains(packageName)) && !(packageName.equals(cont.getPackageName())))
	                	{
	                		runningPackages.add(packageName);
	                	}
	                }
            	}catch(Throwable th){}
            }
            
            
            for(int i = 0; i < recentTaskInfoList.size(); i++)
            {
            	try{
            		ActivityManager.RecentTaskInfo rti = recentTaskInfoList.get(i);
	               if(rti != null)
	               {
	                	// Recent tasks are attributed to the package of their base intent's
	                	// component.
	                	final String packageName = rti.baseIntent.getComponent().getPackageName();
	                	if((!runningPackages.contains(packageName)) && !(packageName.equals(cont.getPackageName())))
	                	{
	                		runningPackages.add(packageName);
	                	}
	               }
            	}catch(Throwable th){}
            }
            
            
            for(int i = 0; i < runningAppProcessInfoList.size(); i++)
            {
            	try{
	                ActivityManager.RunningAppProcessInfo rapi = runningAppProcessInfoList.get(i);
	                if(rapi != null)
	                {
	                	// Reduces a process to one package name; processes with several packages
	                	// are resolved by prefix in getPackageNameFromPackageList.
	                	final String packageName = getPackageNameFromPackageList(rapi.processName, rapi.pkgList);
	                	// The pid test keeps the first pid found for a package. Later processes or
	                	// services of the same package leave its size and pid unchanged.
	                	if((installedPackagesMap.get(packageName).getPid() == -1) && !(packageName.equals(cont.getPackageName())))
	                	{
	                		if(!runningPackages.contains(packageName)) runningPackages.add(packageName);
	                		final int pid = rapi.pid;
						
	                		// Size is the process's total PSS in kB, as returned by getMem, or 0
	                		// if that query fails.
	                		final int mem = getMem(pid);
	                		   // Packages excluded from the map, such as "android.*" packages,
	                		   // throw NullPointerException at the pid test above, and the
	                		   // per-item catch skips them.
	                		   installedPackagesMap.get(packageName).setSize(mem);
	                		   installedPackagesMap.get(packageName).setPid(pid);
	                	}
	                }
            	}catch(Throwable th){}
            }
            
			for (int i = 0; i < runningServiceInfoList.size(); i++) {
				try {
					ActivityManager.RunningServiceInfo rsi = runningServiceInfoList.get(i);
					if (rsi != null) {
						ComponentName serviceCMP = rsi.service;
						final String packageName = serviceCMP.getPackageName();
						if ((installedPackagesMap.get(packageName).getPid() == -1)
								&& !(packageName.equals(cont.getPackageName()))) {
							if (!runningPackages.contains(packageName)) runningPackages.add(packageName);
							final int pid = rsi.pid;
							
							final int mem = getMem(pid);
							installedPackagesMap.get(packageName).setSize(mem);
							installedPackagesMap.get(packageName).setPid(pid);
						}
					}
				} catch (Throwable th) {}
			}
			
            // On newer versions, also list running processes through the AndroidProcesses library
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
					// An exception from this listing call itself reaches the outer catch and ends
					// the library pass.
					List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
					for (AndroidAppProcess process : processes) {
						try {
						Stat stat = process.stat();
						final int pid = stat.getPid();

						// If resolving the package info throws, the per-item catch skips only this
						// process.
						final PackageInfo pi = process.getPackageInfo(cont, 0);
						final String packageName = pi.packageName;
						
						if ((installedPackagesMap.get(packageName).getPid() == -1)
								&& !(packageName.equals(cont.getPackageName()))) {
							if (!runningPackages.contains(packageName)) runningPackages.add(packageName);
							final int mem = getMem(pid);
							installedPackagesMap.get(pi.packageName).setSize(mem);
							installedPackagesMap.get(pi.packageName).setPid(pid);
						}
						} catch (Throwable th) {}
					}
            }
		}catch(Throwable th){}
	}
	

	/**
	 * The running packages found, with the size and pid that getRunningApps recorded.
	 */
	public List<PackInfo> getRunningPackInfos() {
		List<PackInfo> running = new ArrayList<PackInfo>();
		for (String packageName : runningPackages) {
			if (installedPackagesMap.get(packageName) != null) {
				running.add(installedPackagesMap.get(packageName));
			}
		}
		return running;
	}

	private String getPackageNameFromPackageList(String processName, String[] Packagelist)
	{
		// A single-entry list is returned as is. Otherwise the first nine characters of the
		// process name select the first package that starts with them; for example,
		// com.example:remote gives com.examp, which matches com.example.app. If the name is
		// shorter than nine characters, or nothing matches, the process name is returned
		// unchanged.
		if (Packagelist.length != 1)
		{
			CharSequence pn = null;

				try{
					 pn = processName.substring(0,9);
				}catch(IndexOutOfBoundsException nx){}

			for(int i = 0; i < Packagelist.length; i++)
			{
				if ((pn != null) && (Packagelist[i].startsWith(pn.toString())))
				{
					processName = Packagelist[i];
					
					break;
				}
			}
		}
		else
		{
			processName = Packagelist[0];
		}
		return processName;
	}
	
	/*
	0 - normal
	1 - strong
	2 - extreme
	3 - super extreme
	 */
	public String kill(int level, boolean isFromService )
	{
		// Prevents running before the loaders finish, when the map and lists may still be empty.
		if(!isReady)
		{
			return "Sorry! " + cont.getResources().getString(R.string.loading_booster);
		}
		
		popopulateWhiteList();
		int numOfKills = 0;
		// This default applies to levels outside 0 to 3, with no system kills. Sizes are compared
		// in kB, as stored by getMem.
		long sizeLimit = 6*1024;
		String levelString = "";
		boolean killSystem = false;
		boolean killAllApps = false;
		switch(level)
		{
			// At level 0, only apps above 2047 kB of PSS are killed, so 2048 is killed and 2047 is
			// spared. Levels 1 to 3 spare only size 0. Levels 2 and 3 also allow system packages
			// and set identical flags.
			case 0: sizeLimit = 2047; 
			levelString = "Normal";
			killSystem = false;
			killAllApps = false;
			break;
			case 1: sizeLimit = 0;
			levelString = "Strong";
			killSystem = false;
			killAllApps = false;
			break;
			case 2: sizeLimit = 0;
			levelString = "eXtreme";
			killSystem = true;
			killAllApps = false;
			break;
			case 3: sizeLimit = 0;
			levelString = "Super eXtreme";
			killSystem = true;
			killAllApps = false;
			break;
		}
		// Formats recovered memory with exactly two decimals; for example, 150.5 becomes 150.50.
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);
		
		double kmInitial = getFreeMemory(actvityManager);
		// Tracks the peak free memory sampled after each kill, not the last reading.
		double highestAvailMem = kmInitial;
		double km;
		
		// On API 26 and above, every installed package passing the filters is killed regardless of
		// size.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Walks installedPackages, whose entries never receive a pid, so only package-level
			// kills and the app-op change apply here.
			for(int i = 0; i < installedPackages.size(); i++)
			{
				final PackInfo pi = installedPackages.get(i);
				if (pi != null) {
					if (killSystem || !pi.isSystem()) {
						if (isGoodToKill(pi.getPackageName()) && !whiteList.contains(pi.getPackageName())) {
							numOfKills++;
							killPackagename(installedPackages.get(i).getPackageName());
							
							// System packages can be killed at levels 2 and 3, but their
							// background app-op is never changed.
							if (!pi.isSystem()) {
								try {
									disableBackgroundApp(pi.getPackageName());
								} catch (Throwable th) {
								}
							}
							
							final float availMem = getFreeMemory(actvityManager);
							if (availMem > highestAvailMem) {
								highestAvailMem = availMem;
							}
						}
					}
				}
			}
		} else {
		
		
		// Before API 26, only detected running packages are considered, through their map entries,
		// which carry size and pid.
		for (int i = 0; i < runningPackages.size(); i++)
		{
			final PackInfo pi = installedPackagesMap.get(runningPackages.get(i));
			if(pi != null)
			{
				if(pi.getSize() > sizeLimit)
				{
					if(killSystem || !pi.isSystem())
					{
						if(isGoodToKill(pi.getPackageName()) && !whiteList.contains(pi.getPackageName()))
						{
							numOfKills++;
							killPackagename(runningPackages.get(i));
							// killPID skips the -1 pid, so packages without a recorded pid get
							// only the package-level kill.
							killPID(pi.getPid());
							final float availMem = getFreeMemory(actvityManager);
							if (availMem > highestAvailMem) {
								highestAvailMem = availMem;
							}
						}
					}
				}
			}
		}
		
	if (killAllApps) {
		for (int i = 0; i < installedPackages.size(); i++) {
				final PackInfo pi = installedPackages.get(i);
			if (pi != null) {
				if (!pi.isSystem()) {
					if (isGoodToKill(pi.getPackageName()) && !whiteList.contains(pi.getPackageName())) {											
						killPackagename(pi.getPackageName());
						try {
							disableBackgroundApp(pi.getPackageName());
						} catch (Throwable th) {}
								
						final float availMem = getFreeMemory(actvityManager);
						if (availMem > highestAvailMem) {
							highestAvailMem = availMem;
						}
					}
				}
			}
    	}
	}

  }
	
	StringBuilder builder = new StringBuilder();
	// Service callers get only the recovered-memory line.
	if(!isFromService){
		builder.append(cont.getResources().getString(R.string.ram_boosted_successfully_message));
		builder.append(cont.getResources().getString(R.string.ram_boost_level) + " " + levelString + "\n");
	if(!killAllApps){
	builder.append(cont.getResources().getString(R.string.tasks_killed)+ " " + Integer.toString(numOfKills) + "\n");
	}
	}
	// Peak free MB minus initial free MB; for example, 950.5 minus 800.0 is reported as 150.50 MB.
	km = highestAvailMem - kmInitial;
	if ((km) >= 0)
	{
		builder.append(cont.getResources().getString(R.string.ram_recovered)+  " "  + df.format(km) + " MB");
    }
	else
	{
		builder.append(cont.getResources().getString(R.string.ram_recovered)+ " " + "~1" + " MB");
	}
	
	return builder.toString();
  }
  
  /**
   * Sends SIGNAL_KILL and then also calls killProcess; each failure is ignored independently.
   */
  private void killPID(int pid)
  {
	  // A pid of -1 means none was recorded, so nothing is signalled.
	  if(pid != -1)
	  {
		   try
		   {
			   android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
		   }
		   catch(Exception asd){}
		   try
		   {
			   android.os.Process.killProcess(pid);
		   }
		   catch(Exception ex){}
	  }
  }
	
	/**
	 * A prefix test only: any package starting with com.google.android is never killed by kill.
	 */
	public static boolean isGoodToKill(String packageName) {
		return !packageName.startsWith("com.google.android");
    }
	
	
	private void killPackagename(String pakname)
	{
		try 
		{
			// The two kill calls are tried independently, so a failure of restartPackage does not
			// undo or block killBackgroundProcesses.
			actvityManager.killBackgroundProcesses(pakname);
		}
		
		catch (Exception e1) { }
		
		try
		{
			actvityManager.restartPackage(pakname);
		}
		catch (Exception e2) { }
	}
	
	private void allowBackGroundApp(String pakname)
	{
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			try {
				runShellCommand("cmd appops set " + pakname + " RUN_IN_BACKGROUND allow");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}	
	}
	private void disableBackgroundApp(String pakname)
	{
		// Runs only on API 24 and above. It sets the RUN_IN_BACKGROUND app-op to ignore through
		// the cmd tool; errors are printed, not thrown.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			
				try {
					runShellCommand("cmd appops set " + pakname + " RUN_IN_BACKGROUND ignore");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			
		}
	}
	/**
	 * Runs the command directly, without a shell, and blocks until it exits. Output is not read;
	 * destroy() then closes the process's streams.
	 */
	private void runShellCommand(String command) throws Exception {
		final Process process = Runtime.getRuntime().exec(command);

		try {
			process.waitFor();
		} finally {
			process.destroy();
		}
	}

	
	/**
	 * Starts su and feeds each argument to its stdin as one line, then exit, and waits for it to
	 * finish. Output is never read, and IO errors are only printed.
	 */
	public static void sudo(String...strings) {
	    try{
	        Process su = Runtime.getRuntime().exec("su");
	        DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());

	        for (String s : strings) {
	            outputStream.writeBytes(s+"\n");
	            outputStream.flush();
	        }

	        outputStream.writeBytes("exit\n");
	        outputStream.flush();
	        try {
	            su.waitFor();
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
	        outputStream.close();
	    }catch(IOException e){
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Returns the total PSS in kB for one pid, summed over the returned array, or 0 if the query
	 * throws.
	 */
	private int getMem(int pid)
	{
		int memo = 0;
		try
	    {
			int[] pi = new int[] { pid };
			Debug.MemoryInfo[] mem = actvityManager.getProcessMemoryInfo(pi);
			
			for (int i = 0; i < mem.length; i++) {
				
				memo = memo + mem[i].getTotalPss();
			}

			
		}catch(Exception pq) {}
		
		return memo;
	}
	
	static boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
	
}
