/*
 * Supplies one thumbnail view per path in a list to a Gallery-style widget, building each view
 * fresh in getView. Paths ending in .jpg are decoded to a 100x100 bitmap through BitmapTool, with
 * a scaled launcher icon used instead when decoding yields null. Every other path has its file
 * name sliced into a date string and a time string, which createDrawable paints onto a cropped
 * background image. The caller owns the list in items and the adapter reads it directly, so
 * changes to it show up on the next getCount or getView.
 */
package com.renmelin.app.devicemanage.remotemonitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelvitra.app.R;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    /**
     * Read by index on each getView; the public field lets callers replace or edit the list in
     * place.
     */
    public List<String> items;
    private Context ctx;

    public ImageAdapter(Context context, List<String> filelist) {
        this.ctx = context;
        this.items = filelist;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the boxed position rather than the path, so callers look up items themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new ImageView is built on every call.
        ImageView i = new ImageView(ctx);
        final String path = items.get(position);
        //将视频路径转时间格式
        File f = new File(path);
        // Drops the last three characters of the name, so "p_12-34-56_78-90-12.flv" gives baseName
        // "p_12-34-56_78-90-12." with the dot kept.
        String baseName = f.getName().toString().substring(0, f.getName().toString().length() - 3);
       if(path.endsWith(".flv"))
       {
           // Characters 2 to 9 give the date and index 11 up to the trailing dot gives the time,
           // so the example yields "12/34/56" and "78:90:12"; names shorter than 11 characters
           // throw StringIndexOutOfBoundsException.
           String dateString =baseName.substring(2, 10).replace("-", "/").replace("_", "/");
           String timeString =baseName.substring(11, baseName.length() - 1).replace("-", ":").replace("_", ":");
           i.setBackgroundDrawable( createDrawable(" " + timeString, " " + dateString, " ","flv"));
       }
       else if (path.endsWith(".jpg"))
         {
             Bitmap bm = new BitmapTool().charge(path,  100,100);
             if (bm != null) {
                 i.setAdjustViewBounds(true);
                 i.setScaleType(ImageView.ScaleType.FIT_XY);
                 // The height is 20 more than the bitmap's 100, leaving room below the image
                 // inside the gallery cell.
                 Gallery.LayoutParams  params = new Gallery.LayoutParams(100, 100+20);
                 i.setAdjustViewBounds(true);
                 i.setLayoutParams(params);
                 i.setImageBitmap(bm);
             }
             else
             {
                 Bitmap bma= BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
                 bma= new BitmapTool().zoomImage(bma,  100,100+20);
                 i.setAdjustViewBounds(true);
                 i.setImageBitmap(bma);
             }
         }
        else
        {
            String dateString =baseName.substring(2, 10).replace("-", "/").replace("_", "/");
            // The time starts at index 10, one earlier than in the .flv branch, so these names are
            // read with no separator between date and time.
            String timeString =baseName.substring(10, baseName.length() - 1).replace("-", ":").replace("_", ":");
            i.setBackgroundDrawable( createDrawable(" " + timeString, " " + dateString, " ","264"));
        }
        return i;
    }

    /**
     * 画图
     */
    private Drawable createDrawable(String sText, String eText, String tText,String flag) {
        //得到背景图片
        Bitmap imgMarker = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.historypicture3);
        // The output is 20 px narrower and shorter than the resource, and because src and dst both
        // start at 0,0, the right and bottom 20 px are cut off rather than scaled.
        int bWidth = imgMarker.getWidth() - 20;
        int bHeight = imgMarker.getHeight() - 20;
        Bitmap imgTemp = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(imgTemp);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, bWidth, bHeight);
        Rect dst = new Rect(0, 0, bWidth, bHeight);
        canvas.drawBitmap(imgMarker, src, dst, paint);
        Paint textPaint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(DEFAULT_TEXTSIZE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // flv labels are blue; all others use DEFAULT_COLOR.
        if(flag.equals("flv"))
        {
            textPaint.setColor(Color.BLUE);
        }
        else
            textPaint.setColor(DEFAULT_COLOR);
        // Time and date are drawn from the left edge on baselines 30 and 60, so at text size 20
        // the two lines don't overlap.
        canvas.drawText(sText, 0,30,textPaint);
        canvas.drawText(eText, 0,60,textPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return  new BitmapDrawable(ctx.getResources(), imgTemp);
    }

    // 定义默认字号
    private static final int DEFAULT_TEXTSIZE = 20;
    // 定义默认字体颜色
    private static final int DEFAULT_COLOR = Color.RED;
}
