/*
 * Keeps a list of open activities so the app can finish all of them and end the process, or finish
 * all but the first. The list is shared through the single instance that getInstance creates
 * lazily. Activities add themselves when they are created.
 */
package com.renmelin.app.utility;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Application
 */
public class SysApplication extends Application {
	   private List<Activity> mList = new LinkedList<Activity>();
	   private  static  SysApplication instance = null; 
	   private Activity activity;
	 
	   private SysApplication() { 
	   } 
	  
	   //单例模式中获取唯一的SysApplication实例     
	    public  static  synchronized SysApplication getInstance() { 
	        // The method is synchronized, so concurrent first calls cannot create two instances.
	        if (null  == instance) { 
	            instance = new SysApplication(); 
	        } 
	        return  instance; 
	    }
	 // 添加Activity到容器中   
	    public void addActivity(Activity activity)  { 
	        // Finishing activities are dropped when another one is added; the rest stay referenced until exit().
	        for (Iterator<Activity> it = mList.iterator(); it.hasNext(); ) {
	            // Activities that are already finishing are pruned only here, when the next one is
	            // added.
	            if (it.next().isFinishing()) {
	                it.remove();
	            }
	        }
	        mList .add(activity); 
	    } 
	  
	   /**
	    * Finishes each listed activity and then ends the process. System.exit runs in finally, so
	    * it happens even if a finish call throws.
	    */
	   public void exit()  { 
	        try { 
	            for (Activity activity : mList)  { 
	                if (activity != null )  
	                    activity.finish(); 
	            } 
	        } catch (Exception e) { 
	            e.printStackTrace();      
	        }  finally { 
	            System.exit( 0 ); 
	        } 
	    } 
	  
	    /**
	     * Finishes every activity except the first and returns that first one. If the list is
	     * empty, it returns the activity field instead. The finished activities stay in the list
	     * until addActivity prunes them.
	     */
	    public Activity goToFirstActivity() { 
	        for (Activity activity : mList)  { 
	            if (mList.size()!= 0 ) {
	            	if (activity == mList.get( 0 )) {                 
	            		continue;             
	            	}else{      
	            		activity.finish();
	            	}
	            }      
	        } 	
	       return mList.isEmpty() ? activity : mList.get( 0 );
	    }
	   @Override
	   public void onLowMemory() {
		   super.onLowMemory();     
	        // On a low-memory callback, this also asks the VM for a garbage collection.
	        System.gc();
	    }
	}
