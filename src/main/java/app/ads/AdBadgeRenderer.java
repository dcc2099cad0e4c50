/*
 * Draws a small label centred along the bottom edge of a canvas area, naming an ad placement and
 * the last segment of its ad unit id. drawBadge builds one Paint on its first call and keeps it.
 * On each call it recolours that paint for the background rectangle, then for the text, so the
 * paint is always left in the text colour.
 */
package app.ads;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import app.utils.ActivityLifecycleMonitor;
import app.utils.DensityUtils;

import org.easyweb.browser.R;

/**
 * 广告标注绘制
 */
public class AdBadgeRenderer {

    private Paint paint;

    /**
     * Builds "<position without the ADMOB_ prefix>/<text after the last slash of the group id>".
     * For example, position "ADMOB_HOME" with id "a/b/123" gives "HOME/123". A null group, or an
     * id without a slash, puts "error" after the slash.
     */
    private String buildLabelText(String position) {
        StringBuilder stringBuilder = new StringBuilder();
        if (position.startsWith("ADMOB_")) {
            stringBuilder.append(position.substring("ADMOB_".length()));
        } else {
            stringBuilder.append(position);
        }
        stringBuilder.append("/");
        AdmobIdGroup group = RequestBuilder.b(position);
        int index = group != null ? group.getId().lastIndexOf("/") : -1;
        if (index >= 0) {
            stringBuilder.append(group.getId().substring(index + 1));
        } else {
            stringBuilder.append("error");
        }
        return stringBuilder.toString();
    }

    public void drawBadge(Canvas canvas, int width, int height, String position) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(-R.anim.abc_fade_in);
            paint.setTextSize(DensityUtils.dp2px(ActivityLifecycleMonitor.getInstance().getApplication(), 10f));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setStyle(Paint.Style.FILL);
        }
        String badgeText = buildLabelText(position);
        float textWidth = paint.measureText(badgeText);
        float textHeight = DensityUtils.getTextHeight(paint);
        paint.setColor(0xFFEAE8EA);
        // Centres the text horizontally. The rectangle adds 2 px on each side and reaches from
        // textHeight + 1 above the bottom edge down to height.
        float left = (width - textWidth) / 2;
        canvas.drawRect(left - 2, height - textHeight - 1, left + textWidth + 2, height, paint);
        paint.setColor(0xFF2CBAD3);
        // height - textHeight/2 - 0.5 is the midpoint of the rectangle's top (height - textHeight
        // - 1) and bottom (height), so the text is centred vertically in it.
        canvas.drawText(badgeText, left, DensityUtils.getBaselineY(paint, height - textHeight / 2 - 0.5f), paint);
    }
}
