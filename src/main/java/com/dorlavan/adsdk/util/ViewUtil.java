/*
 * Converts dp and sp sizes to pixels and turns image files or packaged images into ImageViews and
 * drawables. createImgView picks a source from the form of the name, decodes a Bitmap and hands it
 * to createImageView, which wraps it in a laid-out ImageView. getDrawable wraps a Bitmap as a
 * nine-patch or plain drawable, reading the chunk's padding through ninePatch2Rect and
 * readLittleEndianInt. The helpers keep no state, and bad input generally gives null, false, zero
 * or a default value instead of an exception.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 从jar包里读取图片资源
 * 创建图片控件
 */
public class ViewUtil {

    public static float dp2px(float f, Context context) {
        Resources resources;
        if (context != null) {
            resources = context.getResources();
        } else {
            resources = Resources.getSystem();
        }
        // 10 dip at density 2.0 gives 20 px. Without a context the system display metrics are
        // used.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, resources.getDisplayMetrics());
    }

    /**
     * With density 2.0 and font scale 1.0, 14 sp gives 28 px; a font scale of 1.3 would give 36.4
     * px.
     */
    public static float sp2px(float f, Context context) {
        Resources resources;
        if (context != null) {
            resources = context.getResources();
        } else {
            resources = Resources.getSystem();
        }
        // sp also applies the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, f, resources.getDisplayMetrics());
    }

    /**
     * Returns null for an empty name, a missing context, a missing file or a failed decode. A name
     * starting with "/" is read as an absolute file path; any other name is loaded through
     * ResourceUtil.loadImg, with obj passed along and a new ViewUtil used when it is null.
     */
    public static View createImgView(String imgName, Context context, Object obj) {
        if (imgName == null || imgName.length() <= 0 || context == null){
            return null;
        }
        /**
         * 是否是路径
         */
        boolean isPath = imgName.startsWith("/");

        if (isPath){
            /**
             * 路径
             */
            File file = new File(imgName);
            if (!file.exists() || file.isDirectory()){
                return null;
            }
            FileInputStream fileStream = null;
            try{
                fileStream = new FileInputStream(file);
            } catch (Exception e) {
                LogUtil.e(e);
            }
            if (fileStream == null){
                return null;
            }
            int nDstDensity = context.getResources().getDisplayMetrics().densityDpi;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Setting both densities to the device dpi keeps the decoder from rescaling, so the
            // bitmap keeps the file's pixel size.
            options.inDensity = nDstDensity;
            options.inTargetDensity = nDstDensity;
            Bitmap bmp= BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            ImageView ret = createImageView(bmp, context);
            StorageUtil.close(fileStream);
            return ret;
        }
        /**
         * jar包中assert
         */
        if (obj == null){
            obj = new ViewUtil();
        }
        Bitmap bmp = ResourceUtil.loadImg(imgName,obj, context.getResources());
        return createImageView(bmp, context);
    }

    /**
     * Does nothing for null or for views that are not ImageViews, so it can take the result of
     * createImgView directly.
     */
    public static void setScaleType(View view, ImageView.ScaleType scaleType){
        if (view == null || !ImageView.class.isInstance(view)){
            return;
        }
        ( (ImageView)view ).setScaleType(scaleType);
    }

    public static ImageView createImageView(Bitmap bmp, Context context){
        if (bmp == null || context == null ){
            LogUtil.d("ViewUtil","not found bmp or context");
            return null;
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bmp);
        imageView.setScaleType(ImageView.ScaleType.CENTER);

        // A newly built view has no size yet, so it is laid out at the bitmap's own width and
        // height; with CENTER scaling the image shows at its native pixel size.
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0){
        } else {
            imageView.layout(0, 0,  bmp.getWidth(), bmp.getHeight());
        }
        return imageView;
    }

    /**
     * Compares the first six bytes with the GIF87a and GIF89a signatures. Those bytes are consumed
     * from the stream, so a caller that decodes afterwards needs a fresh or reset stream. A short
     * read or an I/O error gives false.
     */
    public static boolean isGif(InputStream inputStream){
        if (inputStream == null){
            return false;
        }
        byte[] header = new byte[6];
        try
        {
            int readed = inputStream.read(header, 0, header.length);
            if (readed < header.length){
                return false;
            }
            String tmp = new String(header);
            if (tmp.compareTo("GIF89a") == 0 || tmp.compareTo("GIF87a") == 0){
                return true;
            }
        }
        catch (Exception e)
        {}
        return false;
    }

    /**
     * bitmap->drawable
     */
    public static Drawable getDrawable(Bitmap bmp, Resources res){
        if (bmp == null || res == null){
            return null;
        }
        // A bitmap decoded from a nine-patch image carries its chunk; without one a plain
        // BitmapDrawable is enough.
        byte[] chunk = bmp.getNinePatchChunk();
        if (chunk == null){
            return new BitmapDrawable(res, bmp);
        }

        Rect rect = ninePatch2Rect(chunk);
        return new NinePatchDrawable(res, bmp, chunk, rect, null);
    }

    /**
     * The ints at offsets 12, 16, 20 and 24 become left, right, top and bottom, and getDrawable
     * passes the result to NinePatchDrawable as its padding. A null or short chunk yields zeros.
     */
    public static Rect ninePatch2Rect(byte[] chunk){
        Rect rect = new Rect();
        rect.left = readLittleEndianInt(chunk, 12);
        rect.right = readLittleEndianInt(chunk, 16);
        rect.top = readLittleEndianInt(chunk, 20);
        rect.bottom = readLittleEndianInt(chunk, 24);
        return rect;
    }

    /**
     * Returns 0 when the four bytes from offset don't fit in the array. The loop starts at the
     * highest byte and shifts it up, so bytes 0x01 0x02 0x00 0x00 at offset 0 give 0x201, or 513.
     * The mask stops sign extension of bytes above 0x7F.
     */
    public static int readLittleEndianInt(byte[] data, int offset){
        int ret = 0;
        if (data == null || data.length < offset + 4 || offset < 0){
            return ret;
        }
        for (int i = offset + 3; i >= offset; --i){
            ret = ret << 8 | data[i] & 0xff;
        }
        return ret;

    }

    /**
     * Color.parseColor takes forms such as "#RRGGBB", "#AARRGGBB" or a color name, so "#FF0000"
     * gives 0xFFFF0000. An unknown string throws, is logged, and leaves defaultClr as the result.
     */
    public static int parseColor(String clr, int defaultClr){
        if (clr == null || clr.length() <= 0){
            return defaultClr;
        }
        int color = defaultClr;
        try
        {
            color = Color.parseColor(clr);
        }
        catch (Exception e)
        {
            LogUtil.e(e);
        }
        return color;
    }

}
