/*
 * Loads Drawables for ImageViews through a memory cache, a local file cache and a background
 * worker thread, and sets them as view backgrounds. showImageAsyn calls loadImageAsyn, which
 * returns a Drawable at once from the LruCache or from PicUtil's file cache, or queues a Task and
 * returns null so a placeholder resource is shown. One worker thread drains the shared
 * synchronized queue. For each Task it loads the image with PicUtil.getDrawableAndwrite, caches it
 * and posts the Task to a Handler, whose callback sets the view's background. The queue, thread
 * and Handler belong to one lazily created instance.
 */
package com.example.xicheba.pic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.example.xicheba.MainApplication;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AsynImageLoader {
    private static final String       TAG     = "AsynImageLoader";
    /**
     * Static, though it is assigned in the constructor; keys are path + "_" + zoom type, so
     * "a.jpg" at zoom 2 is stored as "a.jpg_2", separately from the same path at other zooms.
     */
    private static LruCache<String, Drawable> caches;
    private static AsynImageLoader    instance;
    /**
     * Tested by the worker loop on each pass; false ends run() only after the current drain and
     * wait return.
     */
    private boolean                   isRunning = false;
    private List<Task>                taskQueue;

    @SuppressLint("NewApi")
    private AsynImageLoader() {
        // The memory class is the app's heap limit in megabytes, and an eighth of it becomes the
        // byte budget: 64 gives 1024*1024*64/8 = 8,388,608 bytes.
        int memClass = ((ActivityManager) MainApplication.getAppContext().getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        int cacheSize = 1024 * 1024 * memClass / 8; 
        caches = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // cacheSize is in bytes, so each entry counts its bitmap's bytes.
                return value instanceof BitmapDrawable ? ((BitmapDrawable) value).getBitmap().getByteCount() : 1;
            }
        };
        Log.d(TAG, "AsynImageLoader,memClass = " + memClass);
        Log.d(TAG, "AsynImageLoader,cacheSize = " + cacheSize);
        taskQueue = Collections.synchronizedList(new ArrayList<Task>()); // UI thread adds, worker removes
        isRunning = true;
        // runnable and handler are field initializers, which run before this body, so the thread
        // starts with both already set.
        new Thread(runnable).start();
    }
    
    public void stopAsynImageLoader(){
    	// Only clears the flag; a worker blocked in wait() keeps sleeping until the next queued
    	// request notifies it.
    	isRunning = false;
    }
    
    public void startAsynImageLoader(){
    	// Only sets the flag read by the worker loop; no thread is started here.
    	isRunning = true;
    }

    public static AsynImageLoader getImageLoaderInstance() {
        // The first call also creates the Handler, which binds to the calling thread's Looper, so
        // this belongs on the UI thread.
        if (null == instance) {
            instance = new AsynImageLoader();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showImageAsyn(ImageView imageView, String path, int loadImageId,
            boolean isFromDetail,int ztype) {
        // A cache hit comes back at once; on a miss the null result shows the placeholder now, and
        // the callback from getImageCallback replaces it when the worker finishes.
        Drawable bmp = loadImageAsyn(path, getImageCallback(imageView, loadImageId),
                isFromDetail,ztype);
        if (null == bmp) {
            imageView.setBackgroundResource(loadImageId);
        } else {
            // Detail views get a new BitmapDrawable around the same Bitmap instead of the cached
            // Drawable instance; the cast requires the cached value to be a BitmapDrawable.
            if (isFromDetail) {
                BitmapDrawable tempd = new BitmapDrawable(((BitmapDrawable) bmp).getBitmap());
                // setBackground exists from API 16 (Jelly Bean); older devices fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(tempd);
                } else {
                    imageView.setBackgroundDrawable(tempd);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(bmp);
                } else {
                    imageView.setBackgroundDrawable(bmp);
                }
            }

        }
    }
    
    /**
     * Compresses the Drawable's Bitmap to JPEG at quality 100 into a file named after the current
     * time in milliseconds; I/O errors are printed, not thrown.
     */
    public void drawableWriteFile(Drawable d){
    	Bitmap bmp = ((BitmapDrawable) d).getBitmap(); 
    	try{
    		String filePath = "mnt/sdcard/myvideoplayer/tmp/" + System.currentTimeMillis()+".jpg";
    		FileOutputStream fop = new FileOutputStream(filePath);
    		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fop);  
    		fop.close();
    	}catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }


    @SuppressLint("NewApi")
	public Drawable loadImageAsyn(String path, ImageCallback callback, 
            boolean isFromDetail,int zoomType) {
        Drawable tempDrawable = null;
        // A null or empty path returns null without queuing anything, so the caller keeps its
        // placeholder.
        if (null != path && path.length() > 0) {
        	String key = path+"_"+zoomType;
            if (caches.get(key) != null) {		
            	tempDrawable = caches.get(key);		
                if (tempDrawable != null) {
                    Log.d(TAG, "loadImageAsyn->contains, return image in cache"+key);
                    return tempDrawable;
                } else {
                    Log.d(TAG, "loadImageAsyn->contains, ==null,remove"+key);
                    caches.remove(key);
                } 
            }
            // A hit in the file cache is moved into the memory cache and returned synchronously,
            // with no Task.
            tempDrawable = PicUtil.getDrawableFromLocalFileCache(path,zoomType);
            if(tempDrawable != null){
            	Log.d(TAG, "loadImageAsyn,put from local file"+key);
            	caches.put(key, tempDrawable);
            }else{
            	// Queued requests return null; the result arrives later through callback on the
            	// Handler's thread.
            	Task task = new Task();
            	task.path = path;
            	task.callback = callback;
            	task.isFromDetail = isFromDetail;
            	task.zoomType = zoomType;
            	
            	Log.d(TAG, "new Task ," + path);
            	// Added and notified under the worker's lock, so the worker cannot miss the
            	// notify between seeing an empty queue and starting to wait.
            	synchronized (runnable) {
            		if (!taskQueue.contains(task)) {
            			taskQueue.add(task);
            			runnable.notify();
            		}
            	}
            }
        } else {
            tempDrawable = null;
        }
        return tempDrawable;
    }

    public interface ImageCallback {
        public void loadImage(String path, Drawable bitmap, boolean isFromDetail);
    }
    /**
     * One pending request; bitmap is filled by the worker and read by the callback on the
     * Handler's thread.
     */
    class Task {
        String path;
        Drawable bitmap;
        ImageCallback callback;
        boolean isFromDetail = false;
        int zoomType = 0;
    }

    @SuppressLint("NewApi")
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            while (isRunning) {
                // Drains every queued Task before sleeping; remove(0) takes requests oldest first.
                while (taskQueue.size() > 0) {
                    Task task = taskQueue.remove(0);
                    Log.d(TAG, "taskQueue.size = " + taskQueue.size());
                    try {
                    	String key = task.path+"_"+task.zoomType;
                        // Rechecked here because an earlier task for the same key may have filled
                        // the cache after this one was queued.
                        if (caches.get(key) != null) {
                        	
                        	Drawable tempDrawable = caches.get(key);
                            Log.d(TAG, "contains,key");
                            if(tempDrawable == null) {
                                caches.remove(key);
                                task.bitmap = PicUtil.getDrawableAndwrite(task.path, task.zoomType);
                                caches.put(key, task.bitmap);
                            } else {
                                Log.d(TAG, "image in cache,"+task.path);
                                task.bitmap = tempDrawable;
                            }
                        } else {
                        	Log.d(TAG, "load new path imag");
                        	// LruCache.put throws NullPointerException on a null value; the catch
                        	// below takes that or any loading error, so task.bitmap stays null and
                        	// the callback shows the placeholder.
                        	task.bitmap = PicUtil.getDrawableAndwrite(task.path, task.zoomType);
                            caches.put(key, task.bitmap);  
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "runnable:" + e.toString());
                    }
                    // The message carries the whole Task, so the callback runs on the Handler's
                    // thread rather than on this worker.
                    if (null != handler) {
                        Message msg = handler.obtainMessage();
                        msg.obj = task;
                        handler.sendMessage(msg);
                    }
                }
                // Sleeps until loadImageAsyn calls notify on this runnable, then isRunning is
                // checked again. A request added since the queue was last seen empty is not waited for.
                synchronized (this) {
                    try {
                        if (taskQueue.isEmpty()) wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    
    /**
     * Built without a Looper argument, so it uses the Looper of the thread that constructs the
     * loader, and that thread is where callbacks touch the ImageView.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            Task task = (Task) msg.obj;
            if (null != task.callback) {
                task.callback.loadImage(task.path, task.bitmap, task.isFromDetail);
            }
        }
    };
    
    /**
     * Each request captures its own ImageView and placeholder id; the callback mirrors
     * showImageAsyn's display rules, and a null bitmap restores the placeholder resource.
     */
    private ImageCallback getImageCallback(final ImageView imageView, final int resId) {
        return new ImageCallback() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void loadImage(String path, Drawable bitmap, boolean isFromDetail) {
                if (null != bitmap) {
                    if (isFromDetail) {
                        BitmapDrawable tempd = new BitmapDrawable(((BitmapDrawable) bitmap)
                                .getBitmap());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.setBackground(tempd);
                        } else {
                            imageView.setBackgroundDrawable(tempd);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.setBackground(bitmap);
                        } else {
                            imageView.setBackgroundDrawable(bitmap);
                        }
                    }
                } else {
                    imageView.setBackgroundResource(resId);
                }
            }
        };
    }
}
