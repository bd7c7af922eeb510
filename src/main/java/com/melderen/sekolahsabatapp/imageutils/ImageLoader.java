/*
 * Loads images by URL into an ImageView, and optionally into an action bar logo, without blocking
 * the caller. DisplayImage records the latest URL for each id and shows a bitmap from the memory
 * cache when there is one. Otherwise it shows a placeholder and queues a PhotosLoader on a thread
 * pool. That task reads the disk cache or downloads into it, decodes a downsampled bitmap, stores
 * it in the memory cache, and posts a BitmapDisplayer to the UI thread of the view's Activity.
 * imageViewReused is checked before the download, after it and again on the UI thread, so a result
 * whose id has since been given another URL is dropped.
 */
package com.melderen.sekolahsabatapp.imageutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.ImageView;

import com.melderen.sekolahsabatapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    MemoryCache memoryCache=new MemoryCache();
    FileCache fileCache;
    /**
     * Maps each id to the URL most recently requested for it; tasks compare against this to detect
     * stale work. Keys are weak, so an entry can vanish once the id string has no other strong
     * reference, and a task for that id then counts as stale.
     */
    private Map<String, String> imageViews2= Collections.synchronizedMap(new WeakHashMap<String, String>());
    ExecutorService executorService;
    String TAG="ImageLoader";

    public ImageLoader(Context context){
        fileCache=new FileCache(context);
        // Five threads, so at most five downloads or decodes run at once and further requests wait
        // in the pool's queue.
        executorService=Executors.newFixedThreadPool(5);
    }

    /**
     * Placeholder shown while an image loads and when loading gives no bitmap.
     */
    final int stub_id=R.drawable.ic_contact_picture;
    public void DisplayImage(String url, ImageView imageView, ActionBar actionBar, String id)
    {
        Log.d(TAG, "BEGIN DisplayImage id="+id);
        // With a null id nothing is shown or queued, and the view keeps its current image.
        if (id==null){
            Log.d(TAG, "id is null");
        }else{
            // Recorded before the cache lookup, so a newer call for the same id makes any task
            // still pending for the old URL stale.
            imageViews2.put(id, url);

            Bitmap bitmap=memoryCache.get(url);
            if(bitmap!=null){
                imageView.setImageBitmap(bitmap);
                if (actionBar!=null){
                    Drawable d1= new BitmapDrawable(bitmap);
                    actionBar.setLogo(d1);
                }
            }else{
                Log.i(TAG, "DisplayImage Bitmap == null, masukan dalam queue [imageView,url]");
                // Only a memory-cache miss reaches the pool; the placeholder is set at once on the
                // calling thread.
                queuePhoto(url, imageView, actionBar, id);
                imageView.setImageResource(stub_id);
                if (actionBar!=null){
                    actionBar.setLogo(stub_id);
                }
            }

        }
    }

    public void RemImage(String url){
        try {
            Log.i(TAG, "RemImage: "+ url);
            memoryCache.rem(url);
            // Removes only this URL from memory, but empties the whole disk cache; any exception
            // is logged and swallowed.
            fileCache.clear();
            Log.i(TAG, "fileCache clear");
        }catch (Exception e){
            Log.e(TAG, "error when clear fileChache "+e);
        }

    }

    private void queuePhoto(String url, ImageView imageView, ActionBar ab, String idChat)
    {
        Log.d(TAG, "queuePhoto url:"+url);
        PhotoToLoad p=new PhotoToLoad(url, imageView, ab, idChat);
        executorService.submit(new PhotosLoader(p));
    }

    private Bitmap getBitmap(String url)
    {
        Log.d(TAG, "get file image dari filecache by url");
        // Runs on a pool thread; the disk cache file for the URL is looked up first, and a missing
        // or undecodable file falls through to the download.
        File f=fileCache.getFile(url);

        Log.d(TAG, "decode file image tadi menjadi Bitmap");
        Bitmap b = decodeFile(f);
        if(b!=null) {
            Log.d(TAG, "decode Bitmap berhasil, artinya file image tadi sudah ada di dalam filecache");
            return b;
        }else {
            Log.d(TAG, "decode Bitmap tidak berhasil, artinya file image tadi belum ada di dalam filecache");
            Log.d(TAG, "get image dari server");
            try {
                Bitmap bitmap=null;
                URL imageUrl = new URL(url);
                HttpURLConnection conn=(HttpURLConnection)imageUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                // The body is written to the cache file before decoding, so the next call finds it
                // on disk and the same downsampling applies.
                InputStream is=conn.getInputStream();
                OutputStream os = new FileOutputStream(f);
                Utils.CopyStream(is, os);
                os.close();
                bitmap = decodeFile(f);
                Log.d(TAG, "berhasil decode file dari server menjadi bitmap");
                return bitmap;
            } catch (Throwable ex){
                Log.d(TAG, "gagal get image dari server");
                ex.printStackTrace();
                // On any Throwable the partly written file is deleted so a later call downloads it
                // again; an OutOfMemoryError also empties the memory cache.
                f.delete();
                if(ex instanceof OutOfMemoryError) {
                    Log.d(TAG, "penyebabnya out of memory. kosongkan memory cache.");
                    memoryCache.clear();
                }
                return null;
            }
        }
    }

    /**
     * Decodes in two passes, bounds first and pixels second. For a 500x300 image, 250x150 and then
     * 125x75 both keep each half at 70 or more, but 62 does not, so scale is 4 and the result is
     * about 125x75; any side under 140 gives scale 1. A missing file returns null.
     */
    private Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Fills only outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f),null,o);

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE=70;
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            while(true){
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {}
        return null;
    }

    private class PhotoToLoad{
        public String url;
        public ImageView imageView;
        public ActionBar actionBar;
        public String id;
        public PhotoToLoad(String u, ImageView i, ActionBar ab, String id){
            Log.d(TAG, "PhotoToLoad u:"+u);
            url=u;
            imageView=i;
            actionBar=ab;
            this.id=id;
        }
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }

        @Override
        public void run() {
            Log.d(TAG, "run PhotosLoader");
            // Skips the download entirely if the request was superseded while it waited in the
            // queue.
            if(imageViewReused(photoToLoad)){
                return;
            }

            Log.d(TAG, "lanjut get image dari cache atau server");
            Bitmap bmp=getBitmap(photoToLoad.url);
            Log.d(TAG, "simpan bitmap tadi ke dalam memorcy cache [url, bitmap]");
            // Cached before the second stale check, so a superseded download still serves later
            // requests for this URL.
            memoryCache.put(photoToLoad.url, bmp);

            if(imageViewReused(photoToLoad))
                return;

            BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
            // Requires the view's context to be an Activity; any other context makes this cast
            // throw.
            Activity a=(Activity) photoToLoad.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }

    /**
     * Returns true, meaning stale, when no URL is recorded for the id or a different one is. After
     * DisplayImage(a, …, "7") and then DisplayImage(b, …, "7"), the task for a sees b and returns
     * true.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad) {
        boolean flagAda = true;
        String tag = imageViews2.get(photoToLoad.id);
        Log.d(TAG, "cek apakah image ada di dalam queue");
        if(tag == null || !tag.equals(photoToLoad.url)) {
            flagAda = true;
            Log.d(TAG, "image tidak ada di dalam queue");
        }else {
            flagAda = false;
            Log.d(TAG, "image sudah ada di dalam queue");
        }
        return flagAda;
    }

    class BitmapDisplayer implements Runnable  {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            photoToLoad = p;
        }

        public void run() {
            // The else belongs to the inner if, so a stale request changes nothing. A current
            // request with no bitmap sets the placeholder on the view only.
            if(!imageViewReused(photoToLoad))
            if(bitmap!=null) {
                Log.d(TAG, "tampilkan image ke imageView");
                photoToLoad.imageView.setImageBitmap(bitmap);
                if (photoToLoad.actionBar != null) {
                    Drawable d1= new BitmapDrawable(bitmap);
                    photoToLoad.actionBar.setLogo(d1);
                }
            }else{
                Log.d(TAG, "tampilkan image(no image) ke action bar");
                photoToLoad.imageView.setImageResource(stub_id);
            }
        }
    }

    /**
     * Empties both caches; tasks already queued still run and may refill them.
     */
    public void clearCache(){
        memoryCache.clear();
        fileCache.clear();
    }
}
