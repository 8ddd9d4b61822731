/*
 * Loads app icons by package name into BlockingImageView instances off the main thread and keeps
 * the decoded bitmaps in a process-wide LRU memory cache. setBitmap is the entry point: it cancels
 * any load already bound to the view for another package, puts a transparent DownloadedDrawable
 * placeholder on the view, and starts a BitmapDownloaderTask. The placeholder holds a weak
 * reference to its task, and the task holds a weak reference to the view, so either can be
 * collected. The view's current drawable is the only record of which task owns it. When a task
 * completes, it caches the bitmap and draws it only if it still owns the view.
 */
package helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;

import org.dralato.asynctasks.AsyncTask;
import org.dralato.ui.BlockingImageView;
import org.dralato.utils.Utils;

public class BitmapManager
{
    /**
     * Lazily created single instance shared by every caller; the cache lives as long as this
     * instance does.
     */
    private static BitmapManager instance;
    
    //CREATES A MEMORY CACHE FOR THE BITMAPS
    private final LruCache<String, Bitmap> mMemCache;
    
    public interface OnBitmapCreatedListener
    {
        public void onCreated(long bitmapSize);
    }
    
    public static BitmapManager getInstance()
    {
        if (instance == null)
        {
            instance = new BitmapManager();
        }
        
        return instance;
    }

    //SETTINGS UPTHE CACHE PROPERTIES
    private BitmapManager()
    {
        // MAXIMUM MEMORY AVAIALABLE FOR THE APPLICATION
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // SET THE SIZE OF THE CACHE AS 1/8 TH SIZE OF THE maxMemory.
        final int cacheSize = maxMemory / 8;

        // Cache capacity is counted in kilobytes to match sizeOf. With a 64 MB heap limit,
        // maxMemory is 65536 and the cache holds up to 8192 KB of bitmaps.
        mMemCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // Each entry costs whole kilobytes, rounded down. A 48x48 ARGB_8888 icon has 192
                // row bytes, so 192 * 48 = 9216 bytes counts as 9.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    };

   //IF THE VALUE FOR THE KEY IS NOT PRESENT THEN PUT THAT ENTRY IN CACHE.
    private void addBitmapToMemoryCache(String packageName, Bitmap bmp)
    {
        // The first bitmap stored for a package stays; a later one for the same key is not put.
        // The lookup also marks an existing entry as recently used.
        if (getBitmapFromMemCache(packageName) == null)
        {
            mMemCache.put(packageName, bmp);
        }
    }

    //GET THE BITMAP VALUE PRESENT IN MEMORY CACHE
    private Bitmap getBitmapFromMemCache(String packageName)
    {
        return mMemCache.get(packageName);
    }

    //CALLS BITMAPDOWNLOADERTASK CLASS TO GET THE ICON FOR THE PACKAGE NAME
    @SuppressLint("NewApi")
	public void setBitmap(final Context context, final BlockingImageView imageView, final String packageName)
    {
       // A null package name clears the view so it shows no stale icon; a null view is ignored
       // entirely.
       if(imageView != null && packageName != null)
       {       
            // True when the view had no pending task, or when its task for another package was
            // cancelled. False when a task for this same package is already bound, so no second
            // load starts.
            if (cancelPotentialDownload(imageView, packageName))
            {
                // Each new task is paired with a fresh placeholder set on the view; later calls
                // and the task itself use that placeholder to find the view's current owner.
                final BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
                // Set before the task is queued, so a later call for the same package finds it.
                task.mPackageName = packageName;
                final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                imageView.setImageDrawable(downloadedDrawable);
                
                // From API 11 the serial executor is named explicitly, so icon loads run one at a
                // time in request order.
                if(Build.VERSION.SDK_INT >= 11)
                	task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context, packageName);
                else
                	task.execute(context, packageName);
            } else
            {
                // Reached when this package is already loading; a cached icon, if present, is
                // shown at once.
                final Bitmap bmpFromCache = getBitmapFromMemCache(packageName);
                
                if (bmpFromCache != null)
                {
                    imageView.setImageBitmap(bmpFromCache);
                }
            }
        }else if (imageView != null)
        {
    		imageView.setImageDrawable(null);
    	}
    }

