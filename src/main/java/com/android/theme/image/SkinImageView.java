/*
 * Image view that survives a failing draw: when the normal image draw throws, it swaps in a
 * fallback drawable and then paints a solid mask color over whatever was drawn. The fallback is
 * resolved from a resource id on first need and then cached. The fallback and the mask are
 * configured through setters and read only inside onDraw.
 */
package com.android.theme.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.browser.util.DrawableUtil;

public class SkinImageView extends AppCompatImageView {
    private int errorResId;// 错误图片id, 会在onDraw()中进行解析错误图片id
    private Drawable errorDrawable;// 当错误图片被解析后, 会将此属性对应的错误图片进行赋值
    private Paint paint;// 画笔
    private LinearGradient gradient;// 渐变
    private int gradientHeight;// 渐变高度
    private int maskColor;// 遮罩颜色

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public int getErrorResId() {
        return errorResId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            // The resource id is resolved only once, and a drawable set directly or loaded earlier
            // is reused. With neither present, the image is cleared to null.
            if (null == errorDrawable && 0 != errorResId) {
                errorDrawable = DrawableUtil.getDrawable(getContext(), errorResId);
            }
            setImageDrawable(errorDrawable);
        }
        if (null != gradient && gradientHeight > 0) {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setShader(gradient);
            canvas.drawRect(0, 0, getWidth(), gradientHeight, paint);
            paint.setShader(null);
        }
        // A zero color skips the mask. Any other color is blended over the whole view, so a
        // translucent color tints the image rather than hiding it.
        if (0 != maskColor) {
            canvas.drawColor(maskColor);   // 绘制遮罩
        }
    }

    /**
     * 设置错误图片
     *
     * @param errorDrawable 错误图片
     */
    public void setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
    }

    /**
     * 设置错误图片id
     *
     * @param errorResId 错误图片id
     */
    public void setErrorResId(int errorResId) {
        this.errorResId = errorResId;
    }

    /**
     * 设置遮罩颜色
     *
     * @param maskColor 遮罩颜色
     */
    public void setMaskColor(int maskColor) {
        // No redraw is requested here, so the new color shows at the next draw.
        this.maskColor = maskColor;
    }

}