    /**
     * Returns the task that owns the view, read from its placeholder. Returns null when the view
     * shows a real bitmap, has no drawable, or the task has been collected.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(BlockingImageView imageView)
    {
        if (imageView != null)
        {
        	final Drawable drawable = imageView.getDrawable();
            
            if (drawable instanceof DownloadedDrawable)
            {
                final DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * @param imageView Any imageView
     * @param packageName Package Name
     * @return True if the view's download, now cancelled or already finished, is for another
     * package, or if there was no download on this image view.
     *         False if the download in progress deals with the same package name as the current one.
     */
    private static boolean cancelPotentialDownload(BlockingImageView imageView, String packageName)
    {
        final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
        boolean result = true;
        
        if (bitmapDownloaderTask != null)
        {
            final String pkgName = bitmapDownloaderTask.mPackageName;
            
            if(!packageName.equals(pkgName))
            {
                // cancel(true) may interrupt the background load; a task that has already finished
                // has nothing to cancel, and either way the view is free for the new package.
                bitmapDownloaderTask.cancel(true);
            }
            else 
            {
				result = false;
			}
        }
        
        return result;
    }

    //DOWNLOADS THE BITMAPS IN THE BACKGOUND BY TAKING EACH PACKAGE NAMES AS INPUT IN DOINBACKGOUND
    class BitmapDownloaderTask extends AsyncTask<Object, Void, Bitmap>
    {
        /**
         * Weak so a pending load does not keep a discarded view alive.
         */
        private final WeakReference<BlockingImageView> mImageViewReference;
        private String mPackageName;
        private Context mContext;
        
        //CONTAINS THE REFRENCE OF IMAGEVIEW
        public BitmapDownloaderTask(BlockingImageView imageView)
        {
            mImageViewReference = new WeakReference<BlockingImageView>(imageView);
        }

        //RETRIEVES THE APPLICATION ICON BY PASSING IT AS PARAMETER
        @Override
        protected Bitmap doInBackground(Object... params)
        {
        	Bitmap bmp = null;
        	// The context and the package name arrive as the execute arguments, in that order.
        	mContext = (Context)params[0];
            mPackageName = (String)params[1];
            // A cached icon is reused without asking PackageManager again.
            bmp = getBitmapFromMemCache(mPackageName);
            
            if(bmp == null)
            {
            	Drawable drawable = null;
            	
        		try
                {
        			// An unknown package leaves drawable null, so the task returns null and the
        			// view keeps its transparent placeholder.
        			drawable = mContext.getPackageManager().getApplicationIcon(mPackageName);
                }catch (PackageManager.NameNotFoundException e)
                {
					e.printStackTrace();
				}
            	
            	if(drawable != null)
                {
                	bmp = Utils.drawableToNewBitmap(drawable);
                }else
                {
					bmp = null;
				}
            }
            return bmp;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        //PUTS THE VALUE(ICON ) OF PACKAGENAME IN THE LRUCACHE AND SETS IT TO THE IMAGEVIEW
        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
        	// A cancelled task's result is discarded, so it neither enters the cache nor touches
        	// the view.
        	if(isCancelled())
            {
                bitmap = null;
            }
            
            if(bitmap != null)
            {
                addBitmapToMemoryCache(mPackageName, bitmap);
            }
            
            if (mImageViewReference != null && bitmap != null)
            {
            	final BlockingImageView imageView = mImageViewReference.get();
                final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                
                // Draws only while this task still owns the view. If setBitmap has since bound the
                // view to another package, this icon is cached but not shown.
                if (this == bitmapDownloaderTask && imageView != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
    
    //PLACEHOLDER DRAWABLE HOLDING A WEAK REFERENCE TO THE DOWNLOADER TASK OF ITS IMAGEVIEW
    static class DownloadedDrawable extends ColorDrawable
    {
        /**
         * Weak so the placeholder does not keep a finished or cancelled task in memory.
         */
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask)
        {
            // The transparent colour keeps the view blank while the icon loads.
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask()
        {
            return bitmapDownloaderTaskReference.get();
        }
    }
}
